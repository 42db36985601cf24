/*
 * Stores the latest angle from Android's orientation sensor and notifies an optional listener with
 * no arguments. The listener reads the angle back through getOrientation. As with any
 * OrientationEventListener, callbacks only arrive after enable() is called.
 */
package com.telvibex.tmt.shortvideo.utils;

import android.content.Context;
import android.view.OrientationEventListener;

public class OrientationMonitor extends OrientationEventListener {

    public interface OrientationChangedListener {
        void onOrientationChanged();
    }

    int orientation;
    private OrientationChangedListener listener;

    public void setOrientationChangedListener(OrientationChangedListener listener) {
        this.listener = listener;
    }

    public OrientationMonitor(Context context) {
        super(context);
    }


    @Override
    public void onOrientationChanged(int orientation) {
        // The angle is stored before the listener runs, so getOrientation already returns the new
        // value inside the callback; -1 (ORIENTATION_UNKNOWN) arrives when the device lies near
        // flat.
        this.orientation = orientation;
        if (listener != null) listener.onOrientationChanged();
    }

    public int getOrientation() {
        return orientation;
    }
}
