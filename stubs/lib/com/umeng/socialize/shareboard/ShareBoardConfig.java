// Stand-in for Umeng Share's com.umeng.socialize.shareboard.ShareBoardConfig (Umeng Share is not served by any registry).
// Written from this project's callers; not the SDK's source.
package com.umeng.socialize.shareboard;

/**
 * Look of the share board opened by ShareAction.open(config): title and cancel row. The indicator,
 * colours and item shape are not used by the stand-in's plain list dialog.
 */
public class ShareBoardConfig {
    public static final int BG_SHAPE_CIRCULAR = 1;

    private boolean titleVisible = true;
    private String titleText = "Share";
    private boolean cancelButtonVisible = true;
    private String cancelButtonText = "Cancel";

    public ShareBoardConfig setTitleVisibility(boolean visible) {
        this.titleVisible = visible;
        return this;
    }

    public ShareBoardConfig setIndicatorVisibility(boolean visible) {
        return this;
    }

    public ShareBoardConfig setCancelButtonVisibility(boolean visible) {
        this.cancelButtonVisible = visible;
        return this;
    }

    public ShareBoardConfig setCancelButtonText(String text) {
        this.cancelButtonText = text;
        return this;
    }

    public ShareBoardConfig setCancelButtonTextColor(int color) {
        return this;
    }

    public ShareBoardConfig setCancelButtonBackground(int color) {
        return this;
    }

    public ShareBoardConfig setMenuItemBackgroundShape(int shape) {
        return this;
    }

    public ShareBoardConfig setShareboardBackgroundColor(int color) {
        return this;
    }

    public boolean isTitleVisible() {
        return titleVisible;
    }

    public String getTitleText() {
        return titleText;
    }

    public boolean isCancelButtonVisible() {
        return cancelButtonVisible;
    }

    public String getCancelButtonText() {
        return cancelButtonText;
    }
}
