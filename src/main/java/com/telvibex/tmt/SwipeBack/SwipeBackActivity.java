package com.telvibex.tmt.SwipeBack;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base activity whose content can be swiped away from a screen edge to close it. Subclasses pick
 * the edges through getSwipeBackLayout().setEdgeTrackingEnabled. A swipe from the right edge does
 * not close the screen: it calls onRightSlide.
 *
 * The screen below shows through while swiping only when the activity's theme is translucent
 * (android:windowIsTranslucent); otherwise the uncovered area is the window's backdrop.
 */
public class SwipeBackActivity extends AppCompatActivity {

    private SwipeBackLayout swipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window itself turns transparent; attachToActivity gives the content the theme's
        // window background instead.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getDecorView().setBackgroundDrawable(null);
        swipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackLayout.attachToActivity(this);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    /**
     * Called for a swipe from the right edge; does nothing unless a subclass overrides it.
     */
    public void onRightSlide() {
    }
}
