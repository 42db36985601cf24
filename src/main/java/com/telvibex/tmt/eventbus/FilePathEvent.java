/*
 * Wraps one file path string, stored as the constructor receives it.
 */
package com.telvibex.tmt.eventbus;

public class FilePathEvent {
    public String path;

    public FilePathEvent(String path) {
        this.path = path;
    }
}
