package com.telvibex.tmt.shortvideo.edit.paster.view;

import android.content.Context;

/**
 * Makes the sticker layers the edit screen places over its preview.
 */
public class PasterViewFactory {

    private PasterViewFactory() {
    }

    public static TSPasterOperationView newOperationView(Context context) {
        return new TSPasterOperationView(context);
    }
}
