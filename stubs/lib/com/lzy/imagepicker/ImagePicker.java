// Stand-in for com.lzy.imagepicker.ImagePicker, the lzy ImagePicker library (not served by any
// registry). Written from this project's callers; not the library's source.
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;
import com.lzy.imagepicker.view.CropImageView;

/**
 * Shared settings of the picker screens (ui.ImageGridActivity, ui.ImagePreviewDelActivity) and the
 * intent keys / result codes they use.
 */
public class ImagePicker {
    /** Result extra of ImageGridActivity: ArrayList&lt;ImageItem&gt; of the picked images. */
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    /** Extra of ImagePreviewDelActivity (in and out): ArrayList&lt;ImageItem&gt;. */
    public static final String EXTRA_IMAGE_ITEMS = "extra_image_items";
    /** Extra of ImagePreviewDelActivity: index of the first image shown. */
    public static final String EXTRA_SELECTED_IMAGE_POSITION = "selected_image_position";
    /** Extra of ImagePreviewDelActivity: true shows the images without the delete button. */
    public static final String EXTRA_FROM_DELETE = "extra_from_delete";
    /** Extra of ImageGridActivity: true opens the camera at once instead of the grid. */
    public static final String EXTRA_TAKE = "TAKE";

    /** Result code of ImageGridActivity when images were picked. */
    public static final int RESULT_CODE_ITEMS = 1004;
    /** Result code of ImagePreviewDelActivity when it closes (with the remaining list). */
    public static final int RESULT_CODE_BACK = 1005;

    private static volatile ImagePicker instance;

    private ImageLoader imageLoader;
    private boolean showCamera = true;
    private boolean crop = true;
    private int selectLimit = 9;
    private boolean multiMode = true;
    private int focusWidth = 800;
    private int focusHeight = 800;
    private int outPutX = 800;
    private int outPutY = 800;

    private ImagePicker() {
    }

    public static ImagePicker getInstance() {
        if (instance == null) {
            synchronized (ImagePicker.class) {
                if (instance == null) {
                    instance = new ImagePicker();
                }
            }
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    /** Shows a camera cell first in the grid. */
    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public boolean isCrop() {
        return crop;
    }

    /** In single mode, crops the picked image to focusWidth:focusHeight and saves it at outPutX x outPutY. */
    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    /** This stand-in always saves the whole rectangle. */
    public void setSaveRectangle(boolean saveRectangle) {
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    /** Most images that can be picked in multi mode. */
    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    /** true: tick several images and confirm; false: the first tap picks one image. */
    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    /** This stand-in always crops to a rectangle. */
    public void setStyle(CropImageView.Style style) {
    }

    public int getFocusWidth() {
        return focusWidth;
    }

    public void setFocusWidth(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    public int getFocusHeight() {
        return focusHeight;
    }

    public void setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    public int getOutPutX() {
        return outPutX;
    }

    public void setOutPutX(int outPutX) {
        this.outPutX = outPutX;
    }

    public int getOutPutY() {
        return outPutY;
    }

    public void setOutPutY(int outPutY) {
        this.outPutY = outPutY;
    }
}
