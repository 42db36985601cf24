/*
 * Empty signal event; it holds no state of its own.
 */
package com.telvibex.tmt.eventbus;

public class ScrollTopEvent {
}
