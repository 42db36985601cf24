package com.telvibex.tmt.wedget.crouton;

/**
 * How a Crouton looks and how long it stays.
 */
public class Style {

    /** The app's own look: a dark translucent bar with white text, shown for 3 seconds. */
    public static final Style CUSTOM = new Style(0xCC333333, 0xFFFFFFFF, 14, 3000);

    public final int backgroundColor;

    public final int textColor;

    /** Text size in sp. */
    public final int textSizeSp;

    public final int durationMillis;

    public Style(int backgroundColor, int textColor, int textSizeSp, int durationMillis) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.textSizeSp = textSizeSp;
        this.durationMillis = durationMillis;
    }
}
