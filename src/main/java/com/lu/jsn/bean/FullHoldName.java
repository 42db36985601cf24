/*
 * Holds a complete name made of a first part, any number of middle parts and a last part, each a
 * HoldName; the getters and setters store and return the references as given, and toString prints
 * the middle parts through Arrays.toString.
 */
package com.lu.jsn.bean;

import java.io.Serializable;
import java.util.Arrays;

public class FullHoldName implements Serializable {

	private static final long serialVersionUID = 1L;

	public FullHoldName() {

	}

	public FullHoldName(HoldName firstName, HoldName[] middleName, HoldName lastName) {
		this.firstName = firstName;
		this.middleName = middleName;
		this.lastName = lastName;
	}

	private HoldName firstName;

	/**
	 * May be null or empty, in which case toString prints null or [] for it.
	 */
	private HoldName middleName[];

	private HoldName lastName;

	public HoldName getFirstName() {
		return firstName;
	}

	public void setFirstName(HoldName firstName) {
		this.firstName = firstName;
	}

	public HoldName[] getMiddleName() {
		return middleName;
	}

	public void setMiddleName(HoldName[] middleName) {
		this.middleName = middleName;
	}

	public HoldName getLastName() {
		return lastName;
	}

	public void setLastName(HoldName lastName) {
		this.lastName = lastName;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	@Override
	public String toString() {
		return "FullHoldName [firstName=" + firstName + ", middleName=" + Arrays.toString(middleName) + ", lastName=" + lastName + "]";
	}

}
