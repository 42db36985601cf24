package com.telvibex.tmt;

/**
 * Marker for classes whose names and fields must survive code shrinking, because they are read
 * or written by reflection (JSON mapping, serialization). A keep rule matches every implementor.
 */
public interface NotObfuscateInterface {
}
