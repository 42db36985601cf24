package com.telvibex.tmt.http;

/**
 * 没有网络
 */

public class NoNetworkException extends Exception {
}
