/*
 * Shows a feedback form with a description box, a remaining-character counter and a three-column
 * grid of up to nine images, and submits them to the server. Taking or picking a photo goes
 * through the shared ImagePicker singleton, and each result is uploaded at once. Only images whose
 * upload returned a URL join selectedImages, the list the grid adapter also holds. Submitting
 * sends the description and those URLs with request code 38. The reply arrives in doItInUIThread
 * and is routed to onStatusChange, where success records the time, posts a ResetEvent and closes
 * the screen.
 */
package com.telvibex.tmt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.eventbus.ResetEvent;
import com.telvibex.tmt.feedback.FeedbackImageAdapter;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.http.HttpUtils;
import com.telvibex.tmt.http.StringResponseHandler;
import com.telvibex.tmt.user.ActionSheetDialog;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.utils.BitmapUtils;
import com.telvibex.tmt.utils.DialogUtils;
import com.telvibex.tmt.utils.KeyboardUtils;
import com.telvibex.tmt.view.MainRelativeLayout;
import com.bumptech.glide.Glide;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.loader.ImageLoader;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.technow.tmt.R;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Request;

public class FeedbackActivity extends BaseActivity implements FeedbackImageAdapter.OnItemClickListener {

    @Bind(R.id.feedback_description)
    protected EditText feedback_description;

    @Bind(R.id.feedback_description_count)
    protected TextView feedback_description_count;

    @Bind(R.id.feedback_img_grid)
    protected RecyclerView feedbackImgGrid;

    @Bind(R.id.main_rel_layout)
    protected MainRelativeLayout main_rel_layout;

    @Bind(R.id.bbclip_title)
    protected TextView bbclip_title;

    @Bind(R.id.statusbar_color_view)
    View mStatusbarColorView;

    @Bind(R.id.navbar_color_view)
    View mNavbarColorView;

    private FeedbackImageAdapter imageGridAdapter;
    /**
     * Holds images already uploaded, each carrying its server URL in url. The adapter is given
     * this same instance, so the list is changed in place rather than replaced.
     */
    private ArrayList<ImageItem> selectedImages;
    public static final int REQUEST_PICK_IMAGE = 100;
    public static final int REQUEST_PREVIEW_IMAGE = 101;

    private ArrayList<String> imagePaths = new ArrayList<>(9);

    private static final int STATUS_SUCCESS = 1001;
    private static final int STATUS_FAILURE = 1002;

    /**
     * onItemClick treats this position as the add-photo cell and takes every other position as an
     * image index.
     */
    public static final int ADD_PHOTO_POSITION = -1;
    private static final int MAX_IMAGE_COUNT = 9;

