/*
 * Pairs a step that loads name data with a step that releases it.
 */
package com.lu.names;

public interface NameLoader {

	public void loadName();

	public void release();

}
