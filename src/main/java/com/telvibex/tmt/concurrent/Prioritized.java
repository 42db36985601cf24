/*
 * Defines a priority contract with five levels spaced by 100, from 100 to 500, defaulting to
 * normal (300).
 */
package com.telvibex.tmt.concurrent;

public interface Prioritized {

    int PRIORITY_LOWEST = 100;
    int PRIORITY_LOW = 200;
    int PRIORITY_NORMAL = 300;
    int PRIORITY_HIGH = 400;
    int PRIORITY_HIGHEST = 500;

    int PRIORITY_DEFAULT = PRIORITY_NORMAL;

    int getPriority();
}
