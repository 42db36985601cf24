package com.telvibex.tmt.http;

/**
 * url为空
 */

public class NoUrlException extends Exception {
}
