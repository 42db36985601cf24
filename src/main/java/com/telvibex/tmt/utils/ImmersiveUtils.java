/*
 * Lets a window draw behind the system bars and sizes placeholder views that stand in for those
 * bars. The convenience overloads of immersive look up both bar heights through ScreenUtils and
 * pass them to the full overload. That overload picks a transparent or translucent status bar by
 * API level, adds layout flags to the decor view, then writes heights into the placeholders'
 * existing layout params. disable collapses both placeholders, and setHideVirtualKey hides the
 * navigation and status bars instead of drawing behind them.
 */
package com.telvibex.tmt.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class ImmersiveUtils {

    /**
     * Replaces the decor view's whole flag set instead of adding to it, so any flag set earlier
     * and not listed here is dropped. On API 19 and up the sticky immersive flag lets the bars
     * show briefly after a swipe and then hide again. Older versions only get the dimmed
     * low-profile mode.
     */
    public static void setHideVirtualKey(Window window){
        int uiOptions= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= 19) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        window.getDecorView().setSystemUiVisibility(uiOptions);
    }



    public static void immersive(Activity activity, View statusBar, View navBar, boolean isTransparent) {
        immersive(activity, activity.getWindow(), statusBar, navBar, isTransparent);
    }

    public static void immersive(Context context,Window window, View statusBar, View navBar, boolean isTransparent) {
        immersive(window, statusBar, ScreenUtils.getStatusBarHeight(context), navBar, ScreenUtils.getNavigationBarHeight(context), isTransparent);
    }

    /**
     * set immersive mode style
     */
    public static void immersive(Window window, View statusBar, int statusHeight, View navBar, int navHeight, boolean isTransparent) {

        // Below API 16 the layout flags used here are not available, so both placeholders collapse
        // to zero and the system bars keep their own space.
        if (Build.VERSION.SDK_INT >= 16) {
            // On API 21 and up, a transparent request clears the translucent flag and paints the
            // status bar transparent itself, which needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS. If any
            // of that throws, it falls back to the translucent flag used on older versions.
            if (Build.VERSION.SDK_INT >= 21 && isTransparent) {
                try {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                } catch (Throwable t) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            // Reads the current flags and ORs in the layout ones, so flags that are already set
            // survive. LAYOUT_FULLSCREEN lets content extend under the status bar.
            int uiFlags = window.getDecorView().getSystemUiVisibility();

            uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            window.getDecorView().setSystemUiVisibility(uiFlags);

            // The status placeholder gets the measured status bar height so content starts below
            // the bar. It is never given new layout params, so a view without them keeps its
            // height unchanged.
            ViewGroup.LayoutParams lp = statusBar.getLayoutParams();
            if (lp != null) {
                lp.height = statusHeight;
            }
            // navBar may be null on this path; when it is given, its height ends at zero.
            if (navBar!=null){
                if(ScreenUtils.hasNavBar(navBar.getContext())) {
                    ViewGroup.LayoutParams lpNav = navBar.getLayoutParams();
                    if (lpNav != null) {
                        lpNav.height = 0;
                    }
                }else{
                    ViewGroup.LayoutParams lpNav = navBar.getLayoutParams();
                    if (lpNav != null) {
                        lpNav.height = 0;
                    }
                }

            }

        } else {
            ViewGroup.LayoutParams lpStatus = statusBar.getLayoutParams();
            if(lpStatus != null) {
                lpStatus.height = 0;
            }
            ViewGroup.LayoutParams lpNav = navBar.getLayoutParams();
            if (lpNav != null) {
                lpNav.height = 0;
            }
        }
    }

    /**
     * Either view may be null; each non-null view that has layout params is collapsed to height
     * zero.
     */
    public static void disable(View statusBar, View navBar) {
        if (statusBar != null) {
            ViewGroup.LayoutParams lp = statusBar.getLayoutParams();
            if (lp != null) {
                lp.height = 0;
            }
        }

        if (navBar != null) {
            ViewGroup.LayoutParams lp = navBar.getLayoutParams();
            if (lp != null) {
                lp.height = 0;
            }
        }
    }
}
