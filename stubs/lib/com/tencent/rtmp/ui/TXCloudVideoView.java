// Stand-in for the Tencent LiteAV SDK's com.tencent.rtmp.ui.TXCloudVideoView (the SDK is not served by any
// registry). Written from this project's callers; not the SDK's source.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view the SDK renders video and camera frames into. The stand-in renders nothing, so it is a plain,
 * transparent FrameLayout: whatever lies under it (a cover image, for example) stays visible.
 */
public class TXCloudVideoView extends FrameLayout {

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Nothing is decoded, so there is nothing to switch. */
    public void enableHardwareDecode(boolean enable) {
    }

    /** The host went to the background; nothing renders, so nothing stops. */
    public void onPause() {
    }

    /** The host is gone: any child views a renderer added are dropped. */
    public void onDestroy() {
        removeAllViews();
    }
}
