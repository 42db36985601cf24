/*
 * Declares a name source that, besides loading and releasing its data, builds each name part and
 * whole names, both as HoldName objects and as plain strings.
 */
package com.lu.names;

import com.lu.jsn.bean.FullHoldName;
import com.lu.jsn.bean.HoldName;

public interface NameDesigner extends NameLoader {

	public HoldName designFirstName();

	/**
	 * The trailing [] makes the return type HoldName[].
	 */
	public HoldName designMiddleName()[];

	public HoldName designLastName();

	public String designSimpleFirstName();

	public String designSimpleMiddleName();

	public String designSimpleLastName();

	public String designSimpleFullName();

	public String designSimpleShortName();

	public String[] designSimpleOtherName();

	public FullHoldName designFullName();

	public HoldName designShortName();

	public HoldName[] designOtherName();

}
