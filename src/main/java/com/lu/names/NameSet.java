/*
 * Gives names as strings or as objects typed by H and F, which are bounded by HoldName and
 * FullHoldName.
 */
package com.lu.names;

import com.lu.jsn.bean.FullHoldName;
import com.lu.jsn.bean.HoldName;

public interface NameSet<H extends HoldName, F extends FullHoldName> {

	public String getSimpleFullName();

	public String getSimpleShortName();

	public String[] getSimpleOtherName();

	public F getFullName();

	public H getShortName();

	public H[] getOtherName();

}