    private ActionSheetDialog actionSheetDialog;
    /**
     * Holds the most recent upload loading dialog so onDestroy can close it if it is still on
     * screen.
     */
    private Dialog uploadDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
    }

    /**
     * Binding and immersive setup run from inside setContentView, so the fields are bound before
     * initView reads them.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChanged();
    }

    @Override
    public void onViewChanged() {
        ButterKnife.bind(this);
        applyImmersiveMode();
    }

    @Override
    public boolean initView() {
        super.initView();

        bbclip_title.setText(R.string.feedback_title);

        if (main_rel_layout != null) {
            main_rel_layout.setOnClickListener(mainLayoutClickListener);
        }

        // The counter shows the characters remaining: with a limit of 200 and 15 typed, it reads
        // 185. It is only updated on a change, so it keeps its layout text until the first edit.
        final int maxTextCount = getResources().getInteger(R.integer.feedback_description_max);
        feedback_description.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int count = maxTextCount - feedback_description.getText().length();
                feedback_description_count.setText(count + "");
            }
        });

        initImageGrid();

        return true;
    }

    @OnClick(R.id.feedback_submit)
    void feedback_submit() {
        String description = feedback_description.getText().toString();
        if (hasNetWork()) {
            String feedbackIntervalTimes = UserUtils.getFeedbackIntervalTimes();
            if (!TextUtils.isEmpty(feedbackIntervalTimes)) {
                // The interval is scaled to milliseconds and compared with the time elapsed since
                // the last successful submission. With "60" and a send 30 s ago, 30000 < 60000, so
                // the submit is refused with a toast. An empty interval skips the check.
                long feedbackTime = UserUtils.getFeedbackTime();
                // the interval is given in seconds
                if ((System.currentTimeMillis() - feedbackTime) < Integer.parseInt(feedbackIntervalTimes) * 1000) {
                    ToastUtils.showMessage(this, R.string.feedback_time);
                    return;
                }
            }

            String appToken = UserUtils.getAppToken();
            String authToken = UserUtils.getAuthToken();
            String authUserId = UserUtils.getAuthUserId();
            // Without an app token nothing is sent; status 1 with request code 38 goes to the base
            // class's two-argument onStatusChange instead.
            if (TextUtils.isEmpty(appToken)) {
                onStatusChange(1, 38);
            } else {
                // The progress dialog opened here is closed in onStatusChange(int) once the reply
                // is handled.
                showProgressDialog();
                JSONArray imgPaths = new JSONArray();
                // Only images whose upload stored a URL are listed; the two empty strings are
                // passed to feedbackParam as they are.
                if (selectedImages != null) {
                    for (ImageItem img : selectedImages) {
                        if (!TextUtils.isEmpty(img.url)) {
                            imgPaths.add(img.url);
                        }
                    }
                }
                // Request code 38 ties this call to the matching case in doItInUIThread.
                doRequest(ApiParams.feedbackUrl, ApiParams.feedbackParam(appToken, authToken, authUserId, imgPaths, "", "", description), 38, false);
            }
        } else {
            ToastUtils.showMessage(this, R.string.toast_not_network);
        }
    }

    @Override
    public boolean doItInUIThread(JSONObject content, int requestCode, String responseCode) {
        // The base class sees the reply first. If it has already handled a non-200 reply, the
        // generic failure toast is skipped so the user sees one message. The method returns true
        // for every request code.
        boolean consume = super.doItInUIThread(content, requestCode, responseCode);
        switch (requestCode) {
            case 38:
                if ("200".equals(responseCode)) {
                    onStatusChange(STATUS_SUCCESS);
                } else if (!consume) {
                    onStatusChange(STATUS_FAILURE);
                }
                break;
        }
        return true;
    }

    @Override
    public void onMainLayoutTouch() {
        KeyboardUtils.hideSoftInput(getCurrentFocus(), this);
    }

    @Override
    protected View getImmersiveTopView() {
        return mStatusbarColorView;
    }

    @Override
    protected View getImmersiveBottomView() {
        return mNavbarColorView;
    }

    @Override
    public void onStatusChange(int status) {
        // The progress dialog from feedback_submit is dismissed first, on both outcomes.
        dismissProgressDialog();
        super.onStatusChange(status);
        switch (status) {
            case STATUS_SUCCESS:
                // The stored time feeds the interval check in feedback_submit on the next attempt.
                UserUtils.setFeedbackTime();
                EventBus.getDefault().post(new ResetEvent());
                // Uses the application context because finish() follows immediately.
                ToastUtils.showMessage(getApplicationContext(), R.string.feedback_success);
                finish();

                break;
            case STATUS_FAILURE:
                ToastUtils.showMessage(this, R.string.feedback_failed);
                break;
        }
    }

    private void initImageGrid() {
        initImagePicker();
        selectedImages = new ArrayList<>();
        // The adapter receives the same nine-image cap that the picker uses.
        imageGridAdapter = new com.telvibex.tmt.feedback.FeedbackImageAdapter(this, selectedImages, MAX_IMAGE_COUNT);
        imageGridAdapter.setOnItemClickListener(this);
        feedbackImgGrid.setLayoutManager(new GridLayoutManager(this, 3));
        // setHasFixedSize tells the RecyclerView that its own size does not depend on the
        // adapter's contents, so item changes do not relayout the view itself.
        feedbackImgGrid.setHasFixedSize(true);
        feedbackImgGrid.setAdapter(imageGridAdapter);
    }

    private void initImagePicker() {
        // ImagePicker is a process-wide singleton, so these settings persist for later pickers
        // too. The select limit set here is overwritten before each pick.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
                // Device paths are loaded as file URIs, while the three-argument variant below
                // takes a URL string. Both show default_image while loading and on error.
                Glide.with(activity)
                        .load(Uri.fromFile(new File(path)))
                        .error(R.mipmap.default_image)
                        .placeholder(R.mipmap.default_image)
                        .into(imageView);
            }

            @Override
            public void displayImage(Activity activity, String url, ImageView imageView) {
                Glide.with(activity)
                        .load(url)
                        .error(R.mipmap.default_image)
                        .placeholder(R.mipmap.default_image)
                        .into(imageView);
            }

            @Override
            public void clearMemoryCache() {

            }
        });
        // Single-select mode with cropping: each pick yields one image, framed by an 800x800
        // rectangle and saved at 1000x1000.
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(true);
        imagePicker.setSaveRectangle(true);
        imagePicker.setSelectLimit(MAX_IMAGE_COUNT);
        imagePicker.setMultiMode(false);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        imagePicker.setFocusWidth(800);
        imagePicker.setFocusHeight(800);
        imagePicker.setOutPutX(1000);
        imagePicker.setOutPutY(1000);
    }

    @Override
    public void onItemClick(View view, int position) {
        switch (position) {
            case ADD_PHOTO_POSITION:
                actionSheetDialog = new ActionSheetDialog(this, actionSheetClickListener);
                actionSheetDialog.show();
                break;
            default:
                Intent intentPreview = new Intent(this, ImagePreviewDelActivity.class);
                // The preview receives the adapter's list and returns the edited list under the
                // same key with result code 1005, which onActivityResult handles.
                intentPreview.putExtra("extra_image_items", (ArrayList<ImageItem>) imageGridAdapter.getImages());
                intentPreview.putExtra("selected_image_position", position);
                intentPreview.putExtra("extra_from_items", true);
                startActivityForResult(intentPreview, REQUEST_PREVIEW_IMAGE);
                break;
        }
    }

    private View.OnClickListener actionSheetClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            actionSheetDialog.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    // The limit is the room left: with 3 images already selected, the picker
                    // allows 6.
                    ImagePicker.getInstance().setSelectLimit(MAX_IMAGE_COUNT - selectedImages.size());
                    Intent intent = new Intent(FeedbackActivity.this, ImageGridActivity.class);
                    // The only difference from the pick branch is the TAKE extra passed to
                    // ImageGridActivity.
                    intent.putExtra("TAKE", true);
                    startActivityForResult(intent, REQUEST_PICK_IMAGE);
                    break;
                case R.id.btn_pick_photo:
                    ImagePicker.getInstance().setSelectLimit(MAX_IMAGE_COUNT - selectedImages.size());
                    Intent intentPicker = new Intent(FeedbackActivity.this, ImageGridActivity.class);
                    startActivityForResult(intentPicker, REQUEST_PICK_IMAGE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result code is accepted only with its matching request code: 1004 with
        // REQUEST_PICK_IMAGE, 1005 with REQUEST_PREVIEW_IMAGE.
        if (resultCode == 1004) {
            if (data != null && requestCode == REQUEST_PICK_IMAGE) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null) {
                    // Picked images are not shown yet; each one enters the grid only after
                    // uploadImages receives a URL for it.
                    uploadImages(images);
                }
            }
        } else if (resultCode == 1005) {
            if (data != null && requestCode == REQUEST_PREVIEW_IMAGE) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                if (images != null) {
                    // clear and addAll keep the list instance that the adapter and the upload
                    // callbacks hold, instead of swapping it out.
                    selectedImages.clear();
                    selectedImages.addAll(images);
                    imageGridAdapter.setImages(selectedImages);
                }
            }
        }
    }

    /**
     * Each image is uploaded on its own request, and all of them share one loading dialog. Every
     * callback dismisses that dialog. Images are appended in the order uploads finish, not the order
     * they were picked.
     */
    @Override
    protected void onDestroy() {
        // Closes a still-showing upload dialog so it does not outlive the activity's window.
        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }
        super.onDestroy();
    }

    private void uploadImages(ArrayList<ImageItem> imgs) {
        // One dialog covers the whole batch; storing it in the field lets onDestroy reach it.
        final Dialog d = DialogUtils.showDialogForLoading(FeedbackActivity.this, "");
        uploadDialog = d;
        for (final ImageItem img : imgs) {
            // The compressed copy's path, not the original, is what gets uploaded.
            String newPath = BitmapUtils.compressImageUpload(this, img.path);
            File file = new File(newPath);
            HttpUtils.postFile(true, FeedbackActivity.this, ApiParams.uploadFilesUrl, ApiParams.getUploadFilesParam(UserUtils.getAuthToken(), UserUtils.getAuthUserId(), "feedback"), file, new StringResponseHandler() {
                @Override
                public void onFailure(Request request, IOException e) {
                    ToastUtils.showMessage(FeedbackActivity.this, R.string.upload_failed);
                    d.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    // An empty reply body counts as a failure: the image is not added and a toast
                    // is shown.
                    if (!StringUtils.isEmpty(content)) {
                        // The response body itself becomes the image URL that feedback_submit
                        // later sends.
                        img.url = content;
                        selectedImages.add(img);
                        imageGridAdapter.setImages(selectedImages);
                        d.dismiss();
                    } else {
                        ToastUtils.showMessage(FeedbackActivity.this, R.string.upload_failed);
                        d.dismiss();
                    }
                }
            });
        }
    }
}
