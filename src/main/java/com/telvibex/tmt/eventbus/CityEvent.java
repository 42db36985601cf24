/*
 * Wraps a single city string, stored exactly as passed in.
 */
package com.telvibex.tmt.eventbus;

public class CityEvent {

    public String city;

    public CityEvent(String city) {
        this.city = city;
    }
}
