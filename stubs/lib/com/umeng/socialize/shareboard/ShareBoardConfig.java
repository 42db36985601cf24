// Stand-in for Umeng Share's com.umeng.socialize.shareboard.ShareBoardConfig (Umeng Share is not served by any registry).
// Written from this project's callers; not the SDK's source.
package com.umeng.socialize.shareboard;

/**
 * Look of the share board opened by ShareAction.open(config): title, cancel row and colours.
 */
public class ShareBoardConfig {
    public static final int BG_SHAPE_NONE = 0;
    public static final int BG_SHAPE_CIRCULAR = 1;
    public static final int BG_SHAPE_ROUNDED_SQUARE = 2;

    private boolean titleVisible = true;
    private String titleText = "Share";
    private boolean indicatorVisible = true;
    private boolean cancelButtonVisible = true;
    private String cancelButtonText = "Cancel";
    private int cancelButtonTextColor = 0xff575a5c;
    private int cancelButtonBackground = 0xffffffff;
    private int menuItemBackgroundShape = BG_SHAPE_NONE;
    private int shareboardBackgroundColor = 0xffffffff;

    public ShareBoardConfig setTitleVisibility(boolean visible) {
        this.titleVisible = visible;
        return this;
    }

    public ShareBoardConfig setIndicatorVisibility(boolean visible) {
        this.indicatorVisible = visible;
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
        this.cancelButtonTextColor = color;
        return this;
    }

    public ShareBoardConfig setCancelButtonBackground(int color) {
        this.cancelButtonBackground = color;
        return this;
    }

    public ShareBoardConfig setMenuItemBackgroundShape(int shape) {
        this.menuItemBackgroundShape = shape;
        return this;
    }

    public ShareBoardConfig setShareboardBackgroundColor(int color) {
        this.shareboardBackgroundColor = color;
        return this;
    }

    public boolean isTitleVisible() {
        return titleVisible;
    }

    public String getTitleText() {
        return titleText;
    }

    public boolean isIndicatorVisible() {
        return indicatorVisible;
    }

    public boolean isCancelButtonVisible() {
        return cancelButtonVisible;
    }

    public String getCancelButtonText() {
        return cancelButtonText;
    }

    public int getCancelButtonTextColor() {
        return cancelButtonTextColor;
    }

    public int getCancelButtonBackground() {
        return cancelButtonBackground;
    }

    public int getMenuItemBackgroundShape() {
        return menuItemBackgroundShape;
    }

    public int getShareboardBackgroundColor() {
        return shareboardBackgroundColor;
    }
}
