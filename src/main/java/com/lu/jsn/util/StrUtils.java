package com.lu.jsn.util;

/**
 * 字符串工具
 */
public class StrUtils {

    /**
     * True for null and for "". Whitespace counts as content, so " " is not empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
