/*
 * Carries a tab index; the constructor stores it with no range check.
 */
package com.telvibex.tmt.eventbus;

public class TabSwitchEvent {

    public int tabIndex;

    public TabSwitchEvent(int index) {
        this.tabIndex = index;
    }
}
