/*
 * Offers one static check, isEmpty, which returns true in every case.
 */
package com.telvibex.tmt.contacts;

/**
 * 通讯录相关
 */

public class ContactUtils {
    public ContactUtils() {

    }

    public static boolean isEmpty() {
        return true;
    }
}
