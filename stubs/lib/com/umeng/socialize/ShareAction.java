// Stand-in for Umeng Share's com.umeng.socialize.ShareAction (Umeng Share is not served by any registry).
// A plain share service written from this project's callers; not the SDK's source.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds a share (platform + media + callback) or a share board (a list of platforms and custom
 * buttons shown in a dialog).
 * <p>
 * share() contacts no platform: it records this action in a static list ({@link #getSharedActions()})
 * and reports onStart and onResult to the callback at once. open() shows the board as a plain list
 * dialog and remembers it ({@link #getOpenedBoard()}); tapping an item, or
 * {@link #clickBoardItem(String)}, calls the board listener with the item and its platform (null for
 * a custom button).
 */
public class ShareAction {
    private static final List<ShareAction> SHARED = Collections.synchronizedList(new ArrayList<ShareAction>());
    private static ShareAction openedBoard;

    private final Activity activity;
    private final List<SnsPlatform> platformItems = new ArrayList<>();
    private final List<SnsPlatform> buttonItems = new ArrayList<>();
    private ShareBoardlistener boardListener;
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMImage image;
    private UMShareListener callback;
    private AlertDialog boardDialog;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    // ---------------------------------------------------------------- building

    /** The platforms shown on the board, in this order (custom buttons follow them). */
    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        platformItems.clear();
        if (platforms != null) {
            for (SHARE_MEDIA p : platforms) {
                if (p != null) platformItems.add(new SnsPlatform(p));
            }
        }
        return this;
    }

    /**
     * Adds a custom board button; its keyword comes back in SnsPlatform.mKeyword. The icons (drawable
     * resource names) are not shown by this stand-in's text-only board.
     */
    public ShareAction addButton(String showWord, String keyword, String icon, String grayIcon) {
        buttonItems.add(new SnsPlatform(showWord, keyword));
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    // ---------------------------------------------------------------- sharing

    /**
     * Records the share and reports onStart then onResult. Without a platform the callback gets
     * onError and nothing is recorded.
     */
    public void share() {
        if (platform == null) {
            if (callback != null) {
                callback.onError(null, new IllegalStateException("no platform set"));
            }
            return;
        }
        if (callback != null) {
            callback.onStart(platform);
        }
        SHARED.add(this);
        if (callback != null) {
            callback.onResult(platform);
        }
    }

    // ---------------------------------------------------------------- share board

    /** Shows the board. Without a board listener, tapping a platform shares to it directly. */
    public void open(ShareBoardConfig config) {
        if (config == null) {
            config = new ShareBoardConfig();
        }
        openedBoard = this;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final List<SnsPlatform> items = getBoardItems();
        CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < items.size(); i++) {
            labels[i] = items.get(i).mShowWord;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dispatch(items.get(which));
                    }
                });
        if (config.isTitleVisible()) {
            builder.setTitle(config.getTitleText());
        }
        if (config.isCancelButtonVisible()) {
            builder.setNegativeButton(config.getCancelButtonText(), null);
        }
        boardDialog = builder.create();
        boardDialog.show();
    }

    /** Closes the board if it is showing. */
    public void close() {
        if (boardDialog != null && boardDialog.isShowing()) {
            boardDialog.dismiss();
        }
        boardDialog = null;
    }

    /** The board's items: the display list, then the custom buttons. */
    public List<SnsPlatform> getBoardItems() {
        List<SnsPlatform> all = new ArrayList<>(platformItems);
        all.addAll(buttonItems);
        return all;
    }

    /**
     * Taps the board item whose keyword is the given one (a custom button's keyword, or a
     * platform's name such as "TWITTER"). Returns false when the board has no such item.
     */
    public boolean clickBoardItem(String keyword) {
        for (SnsPlatform item : getBoardItems()) {
            if (item.mKeyword != null && item.mKeyword.equals(keyword)) {
                dispatch(item);
                return true;
            }
        }
        return false;
    }

    private void dispatch(SnsPlatform item) {
        close();
        if (boardListener != null) {
            boardListener.onclick(item, item.mPlatform);
        } else if (item.mPlatform != null) {
            setPlatform(item.mPlatform);
            share();
        }
    }

    // ---------------------------------------------------------------- what was shared

    /** Every action whose share() ran, oldest first. */
    public static List<ShareAction> getSharedActions() {
        synchronized (SHARED) {
            return new ArrayList<>(SHARED);
        }
    }

    /** The last action whose board was opened, or null. */
    public static ShareAction getOpenedBoard() {
        return openedBoard;
    }

    public static void clearShared() {
        SHARED.clear();
        openedBoard = null;
    }

    @Override
    public String toString() {
        return "ShareAction{" + platform + ", " + (web != null ? web : image) + "}";
    }
}
