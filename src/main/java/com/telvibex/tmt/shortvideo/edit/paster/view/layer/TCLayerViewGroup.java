package com.telvibex.tmt.shortvideo.edit.paster.view.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the layers (stickers) placed over the video preview, in the order they were added; a
 * layer's index is its place in that order. At most one layer is selected (editable). A touch on
 * a layer that is not selected asks the LayerSelectListener to select it (the listener calls
 * selectOperationView back); touches that miss every layer pass to the views below.
 */
public class TCLayerViewGroup extends FrameLayout {

    public interface LayerSelectListener {
        /** select layer pos, unselecting lastPos (-1 for none) */
        boolean onSelectOperationView(int lastPos, int pos);

        /** unselect the selected layer; false when none was selected */
        boolean onUnSelectOperationView();
    }

    private LayerSelectListener layerSelectListener;
    private int selectedIndex = -1;

    public TCLayerViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TCLayerViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSelectOperationChanged(LayerSelectListener listener) {
        this.layerSelectListener = listener;
    }

    /**
     * Adds view on top of the others, covering the group; it is not selected yet.
     */
    public boolean addOperationView(TCLayerOperationView view) {
        if (view == null || view.getParent() != null) {
            return false;
        }
        view.setEditable(false);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return true;
    }

    /**
     * Null when index is out of range.
     */
    public TCLayerOperationView getOperationView(int index) {
        if (index < 0 || index >= getChildCount()) {
            return null;
        }
        return (TCLayerOperationView) getChildAt(index);
    }

    public int getSelectedViewIndex() {
        return selectedIndex;
    }

    public TCLayerOperationView getSelectedLayerOperationView() {
        return getOperationView(selectedIndex);
    }

    /**
     * Makes layer pos the selected one; every other layer, lastPos included, is unselected.
     * False when pos is out of range.
     */
    public boolean selectOperationView(int lastPos, int pos) {
        TCLayerOperationView view = getOperationView(pos);
        if (view == null) {
            return false;
        }
        for (int i = 0; i < getChildCount(); i++) {
            if (i != pos) {
                ((TCLayerOperationView) getChildAt(i)).setEditable(false);
            }
        }
        view.setEditable(true);
        selectedIndex = pos;
        return true;
    }

    /**
     * Unselects layer pos. False when pos is out of range or not the selected layer.
     */
    public boolean unSelectOperationView(int pos) {
        TCLayerOperationView view = getOperationView(pos);
        if (view == null || pos != selectedIndex) {
            return false;
        }
        view.setEditable(false);
        selectedIndex = -1;
        return true;
    }

    /**
     * Removes layer pos; the layers after it move down one index. False when pos is out of range.
     */
    public boolean removeSelectOperationView(int pos) {
        if (getOperationView(pos) == null) {
            return false;
        }
        removeViewAt(pos);
        if (selectedIndex == pos) {
            selectedIndex = -1;
        } else if (selectedIndex > pos) {
            selectedIndex--;
        }
        return true;
    }

    /**
     * Called by a layer when a touch lands on it.
     */
    void onLayerTouched(TCLayerOperationView view) {
        int pos = indexOfChild(view);
        if (pos < 0 || pos == selectedIndex) {
            return;
        }
        if (layerSelectListener != null) {
            layerSelectListener.onSelectOperationView(selectedIndex, pos);
        } else {
            selectOperationView(selectedIndex, pos);
        }
    }
}
