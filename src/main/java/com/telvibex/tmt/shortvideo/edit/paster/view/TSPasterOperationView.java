package com.telvibex.tmt.shortvideo.edit.paster.view;

import android.content.Context;

import com.telvibex.tmt.shortvideo.edit.paster.view.layer.TCLayerOperationView;

/**
 * A sticker layer: its kind (static or animated, as the sticker list names it in resourceType),
 * the sticker's name (its folder) and the stretch of the video it shows in, in ms from the start
 * of the clip.
 */
public class TSPasterOperationView extends TCLayerOperationView {

    /** resourceType of a static sticker (an image.webp in its folder) */
    public static final String RESOURCE_TYPE_PASTER = "3";
    /** resourceType of an animated sticker (config.json and png frames in its folder) */
    public static final String RESOURCE_TYPE_ANIM_PASTER = "4";

    /** child types of the layer; a sticker's child type is its resourceType */
    public static final String TYPE_PASTER = RESOURCE_TYPE_PASTER;
    public static final String TYPE_ANIMATED_PASTER = RESOURCE_TYPE_ANIM_PASTER;

    private String childType;
    private String pasterName;
    private long startTime;
    private long endTime;

    public TSPasterOperationView(Context context) {
        super(context);
    }

    public void setChildType(String childType) {
        this.childType = childType;
    }

    public String getChildType() {
        return childType;
    }

    public void setPasterName(String pasterName) {
        this.pasterName = pasterName;
    }

    public String getPasterName() {
        return pasterName;
    }

    public void setStartTime(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
