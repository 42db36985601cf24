/*
 * Two callback interfaces for range controls: each has a click, a key-down and a key-up that
 * reports the chosen start and end, and the cut key-up also passes a position.
 */
package com.telvibex.tmt.shortvideo.utils;

public class ChangeListeners {

    public interface CutChangeListener {
        void onCutClick();

        void onCutChangeKeyDown();

        void onCutChangeKeyUp(long start, long end, int position);
    }

    public interface RepeatChangeListener {
        void onRepeatClick();

        void onRepeatChangeKeyDown();

        void onRepeatChangeKeyUp(long start, long end);
    }
}
