package com.telvibex.tmt.wedget.slideingactivity;

import android.app.Activity;
import android.content.Intent;

import com.technow.tmt.R;

/**
 * Starts activities with the app's transitions: ordinary screens slide in from the right (they
 * leave with slide_right_out), dialog-like screens grow from the centre.
 */
public class SlidingActivityUtils {

    public static void startPreviewActivity(Activity activity, Intent intent, int requestCode) {
        startPreviewActivity(activity, intent, requestCode, false);
    }

    /**
     * A requestCode above 0 starts the activity for a result; 0 expects none.
     */
    public static void startPreviewActivity(Activity activity, Intent intent, int requestCode, boolean isDialog) {
        if (requestCode > 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
        if (isDialog) {
            activity.overridePendingTransition(R.anim.activity_center_int, 0);
        } else {
            activity.overridePendingTransition(R.anim.enter_right_to_left, 0);
        }
    }
}
