/*
 * Lets the user replace their avatar. A sheet offers gallery or camera, and the chosen image is
 * cropped to a square of at most 144 pixels. The crop is uploaded through S3Uploader and then
 * saved to the profile with an update request. onActivityResult routes the picker, camera and crop
 * results, and handleCropResult starts the upload. onStatusChange reacts to upload statuses; on
 * status 1105 it sends the profile update under request code 21, whose reply doItInUIThread turns
 * into a success or failure status. The shared user model and the progress dialog carry state
 * across these steps, and a DismissEvent on the EventBus closes the screen.
 */
package com.telvibex.tmt.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.bean.user.UserModel;
import com.telvibex.tmt.eventbus.DismissEvent;
import com.telvibex.tmt.eventbus.UserEvent;
import com.telvibex.tmt.eventbus.WebLinkEvent;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.http.json.ResponseJsonParser;
import com.telvibex.tmt.umeng.ShareHelper;
import com.telvibex.tmt.upload.S3Uploader;
import com.telvibex.tmt.user.ActionSheetDialog;
import com.telvibex.tmt.user.crop.ImageCropper;
import com.telvibex.tmt.utils.SimpleGlideModule;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.utils.StoragePaths;
import com.technow.tmt.R;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserHeadActivity extends BaseActivity {

    /**
     * Profile passed in the intent. It is required, because initView reads its head URL and a
     * successful update writes the new URL back into it.
     */
    private UserModel user;
    private S3Uploader uploadManager;
    private ActionSheetDialog pickerDialog;
    /**
     * Request codes matched in onActivityResult. Pick and crop results are recognized only when
     * the code that launches them uses the same values.
     */
    private static final int REQUEST_TAKE_PHOTO = 2048;
    private static final int REQUEST_PICK_PHOTO = 9162;
    private static final int REQUEST_CROP = 6709;
    /**
     * Cropped file URI, set in handleCropResult before the upload starts.
     */
    private Uri outputUri;
    /**
     * cropImage makes the crop output square and caps it at these sizes in pixels.
     */
    public static final int CROP_WIDTH = 144;
    public static final int CROP_HEIGHT = 144;
    @Bind(R.id.bbclip_title)
    protected TextView bbclip_title;
    @Bind(R.id.user_head)
    protected ImageView user_head;
    @Bind(R.id.bbclip_title_img)
    protected ImageView bbclip_title_img;
    @Bind(R.id.navbar_color_view)
    View mNavbarColorView;

    @Bind(R.id.statusbar_color_view)
    View mStatusbarColorView;

    /**
     * Local statuses that doItInUIThread feeds into onStatusChange after a code-21 profile update
     * replies.
     */
    public static final int STATUS_UPDATE_SUCCESS=1001;
    public static final int STATUS_UPDATE_FAIL=1002;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // The extras are read directly, so the activity must be started with a bundle holding a
        // serializable UserModel under "userModel".
        user = (UserModel) getIntent().getExtras().getSerializable("userModel");
        if(user==null){
            finish();
        }else{
            // setContentView is only reached with a non-null user, because it runs onViewChanged
            // and initView, which dereference user.
            setContentView(R.layout.activity_userhead);
            // Registered so that onEventLoginExpiredEvent can close the screen; onDestroy undoes
            // the registration.
            EventBus.getDefault().register(this);
            // handleCropResult also fetches the uploader lazily if this field is still null.
            uploadManager = S3Uploader.getInstance(getApplicationContext());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean initView(){
        // Called from onViewChanged after binding, so the text and image views are already set.
        super.initView();
        bbclip_title.setText(R.string.user_head_title);
        bbclip_title_img.setVisibility(View.VISIBLE);
        // Shows the avatar the user currently has, taken from the model passed in.
        UserUtils.setHeadImage(UserHeadActivity.this, user.getHeadUrl(), user_head);
        return true;
    }
    @OnClick(R.id.bbclip_title_img)
    void bbclip_title_img() {
        // A new sheet is built on every click, and pickerClickListener dismisses the latest one
        // before acting on the chosen button.
        pickerDialog = new ActionSheetDialog(this, pickerClickListener);
        pickerDialog.show();
    }

    @Override
    public void setContentView(int layoutResID){
        super.setContentView(layoutResID);
        onViewChanged();
    }

    @Override
    public void onViewChanged(){
        // Binding must come first. applyImmersiveMode and initView use the bound views, and
        // getImmersiveTopView and getImmersiveBottomView return null until binding has run.
        ButterKnife.bind(this);
        applyImmersiveMode();
        initView();
    }

    @Override
    protected View getImmersiveTopView() {
        return mStatusbarColorView;
    }

    @Override
    protected View getImmersiveBottomView() {
        return mNavbarColorView;
    }

    private View.OnClickListener pickerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissed first, so the sheet closes even when the upload check below returns early.
            pickerDialog.dismiss();
            switch (v.getId()) {
                case R.id.btn_pick_photo:
                    // Both choices need checkUploadEnv to pass; when it fails, nothing is
                    // launched.
                    if (!S3Uploader.checkUploadEnv(getApplicationContext())) {
                        return;
                    }else{
                        ImageCropper.pickImage(UserHeadActivity.this);
                    }
                    break;
                case R.id.btn_take_photo:
                    if (!S3Uploader.checkUploadEnv(getApplicationContext())) {
                        return;
                    }else{
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes to a fixed path, and onActivityResult rebuilds that
                        // path with the same StoragePaths call to find the photo.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(StoragePaths.getTakePhotoUserHeadPath(getApplicationContext()))));
                        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Check is user cancel operation or not, if user donot cancel, then deal with the logic.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_CANCELED) {
            // A camera result other than RESULT_OK falls through with no action.
            if (REQUEST_TAKE_PHOTO == requestCode) {
                File image = new File(StoragePaths.getTakePhotoUserHeadPath(getApplicationContext()));
                if (resultCode == RESULT_OK) {
                    cropImage(Uri.fromFile(image));
                }
            } else if (requestCode == REQUEST_PICK_PHOTO && resultCode == RESULT_OK && data != null) {
                // A gallery pick needs RESULT_OK and a non-null intent, whose data URI becomes the
                // crop source.
                cropImage(data.getData());
            } else if (requestCode == REQUEST_CROP && data != null) {
                // Crop results are handled for any code except cancel, so handleCropResult sees
                // both RESULT_OK and the error code 404.
                handleCropResult(resultCode, data);
            } else {
                // Every other result is passed to ShareHelper.
                ShareHelper.onActivityResult(UserHeadActivity.this, requestCode, resultCode, data);
            }
        }
    }

    private void cropImage(Uri source) {
        // Every crop writes to the same cache file, overwriting the previous result.
        Uri destination = Uri.fromFile(new File(getCacheDir(), "head_cropped"));
        ImageCropper.of(source, destination)
                .asSquare()
                .withMaxSize(CROP_WIDTH, CROP_HEIGHT)
                .start(UserHeadActivity.this);
    }
    private void handleCropResult(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            // outputUri is stored before the environment check, so it is updated even when no
            // upload follows.
            outputUri = ImageCropper.getOutput(result);
            if (!S3Uploader.checkUploadEnv(getApplicationContext())) {
                return;
            }else{
                // The progress dialog stays up until onStatusChange or doItInUIThread dismisses
                // it.
                showProgressDialog();
                if(uploadManager==null){
                    uploadManager = S3Uploader.getInstance(getApplicationContext());
                }
                    try {
                        // File(URI) needs an absolute file: URI. A string that fails to parse as a
                        // URI is only logged, and then no upload starts.
                        File uploadFile = new File(new URI(outputUri.toString()));
                        // Code 21 is the same code the later profile update uses, and
                        // doItInUIThread listens for it. The activity itself is passed to the
                        // uploader.
                        uploadManager.requestUploadHeadFile(21, uploadFile, this);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
            }
        } else if (resultCode == 404) {
            // Crop error result
            ToastUtils.showMessage(UserHeadActivity.this, ImageCropper.getError(result).getMessage());
        }
    }


    @Override
    public boolean doItInUIThread(JSONObject obj, int requestCode, String errorCode){
        // The base class sees the reply first, and its result decides below whether a failure
        // still needs reporting here.
        boolean consume = super.doItInUIThread(obj,requestCode,errorCode);
        switch(requestCode){
            case 21:
                dismissProgressDialog();
                // Only the string "200" counts as success. On success the reply is parsed into a
                // UserModel no matter what consume holds.
                if("200".equals(errorCode)){
                    UserModel newUser = ResponseJsonParser.instance().readJsonUserModel(obj);
                    onStatusChange(STATUS_UPDATE_SUCCESS, newUser);
                }else{
                    // A failure the base class already handled gets no second message.
                    if(!consume){
                        onStatusChange(STATUS_UPDATE_FAIL);
                    }
                }
                break;
            default:
                break;
        }
        // Returns true for every request code, including ones not handled here.
        return true;
    }

    @Override
    public void onStatusChange(int status,Object mObj){
            // The dialog is dismissed for every status, and case 1105 shows it again before
            // starting the profile update.
            dismissProgressDialog();
            super.onStatusChange(status,mObj);
        switch(status){
            case STATUS_UPDATE_SUCCESS:
                UserModel newUser = (UserModel)mObj;
                // A null model skips every update and the success toast.
                if(newUser!=null){
                    SimpleGlideModule.setImage(this, newUser.getHeadUrl(),
                            user_head, SimpleGlideModule.IMAGETYPE.NONE);
                    // The new URL is written to the shared model and stored through UserUtils. It
                    // is then posted on the EventBus in a UserEvent and a WebLinkEvent.
                    user.setHeadUrl(newUser.getHeadUrl());
                    UserUtils.updateHeadUrl(user.getHeadUrl());
                    EventBus.getDefault().post(new UserEvent(user));
                    EventBus.getDefault().post(new WebLinkEvent(null,user.getHeadUrl()));
                    ToastUtils.showMessage(getApplicationContext(), R.string.upload_update_head_success);
                }
                break;
            case STATUS_UPDATE_FAIL:
                ToastUtils.showMessage(getApplicationContext(), R.string.upload_update_head_fail);
                break;
            // Statuses 1106 and 1104 both call wipe() on the uploader before showing their own
            // failure messages.
            case 1106:
                uploadManager.wipe();
                ToastUtils.showMessage(getApplicationContext(), R.string.upload_upload_head_fail);
                break;
            case 1104:
                uploadManager.wipe();
                ToastUtils.showMessage(getApplicationContext(), R.string.upload_get_awstoken_fail);
                break;
            // Status 1105 carries the uploaded file name as a String in mObj. With name "a.jpg",
            // user id "42" and a clock of 5000 ms, headUrl becomes "a.jpg?t=5000" and webUrl
            // becomes "head/42/a.jpg?t=5000". The timestamp makes each upload's URL different.
            case 1105:
                showProgressDialog();
                String appToken=UserUtils.getAppToken();
                String auth=UserUtils.getAuthToken();
                String userId=UserUtils.getAuthUserId();
                String mName = (String)mObj;
                String headUrl =mName+"?t="+System.currentTimeMillis();
                String webUrl = "head/"+userId+"/"+headUrl;
                // The short headUrl is remembered and set on the model before the request. The
                // parsed reply's URL replaces it in the STATUS_UPDATE_SUCCESS case.
                UserUtils.setLastUploadHeadName(headUrl);
                user.setHeadUrl(headUrl);
                // Apart from the tokens, the user id and the stored fan and follow settings, only
                // webUrl is given a value; the other fields are null or -1. Request code 21 routes
                // the reply to doItInUIThread.
                doRequest(ApiParams.updateUserInfoUrl,ApiParams.updateUserInfoParam(appToken,
                    auth,userId,null,-1,-1L,null,webUrl,null,null,null,UserUtils.getAllowFansStatus(),UserUtils.getAllowFollowStatus(),false),21,true);
                break;
            default:
                break;
        }
    }

    /**
     * Any DismissEvent posted on the EventBus closes this screen, and it is delivered on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLoginExpiredEvent (DismissEvent event) {
        finish();
    }
}
