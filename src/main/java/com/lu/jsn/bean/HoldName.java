/*
 * Holds one name part as an origin string with a translation, plus two more strings read and
 * written through getTEn and getTZh; every field is a plain property, and toString prints all
 * four.
 */
package com.lu.jsn.bean;

import java.io.Serializable;

public class HoldName implements Serializable {

	private static final long serialVersionUID = 1L;


	public HoldName() {

	}

	public HoldName(String origin, String translate) {
		this.origin = origin;
		this.translate = translate;
	}

	private String origin;
	private String translate;

	public String getOrigin() {
		return origin;
	}

	public String getTranslate() {
		return translate;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public void setTranslate(String translate) {
		this.translate = translate;
	}

	/**
	 * Neither constructor sets these, so they stay null until their setters are called.
	 */
	private String tEn;
	private String tZh;

	public String getTEn() {
		return tEn;
	}

	public void setTEn(String tEn) {
		this.tEn = tEn;
	}

	public String getTZh() {
		return tZh;
	}

	public void setTZh(String tZh) {
		this.tZh = tZh;
	}

	@Override
	public String toString() {
		return "HoldName [origin=" + origin + ", translate=" + translate + ", TEn=" + tEn + ", TZh=" + tZh + "]";
	}

}
