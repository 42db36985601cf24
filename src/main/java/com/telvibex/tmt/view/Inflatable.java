package com.telvibex.tmt.view;

/**
 * A view built in code that inflates its own layout. After inflating it calls onViewChanged,
 * which binds the views and sets them up.
 */
public interface Inflatable {

    /**
     * Binds and sets up the views of the freshly inflated layout.
     */
    void onViewChanged();
}
