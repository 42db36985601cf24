package com.lu.names;

/**
 * Languages NameGenerator can make names in.
 */
public enum Language {

	/** English names, e.g. "James Smith". */
	en,

	/** Chinese names, e.g. "王伟". */
	zh

}
