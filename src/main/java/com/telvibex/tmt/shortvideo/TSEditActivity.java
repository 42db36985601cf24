/*
 * Runs the short-video edit screen for one recorded clip, identified by a record-time key. It
 * previews the clip through a TXVideoEditer taken from VideoEditWrapper. Bottom-sheet fragments
 * (filter, motion, time, music, sticker, sound effects) report edits through callbacks; the
 * activity applies them to the editer and sets needsRegenerate. It also passes playback progress
 * and play/pause changes on to the fragments it has created. Playback is tracked in the integer
 * playState, which the start, stop, pause, resume and preview methods check before acting. Saving
 * a draft or publishing first starts video and cover generation when edits changed; a waiting
 * draft save is finished in the generation callbacks.
 */
package com.telvibex.tmt.shortvideo;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvibex.tmt.album.AlbumFragment;
import com.telvibex.tmt.LoginChecker;
import com.telvibex.tmt.firebase.FirebaseLogger;
import com.telvibex.tmt.shortvideo.bean.EditBundleModel;
import com.telvibex.tmt.shortvideo.bean.SoundEffectsModel;
import com.telvibex.tmt.shortvideo.cover.TSCoverActivity;
import com.telvibex.tmt.shortvideo.edit.TSToolsView;
import com.telvibex.tmt.shortvideo.edit.fragment.TSBaseEditFragment;
import com.telvibex.tmt.shortvideo.edit.fragment.TSFilterFragment;
import com.telvibex.tmt.shortvideo.edit.fragment.TSMotionFragment;
import com.telvibex.tmt.shortvideo.edit.fragment.TSMusicFragment;
import com.telvibex.tmt.shortvideo.edit.fragment.TSPasterFragment;
import com.telvibex.tmt.shortvideo.edit.fragment.TSSoundEffectsFragment;
import com.telvibex.tmt.shortvideo.edit.fragment.TSTimeFilterFragment;
import com.telvibex.tmt.shortvideo.edit.paster.bean.AnimatedPasterConfig;
import com.telvibex.tmt.shortvideo.edit.paster.bean.PasterInfo;
import com.telvibex.tmt.shortvideo.edit.paster.view.PasterViewFactory;
import com.telvibex.tmt.shortvideo.edit.paster.view.TSPasterOperationView;
import com.telvibex.tmt.shortvideo.edit.paster.view.layer.TCLayerOperationView;
import com.telvibex.tmt.shortvideo.edit.paster.view.layer.TCLayerViewGroup;
import com.telvibex.tmt.shortvideo.edit.thumbnail.ThumbnailManager;
import com.telvibex.tmt.shortvideo.publish.PublishManager;
import com.telvibex.tmt.shortvideo.publish.PublishService;
import com.telvibex.tmt.shortvideo.utils.VideoConstants;
import com.telvibex.tmt.shortvideo.view.TextInputDialog;
import com.telvibex.tmt.sweetAlert.SweetAlertDialog;
import com.telvibex.tmt.umeng.UmengEvents;
import com.telvibex.tmt.utils.PreferenceHelper;
import com.telvibex.tmt.utils.ScreenUtils;
import com.telvibex.tmt.utils.StorageUtils;
import com.telvibex.tmt.utils.ImmersiveUtils;
import com.telvibex.tmt.utils.VideoUtils;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.utils.DialogUtils;
import com.telvibex.tmt.utils.FileUtils;
import com.bravetra.fine.utils.klog.KLog;
import com.technow.tmt.R;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for every part of the screen: gestures on the edit area, clicks, preview
 * progress from VideoEditWrapper, the tools bar, fragment edit callbacks, sticker layer
 * operations, thumbnails and publish events.
 */
public class TSEditActivity extends FragmentActivity implements GestureDetector.OnGestureListener , View.OnClickListener , View.OnTouchListener , VideoEditWrapper.PreviewWrapperListener , TSToolsView.OnToolsClickListener , TSBaseEditFragment.EditCallbacks , TCLayerOperationView.OperationViewListener , TCLayerViewGroup.LayerSelectListener , ThumbnailManager.ThumbnailCallback , PublishService.PublishListener {

    /**
     * Set to true in onSaveInstanceState; when onCreate finds it in the saved bundle, it rebuilds
     * from that bundle (a copy of the original extras) instead of the intent.
     */
    private static final String DESTROY_TAG_KEY = "activity_destroy_tag";

    /**
     * onActivityResult reloads the cover only for this request code combined with RESULT_OK.
     */
    private static final int REQUEST_COVER_CODE = 27;
    /**
     * Default paster display duration.
     */
    private static final long PASTER_DURATION_MS = 2 * 1000;
    /**
     * Minimum paster display duration.
     */
    private static final long PASTER_MIN_DURATION_MS = 1 * 1000;
    /**
     * Receives only single-pointer touches forwarded from onTouch; onSingleTapUp is the only
     * gesture that does anything.
     */
    private GestureDetector gestureDetector;
    /**
     * Not created here: it is looked up in VideoEditWrapper by recordTime, and onCreate finishes
     * when none is registered.
     */
    private TXVideoEditer videoEditer;
    /**
     * Cover currently shown and passed to generation; replaced by thumbnail index 0 or by the
     * cover editor result, and the previous bitmap is recycled after the swap.
     */
    private Bitmap coverBitmap;
    private String videoPath;
    private String coverPath;
    /**
     * playTime is the last known position in ms on the editer timeline, which runs from 0 to
     * cutEndTime - cutStartTime; lastPreviewTime is the last position seeked to, used to skip
     * repeated seeks and as the resume point from state 6.
     */
    private long playTime, lastPreviewTime;
    //1==playing , 2==playing_resume , 3==playing_pause , 4==playing_stop  6==preview
    private int playState = 0;
    /**
     * When true, playback finishing puts playTime at 0 instead of the clip length, and playVideo
     * plays from 0 to the preview point.
     */
    private boolean isReverse;
    private boolean isCustomMusic;
    /**
     * Clip bounds from the "start" and "end" extras; range clamps use their difference, so start
     * 2000 and end 17000 give a 15000 ms timeline.
     */
    private long cutStartTime;
    private long cutEndTime;
    /**
     * Null while the tools bar and bottom container are showing; onBackPressed and onSingleTapUp
     * close the fragment only when this is set.
     */
    private TSBaseEditFragment currentFragment;
    /**
     * Each one is created on the first click of its tool and reused after that; the null ones are
     * skipped when playback and progress are passed on.
     */
    private TSBaseEditFragment filterFragment, motionFragment, musicFragment, pasterFragment, soundFragment, timeFragment;
    private Bundle intentExtras;
    /**
     * Key shared with VideoEditWrapper, ThumbnailManager, PublishManager and the StorageUtils work
     * paths, so every one of them refers to the same session.
     */
    private long recordTime;
    private int videoWidth;
    private int videoHeight;
    /**
     * Index into VideoConstants.PORTRAIT_SIZES and LANDSCAPE_SIZES, used only to compute the tools
     * margin in initViews; defaults to 0.
     */
    private int networkType;
    private KeyguardManager keyguardManager;
    private PhoneStateHandler phoneStateHandler;
    private View loadingView;
    private TCLayerViewGroup pasterContainer;
    private int previewWidth;
    private int previewHeight;
    private EditBundleModel editBundleModel;
    /**
     * 横竖屏
     */
    private float aspectRatio;
    private PublishService publishService;
    /**
     * Forwarded unchanged to VideoEditWrapper.startGenerateVideoAndCover; -1 when the extra is
     * missing.
     */
    private int resolution = -1;
    /**
     * 10 marks a joined video: the music and sound tools are hidden and the joined-video extras
     * are read; the default is 7.
     */
    private int videoType;
    private boolean isSharedFlag;
    private String addMusicId;
    private int beautyStyle;
    private String filterName;
    /**
     * -1 means no time effect; the set/cancel effect callbacks keep it current and fragments read
     * it through getTimeFilterType.
     */
    private int timeFilterType = -1;//1 == SpeedEffected ;2 == RepeatEffected ; 3 == ReverseEffected
    /**
     * Returned as "isSaved" from finish when the screen was opened from a draft.
     */
    private boolean isDraftSaved = false;
    /**
     * Set by onGenerateVideoComplete and cleared by prepareGeneration; saveDraft can save at once
     * only while it is true.
     */
    private boolean isVideoGenerated = false;
    /**
     * True while a draft save is waiting for generation; it blocks a second save and tells the
     * generation callbacks to finish the save.
     */
    private boolean isGenerating = false;
    private Dialog loadingDialog;
    /**
     * Put in front of the description, separated by a space, when publishing.
     */
    private String recommendTitle;
    private SweetAlertDialog exitDialog;
    /**
     * Starts true so the first save or publish always generates; every edit callback sets it
     * again, and onGenerateVideoError restores it.
     */
    private boolean needsRegenerate = true;

    /**
     * When true, finish sends back a result with the draft-saved flag.
     */
    private boolean fromDraft = false;
    /**
     * Path of the generated video that saveDrafts stores; set only in onGenerateVideoComplete.
     */
    private String draftPath;
    private String musicName;
    /**
     * Set by onPause so onResume rebuilds the preview only after the screen really went to the
     * background.
     */
    private boolean wasInBackground = false;

    private ImageButton playButton;
    private FrameLayout previewContainer;
    private RelativeLayout editGuideLayout;
    private TSToolsView toolsView;
    private RelativeLayout speedGuideLayout;
    private LinearLayout timeGuideLayout;
    private RelativeLayout pasterGuideLayout;
    private ImageView backButton;
    private RelativeLayout bottomContainer;
    private RelativeLayout coverContainer;
    private ImageView coverView;
    private ImageView previewImage;
    private TextView descText;
    private RelativeLayout saveLayout;
    private RelativeLayout publishLayout;
    private TextInputDialog descDialog;
    /**
     * Holds the edit fragments; commitFragment sets its height per fragment, and it swallows
     * touches.
     */
    private View editContainer;
    /**
     * Set by PhoneStateHandler during a call, so the preview is rebuilt once the call returns to
     * idle.
     */
    private boolean isPhoneCallActive = false;
    private View playerLayout;

    /**
     * 视频拼接的videoID
     */
    private String joinedVideoId;
    /**
     * 视频拼接的拼接视频的sourceID
     */
    private String joinedSourceId;
    /**
     * 视频拼接的拼接视频的路径
     */
    private String joinedSourcePath;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which is called further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ImmersiveUtils.setHideVirtualKey(window);
        // The system can bring the navigation bar back on some interactions, so hiding is applied
        // again on every visibility change.
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int arg0) {
                ImmersiveUtils.setHideVirtualKey(window);
            }
        });
        Intent intent = getIntent();
        // A saved bundle carrying the tag holds a copy of the extras; fragments restored by the
        // system are removed because the fragment fields start null after recreation and would not
        // track them.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean(DESTROY_TAG_KEY, false)) {
                UserUtils.removeFragments(this);
                intentExtras = savedInstanceState;
            } else if (intent != null && intent.getExtras() != null) {
                intentExtras = intent.getExtras();
            }
        } else if (intent != null && intent.getExtras() != null) {
            intentExtras = intent.getExtras();
        }
        // Without extras there is no session to edit, so the screen closes before any view is
        // built.
        if (intentExtras == null) {
            finish();
            return;
        }
        //record time
        recordTime = intentExtras.getLong("time", -1);
        if (recordTime < 0) {
            finish();
        } else {
            // The editer must already be registered under this key; when it is missing, the
            // wrapper entry is cleared before closing.
            videoEditer = VideoEditWrapper.getInstance().getEditer(recordTime);
            if (videoEditer == null) {
                VideoEditWrapper.getInstance().clear(recordTime);
                finish();
            } else {
                cutStartTime = intentExtras.getLong("start", 0);
                cutEndTime = intentExtras.getLong("end", 0);
                // Rejects an empty or inverted range: start 3000 with end 3000 gives 0 and closes
                // the screen.
                if (cutEndTime <= 0 || (cutEndTime - cutStartTime <= 0)) {
                    VideoEditWrapper.getInstance().clear(recordTime);
                    finish();
                } else {
                    setContentView(R.layout.ts_activity_edit);

                    videoType = intentExtras.getInt("type", 7);

                    if (videoType == 10) {
                        joinedVideoId = intentExtras.getString("video_joined_id");
                        joinedSourceId = intentExtras.getString("video_joined_source_id");
                        joinedSourcePath = intentExtras.getString("video_joined_source_path");
                    }


                    videoPath = intentExtras.getString("key_video_editer_path");
                    if (TextUtils.isEmpty(videoPath)) {
                        finish();
                    } else {
                        coverPath = intentExtras.getString("coverpath");
                        resolution = intentExtras.getInt("resolution", -1);
                        // Missing sizes fall back to the first entries of the size tables.
                        videoWidth = intentExtras.getInt("width", VideoConstants.PORTRAIT_SIZES[0]);
                        videoHeight = intentExtras.getInt("height", VideoConstants.LANDSCAPE_SIZES[0]);
                        beautyStyle = intentExtras.getInt("video_beauty_style", -1);
                        networkType = intentExtras.getInt("network", 0);
                        recommendTitle = intentExtras.getString("recommendTitle");
                        addMusicId = intentExtras.getString("video_add_music_id");
                        fromDraft = intentExtras.getBoolean("edit_from_draft", false);
                        // Thumbnails are limited to the cut range; when setup fails, both managers
                        // drop this session before closing.
                        boolean setVideoInfo = ThumbnailManager.getInstance().setVideoInfo(getApplicationContext(), videoPath, videoWidth, videoHeight, cutStartTime, cutEndTime);
                        if (!setVideoInfo) {
                            VideoEditWrapper.getInstance().clear(recordTime);
                            PublishManager.getInstance().clear(recordTime);
                            finish();
                        } else {
                            // Any earlier publish state for this key is cleared so the service
                            // below starts fresh.
                            PublishManager.getInstance().clear(recordTime);
                            publishService = PublishManager.getInstance().makePublishService(getApplicationContext(), recordTime, true);
                            previewWidth = ScreenUtils.getScreenWidth(this);
                            // Fits the preview to screen width while keeping the video ratio:
                            // screen 1080 with a 720x1280 video gives 1080 * 1280 / 720 = 1920.
                            previewHeight = (int) ((float) previewWidth * videoHeight / videoWidth);
                            // Views must exist before startInitialPlayback, because initPreview
                            // attaches the editer to previewContainer.
                            initViews();
                            initGestureDetector();
                            startInitialPlayback();
                            keyguardManager = (KeyguardManager) getApplicationContext().getSystemService("keyguard");
                            // Thumbnails are preloaded only when UserUtils.isLowDevice() is not 1;
                            // the callback is registered in both cases.
                            if (UserUtils.isLowDevice() != 1) {
                                ThumbnailManager.getInstance().loadThumbnail(recordTime);
                            }
                            ThumbnailManager.getInstance().addThumbnailCallback(this);
                            PublishManager.getInstance().addPublishListener(getApplicationContext(), recordTime, this);
                        }
                    }
                }
            }
        }
    }

    private void initGestureDetector() {
        gestureDetector = new GestureDetector(this, this);
    }

    /**
     * Plays the whole cut range, from 0 to its length.
     */
    private void startInitialPlayback() {
        initPreview();
        startPlay(0, getCutEndTime() - getCutStartTime());
    }

    /**
     * Detaches old render views and media extractors, then binds the editer to previewContainer
     * again; called at start, after a restart, after returning from the background and after a
     * phone call.
     */
    private void initPreview() {
        previewContainer.removeAllViews();
        VideoUtils.releaseMediaExtractors(videoEditer);
        TXVideoEditConstants.TXPreviewParam param = new TXVideoEditConstants.TXPreviewParam();
        param.videoView = previewContainer;
        param.renderMode = 2;
        videoEditer.initWithPreview(param);
    }

    @SuppressLint("ResourceAsColor")
    private void initViews() {
        aspectRatio = (float) videoWidth / videoHeight;
        loadingView = findViewById(R.id.editer_video_loading);
        loadingView.setVisibility(View.GONE);
        //第一次进入编辑界面的引导
        ViewStub myViewStub = (ViewStub) findViewById(R.id.VS_edit);
        // The guide appears only when the preference holds true (the default is false); tapping
        // the guide writes false.
        boolean isFirstGuide = PreferenceHelper.getInstance().getBoolean("key_first_run_4edit_guide", false);
        if (isFirstGuide && myViewStub != null) {
            editGuideLayout = (RelativeLayout) myViewStub.inflate();
            if (editGuideLayout != null) {
                editGuideLayout.setOnClickListener(this);
            }
        }
        View container = findViewById(R.id.edit_container);
        // Taps on this container go through onTouch to the gesture detector, which closes
        // fragments or deselects stickers.
        container.setOnTouchListener(this);
        toolsView = (TSToolsView) findViewById(R.id.editer_tools_view);


        FrameLayout.LayoutParams toolsParams = (FrameLayout.LayoutParams) toolsView.getLayoutParams();
        toolsView.setOnItemClickListener(this);
        //音视频拼接时， 屏蔽相关编辑操作设置
        if (videoType == 10) {
            // Joined videos cannot have music or sound effects added.
            toolsView.setChildVisibility(R.id.btn_music, View.GONE);
            toolsView.setChildVisibility(R.id.btn_sound, View.GONE);
        }

        editContainer = findViewById(R.id.editer_fl_container);
        // Returning true consumes every touch inside the fragment area, so those touches do not
        // reach the views behind it.
        editContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });

        View titleBar = findViewById(R.id.ts_edit_title_bar);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) titleBar.getLayoutParams();
        int titleBarHeight = (int) getResources().getDimension(R.dimen.ts_edit_titlebar_height);
        backButton = (ImageView) findViewById(R.id.ts_back);
        backButton.setOnClickListener(this);
        bottomContainer = (RelativeLayout) findViewById(R.id.video_edit_bottom_container);
        coverContainer = (RelativeLayout) findViewById(R.id.video_cover_view_container);
        coverContainer.setOnClickListener(this);
        coverView = (ImageView) findViewById(R.id.video_cover_view);
        coverView.setOnClickListener(this);
        RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
        // Portrait and square videos show the cover at twice the thumbnail size.
        if (aspectRatio <= 1) {
            coverParams.width = ThumbnailManager.getInstance().getThumbnailWidth() * 2;
            coverParams.height = ThumbnailManager.getInstance().getThumbnailHeight() * 2;
        } else {
            coverParams.width = ThumbnailManager.getInstance().getThumbnailWidth();
            coverParams.height = ThumbnailManager.getInstance().getThumbnailHeight();
        }
        descText = (TextView) findViewById(R.id.video_publish_desc);
        descText.setOnClickListener(this);
        saveLayout = (RelativeLayout) findViewById(R.id.video_save);
        saveLayout.setOnClickListener(this);
        publishLayout = (RelativeLayout) findViewById(R.id.video_publish);
        publishLayout.setOnClickListener(this);
        publishLayout.setVisibility(View.GONE);


        View mBottomBlank = findViewById(R.id.edit_bottom_fill_blank);
        View mNormalBottomBlank = findViewById(R.id.normal_bottom_fill_blank);

        if (aspectRatio <= 0.56666666F) {
            titleBar.setBackgroundColor(Color.TRANSPARENT);
        }


        previewContainer = (FrameLayout) findViewById(R.id.editer_fl_video);
        int screenWidth = ScreenUtils.getScreenWidth(this);
        int screenHeight = ScreenUtils.getScreenRealHeight(this);
        // Space the screen has beyond a video sized by the table entry at networkType, multiplying
        // before dividing; with 720 and 1280 entries, width 1080 and height 2340 it is 2340 - 1280
        // * 1080 / 720 = 420; a negative result becomes 0.
        int marginTop = screenHeight - VideoConstants.LANDSCAPE_SIZES[networkType] * screenWidth / VideoConstants.PORTRAIT_SIZES[networkType];
        if (marginTop < 0) {
            marginTop = 0;
        }
        pasterContainer = (TCLayerViewGroup) findViewById(R.id.paster_container);
        pasterContainer.setOnSelectOperationChanged(this);
        FrameLayout.LayoutParams layerViewGroupLayoutParams = (FrameLayout.LayoutParams) pasterContainer.getLayoutParams();

        playerLayout = findViewById(R.id.editer_layout_player);
        FrameLayout.LayoutParams videoPlayParams = (FrameLayout.LayoutParams) playerLayout.getLayoutParams();
        videoPlayParams.width = previewWidth;
        videoPlayParams.height = previewHeight;
        // The sticker layer matches the preview size, so sticker coordinates line up with the
        // video frame.
        layerViewGroupLayoutParams.width = previewWidth;
        layerViewGroupLayoutParams.height = previewHeight;

        // A screen taller than 9:16 with a tall video gets a bottom filler of 2.8 times the spare
        // height; any other tall video only gets the normal filler; a wider video is centred below
        // the title bar, e.g. (1920 - 150 - 608) / 2 = 581.
        if (((float) screenWidth / screenHeight) < 9 / 16f && aspectRatio <= 0.56666666F) {
            mBottomBlank.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams mBottomBlankLayoutParams = (FrameLayout.LayoutParams) mBottomBlank.getLayoutParams();
            mBottomBlankLayoutParams.height = (int) (2.8 * (screenHeight - previewHeight));
            toolsParams.bottomMargin = marginTop / 2;
        } else if (aspectRatio <= 0.56666666F) {
            toolsParams.bottomMargin = marginTop / 2;
            mNormalBottomBlank.setVisibility(View.VISIBLE);
        } else {
            videoPlayParams.topMargin = (screenHeight - titleBarHeight - previewHeight) / 2;
        }
        playButton = (ImageButton) findViewById(R.id.editer_ib_play);
        playButton.setOnClickListener(this);
    }

    private void showPlayButton() {
        playButton.setVisibility(View.VISIBLE);
    }

    private void hidePlayButton() {
        playButton.setVisibility(View.GONE);
    }


    @Override
    public void previewAtTimeFinish(final long timeMs) {
        restartPlay();
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                previewAtTime(timeMs, true);
            }
        });
    }

    @Override
    public void previewAtTime(long timeMs) {
        previewAtTime(timeMs, false);
    }

    /**
     * Pauses, clamps the target to one ms before the clip end, seeks, and enters state 6; while
     * the sticker fragment is open it shows only the stickers whose range covers the new time.
     */
    public void previewAtTime(long timeMs, boolean force) {
        pausePlay();
        // For example, with a 10000 ms clip a request for 10000 becomes 9999.
        if (timeMs > getPlayEndTime() - getPlayStartTime() - 1) {
            timeMs = getPlayEndTime() - getPlayStartTime() - 1;
        }

        KLog.i("jdoe","previewAtTime=" + timeMs);
        // A repeated seek to the same time is skipped unless force is set.
        if (lastPreviewTime != timeMs || force) {
            videoEditer.previewAtTime(timeMs);
            lastPreviewTime = timeMs;
            playTime = timeMs;
            playState = 6;
            if (currentFragment == pasterFragment) {
                // Brings the sticker overlay views back and clears the editer-rendered copies, so
                // stickers are not drawn twice.
                onEditOperationView();
                if(pasterContainer != null){
                    int len = pasterContainer.getChildCount();
                    if(len > 0){
                        for(int i = 0; i < len; i++){
                            TSPasterOperationView pasterOperationView = (TSPasterOperationView) pasterContainer.getOperationView(i);
                            long startTime = pasterOperationView.getStartTime();
                            long endTime = pasterOperationView.getEndTime();
                            // Both ends are inclusive, so a sticker spanning 1000 to 3000 is
                            // visible at exactly 3000.
                            if(timeMs >= startTime && timeMs <= endTime){
                                pasterOperationView.setVisibility(View.VISIBLE);
                            }else {
                                pasterOperationView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setPasterOperationViewDuration(long startTime, long endTime) {
        TSPasterOperationView pasterOperationView = (TSPasterOperationView) pasterContainer.getSelectedLayerOperationView();
        if (pasterOperationView != null) {
            pasterOperationView.setStartTime(startTime, endTime);
        }
    }

    /**
     * Reads config.json from pathFolder, so the folder path must end with a separator. Returns
     * null when the file is empty or not valid JSON; if a field is missing, the exception is
     * caught and the partly filled config is returned.
     */
    private AnimatedPasterConfig parsePasterConfig(String pathFolder) {
        AnimatedPasterConfig animatedPasterConfig = null;
        String configPath = pathFolder + "config.json";
        String configJsonStr = FileUtils.getJsonFromFile(configPath);
        if (TextUtils.isEmpty(configJsonStr)) {
            return null;
        }
        JSONObject jsonObjectConfig = null;
        try {
            jsonObjectConfig = new JSONObject(configJsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObjectConfig != null) {
            animatedPasterConfig = new AnimatedPasterConfig();
            try {
                animatedPasterConfig.name = jsonObjectConfig.getString("name");
                animatedPasterConfig.count = jsonObjectConfig.getInt("count");
                animatedPasterConfig.period = jsonObjectConfig.getInt("period");
                animatedPasterConfig.width = jsonObjectConfig.getInt("width");
                animatedPasterConfig.height = jsonObjectConfig.getInt("height");
                animatedPasterConfig.keyframe = jsonObjectConfig.getInt("keyframe");
                JSONArray frameJsonArray = jsonObjectConfig.getJSONArray("frameArray");
                // The loop follows the "count" value, so a frameArray shorter than count throws
                // here and leaves only the frames read so far.
                for (int i = 0; i < animatedPasterConfig.count; i++) {
                    JSONObject frameNameObject = frameJsonArray.getJSONObject(i);
                    AnimatedPasterConfig.PasterFrame pasterPicture = new AnimatedPasterConfig.PasterFrame();
                    pasterPicture.picture = frameNameObject.getString("picture");
                    animatedPasterConfig.frameArray.add(pasterPicture);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return animatedPasterConfig;
    }

    /**
     * Ignored only in state 1; from any other state, resumed (2) included, playback starts again
     * at startTime. The button and fragment updates are posted to the UI thread because this can
     * run from editer callbacks.
     */
    public void startPlay(long startTime, long endTime) {
        if (playState != 1) {
            playTime = startTime;
            videoEditer.startPlayFromTime(startTime, endTime);
            playState = 1;
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playButton.setImageResource(R.mipmap.ic_pause);
                    notifyFragmentsPlay();
                }
            });
        }
    }


    /**
     * Works from every state except 0 and leaves state 4; resumePlay then starts again from
     * playTime.
     */
    public void stopPlay() {
        if (playState != 0) {
            videoEditer.stopPlay();
            playState = 4;
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playButton.setImageResource(R.mipmap.ic_play);
                    notifyFragmentsPause();
                }
            });
        }
    }

    /**
     * Always plays the full range from 0, whatever the current position.
     */
    public void restartPlay() {
        stopPlay();
        startPlay(0, getCutEndTime() - getCutStartTime());
    }

    @Override
    public void playVideo(boolean isMotionFilter) {
        if (playState == 0 || playState == 4) {
            startPlay(0, getCutEndTime() - getCutStartTime());
        } else if ((playState == 2 || playState == 1) && !isMotionFilter) {
            pausePlay();
        } else if (playState == 3) {
            resumePlay();
        } else if (playState == 6) {
            // With a clip of 8000, state 6 and lastPreviewTime 3000 (not reversed), this calls
            // startPlay(3000, 8000).
            if ((lastPreviewTime < getCutEndTime() - getCutStartTime() && lastPreviewTime > 0) || isMotionFilter) {
                if (!isReverse) {
                    startPlay(lastPreviewTime, getCutEndTime() - getCutStartTime());
                } else {
                    startPlay(0, lastPreviewTime);
                }
            } else {
                startPlay(0, getCutEndTime() - getCutStartTime());
            }
        }
    }

    /**
     * From pause, a position of 0 or at the clip end restarts from 0 instead of resuming; from 4
     * or 6 it starts at playTime. In the normal case the state changes at once, while the editer
     * call is posted to the UI thread.
     */
    public void resumePlay() {
        if (playState == 3) {
            if (playTime == 0 || playTime >= getCutEndTime() - getCutStartTime()) {
                restartPlay();
            } else {
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        videoEditer.resumePlay();
                    }
                });
                playState = 2;
                playButton.setImageResource(R.mipmap.ic_pause);
                notifyFragmentsPlay();
            }
        } else if (playState == 0) {
            startPlay(0, getCutEndTime() - getCutStartTime());
        } else if (playState == 4 || playState == 6) {
            startPlay(playTime, getCutEndTime() - getCutStartTime());
        }
    }

    /**
     * Only acts while playing; it updates playButton directly, so it must be called on the UI
     * thread.
     */
    public void pausePlay() {
        if (playState == 2 || playState == 1) {
            videoEditer.pausePlay();
            playState = 3;
            playButton.setImageResource(R.mipmap.ic_play);
            notifyFragmentsPause();
        }
    }

    /**
     * The filter and music fragments are not told about playback changes.
     */
    private void notifyFragmentsPlay() {
        if (motionFragment != null) {
            motionFragment.onVideoPlay();
        }
        if (timeFragment != null) {
            timeFragment.onVideoPlay();
        }
        if (pasterFragment != null) {
            pasterFragment.onVideoPlay();
        }
        if (soundFragment != null) {
            soundFragment.onVideoPlay();
        }

    }

    private void notifyFragmentsPause() {
        if (motionFragment != null) {
            motionFragment.onVideoPause();
        }
        if (timeFragment != null) {
            timeFragment.onVideoPause();
        }
        if (pasterFragment != null) {
            pasterFragment.onVideoPause();
        }
        if (soundFragment != null) {
            soundFragment.onVideoPause();
        }
    }

    private void showBottomContainer() {
        bottomContainer.setVisibility(View.VISIBLE);
    }

    private void animateBottomContainerIn(Animation.AnimationListener listener) {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.ts_edit_fragment_in);
        anim.setAnimationListener(listener);
        bottomContainer.startAnimation(anim);
    }

    private void hideBottomContainer() {
        bottomContainer.setVisibility(View.GONE);
    }

    private void animateBottomContainerOut(Animation.AnimationListener listener) {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.ts_edit_fragment_out);
        anim.setAnimationListener(listener);
        bottomContainer.startAnimation(anim);
    }

    /**
     * 先隐藏上一个，后显示新的fragment
     *
     * @param fragment
     * @param tag
     */
    private void showFragment(TSBaseEditFragment fragment, String tag) {
        showFragmentWithAnim(fragment, tag, true);
    }

    /**
     * Does nothing when the fragment is already shown. Without animation, the old fragment is
     * hidden and the new one added in one transaction. With animation, the old one is hidden first
     * and the new one is committed in its own transaction from the animation listener; with no old
     * fragment, the bottom container slides out first.
     */
    private void showFragmentWithAnim(final TSBaseEditFragment fragment, final String tag, final boolean showAnim) {

        if (fragment == currentFragment) {
            return;
        }
        if (!showAnim) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (currentFragment != null) {
                // Leaving the sticker fragment deselects the sticker and hands the overlay
                // stickers to the editer before the fragment hides.
                if (currentFragment == pasterFragment) {
                    onUnSelectOperationView();
                    onCommitOperationView();
                }
                // Clears a listener set by an earlier animated switch, so hiding this fragment
                // does not also commit some other fragment.
                currentFragment.setAnimationListener(null);
                if (currentFragment == pasterFragment) {
                    onUnSelectOperationView();
                    onCommitOperationView();
                }
                fragmentTransaction.hide(currentFragment);
            }
            commitFragment(fragmentTransaction, fragment, tag, false);
            fragmentTransaction.commit();
        } else {
            final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (currentFragment != null) {
                if (currentFragment == pasterFragment) {
                    onUnSelectOperationView();
                    onCommitOperationView();
                }
                fragmentTransaction.setCustomAnimations(R.anim.ts_edit_fragment_in, R.anim.ts_edit_fragment_out);
                // The incoming fragment is committed from onAnimationEnd of this listener, not in
                // the transaction that hides the current one.
                currentFragment.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        commitFragment(fragmentTransaction, fragment, tag, true);
                        fragmentTransaction.commit();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                if (currentFragment == pasterFragment) {
                    onUnSelectOperationView();
                    onCommitOperationView();
                }
                fragmentTransaction.hide(currentFragment);
                fragmentTransaction.commit();
            } else {
                /**
                 * The first entry fragment
                 */
                this.animateBottomContainerOut(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The bottom container is removed only after its slide-out animation, then
                        // the first fragment slides in.
                        bottomContainer.setVisibility(View.GONE);
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        commitFragment(fragmentTransaction, fragment, tag, true);
                        fragmentTransaction.commit();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }
    }

    /**
     * Sets the container height from the fragment, adds the fragment on first use and shows it
     * after that, and makes it current. It then sets the play button and playback for each
     * fragment type; the time filter fragment matches none of the cases and leaves playback as it
     * was.
     */
    private void commitFragment(FragmentTransaction fragmentTransaction, TSBaseEditFragment fragment, String tag, boolean showAnim) {
        if (showAnim) {
            fragmentTransaction.setCustomAnimations(R.anim.ts_edit_fragment_in, R.anim.ts_edit_fragment_out);
        }
        // The incoming fragment may still hold a listener from when it was last the outgoing one;
        // clearing it stops a stray commit.
        fragment.setAnimationListener(null);
        ViewGroup.LayoutParams params = editContainer.getLayoutParams();
        params.height = (int) fragment.getHeight(this);
        if (!fragment.isAdded()) {
            fragmentTransaction.add(R.id.editer_fl_container, fragment, tag);
        } else {
            fragmentTransaction.show(fragment);
        }
        currentFragment = fragment;
        if (currentFragment instanceof TSFilterFragment) {
            hidePlayButton();
            // The filter screen always keeps the video playing.
            resumePlay();
        } else if (currentFragment instanceof TSPasterFragment) {
            hidePlayButton();
            pausePlay();
            // Opening the sticker fragment pauses playback and brings the overlay stickers back
            // for editing.
            onEditOperationView();
        } else if (currentFragment instanceof TSMotionFragment) {
            showPlayButton();
            pausePlay();
        } else if (currentFragment instanceof TSSoundEffectsFragment) {
            hidePlayButton();
            pausePlay();
        } else if (currentFragment instanceof TSMusicFragment) {
            showPlayButton();
        }
    }

    /**
     * Brings back the tools bar and play button and commits stickers if the sticker fragment was
     * open. The fragment is hidden with animation and the bottom container slides in when that
     * ends; currentFragment is cleared at once, so back and tap handling see no fragment during
     * the animation.
     */
    private void hideCurrentFragment() {
        if (!toolsView.isShown())
            toolsView.showToolsViewAnim(300);
        toolsView.cancelAllSelected();
        if (currentFragment != null) {
            showPlayButton();
            if (currentFragment == pasterFragment) {
                onUnSelectOperationView();
                onCommitOperationView();
            } else if (currentFragment == motionFragment) {
            } else if (currentFragment == timeFragment) {
            }
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.ts_edit_fragment_in, R.anim.ts_edit_fragment_out);

            currentFragment.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animateBottomContainerIn(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            bottomContainer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            fragmentTransaction.hide(currentFragment);
            currentFragment = null;
            fragmentTransaction.commit();


        }
    }

    private long getCutStartTime() {
        return cutStartTime;
    }

    private long getCutEndTime() {
        return cutEndTime;
    }

    @Override
    public void onClickFilter() {
        if (filterFragment == null) {
            filterFragment = new TSFilterFragment();
        }
        showFragment(filterFragment, "filter_fragment");
    }

    /**
     * The current position is pushed before every show, not only on creation, so the motion
     * timeline opens at playTime.
     */
    @Override
    public void onClickMotion() {
        if (motionFragment == null) {
            motionFragment = new TSMotionFragment();
        }
        motionFragment.onPreviewProgressWrapper(playTime);
        showFragment(motionFragment, "motionfilter_fragment");
        showSpeedEffectGuide();
    }

    @Override
    public void onClickMusic() {
        if (musicFragment == null) {
            musicFragment = new TSMusicFragment();
        }
        showFragment(musicFragment, "music_fragment");
    }

    @Override
    public void onClickPaster() {
        // Sticker and sound fragments get the position only when they are created; on later opens
        // they rely on ongoing progress updates.
        if (pasterFragment == null) {
            pasterFragment = new TSPasterFragment();
            pasterFragment.onPreviewProgressWrapper(playTime);
        }
        showFragment(pasterFragment, "paster_fragment");
    }

    @Override
    public void onClickCover() {
    }

    @Override
    public void onClickSoundEffects() {
        if (soundFragment == null) {
            soundFragment = new TSSoundEffectsFragment();
            soundFragment.onPreviewProgressWrapper(playTime);
        }
        showFragment(soundFragment, "sound_effects_fragment");
    }

    @Override
    public void onChangeToMotionFilterFragment() {
        if (motionFragment == null) {
            motionFragment = new TSMotionFragment();
        }
        motionFragment.onPreviewProgressWrapper(playTime);
        showFragmentWithAnim(motionFragment, "motionfilter_fragment", false);
    }

    @Override
    public void onChangeToTimeFilterFragment() {
        if (timeFragment == null) {
            timeFragment = new TSTimeFilterFragment();
        }
        timeFragment.onPreviewProgressWrapper(playTime);
        showFragmentWithAnim(timeFragment, "timefilter_fragment", false);
        showTimeEffectGuide();
    }

    private void showTimeEffectGuide() {
        // A ViewStub can inflate only once; after that it is gone from the layout and findViewById
        // returns null, so the guide cannot be inflated twice.
        ViewStub myViewStub = (ViewStub) findViewById(R.id.VS_time_effects);
        boolean isFirstGuide = PreferenceHelper.getInstance().getBoolean("key_first_run_4edit_time_guide", false);
        if (isFirstGuide && myViewStub != null) {
            timeGuideLayout = (LinearLayout) myViewStub.inflate();
            if (timeGuideLayout != null) {
                timeGuideLayout.setOnClickListener(this);
            }
        }
    }

    private void showSpeedEffectGuide() {
        ViewStub myViewStub = (ViewStub) findViewById(R.id.VS_speed_effects);
        boolean isFirstGuide = PreferenceHelper.getInstance().getBoolean("key_first_run_4edit_speed_guide", false);
        if (isFirstGuide && myViewStub != null) {
            speedGuideLayout = (RelativeLayout) myViewStub.inflate();
            if (speedGuideLayout != null) {
                speedGuideLayout.setOnClickListener(this);
            }
        }
    }

    private void showPasterLongPressGuide() {
        ViewStub myViewStub = (ViewStub) findViewById(R.id.vs_guide_paster_long_press);
        boolean isFirstGuide = PreferenceHelper.getInstance().getBoolean("key_first_run_4edit_paster_long_press_guide", false);
        if (isFirstGuide && myViewStub != null) {
            pasterGuideLayout = (RelativeLayout) myViewStub.inflate();
            if (pasterGuideLayout != null) {
                pasterGuideLayout.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (currentFragment == null) {
            exitDialog = DialogUtils.showMessageDialog(this, getString(R.string.record_dialog_title), getString(R.string.record_dialog_message), getString(R.string.record_dialog_exit), "", new SweetAlertDialog.OnSweetClickListenerAdapter() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    finish();
                    VideoEditWrapper.getInstance().clear(recordTime);
                    PublishManager.getInstance().clear(recordTime);
                }
            }, null);
            exitDialog.show();
        } else if (!onUnSelectOperationView()) {
            hideCurrentFragment();
        }
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.guide_edit_layout:
                editGuideLayout.setVisibility(View.GONE);
                PreferenceHelper.getInstance().putBoolean("key_first_run_4edit_guide", false);
                break;
            case R.id.guide_speed_layout:
                if (speedGuideLayout != null) {
                    speedGuideLayout.setVisibility(View.GONE);
                }
                PreferenceHelper.getInstance().putBoolean("key_first_run_4edit_speed_guide", false);
                break;
            case R.id.guide_time_layout:
                if (timeGuideLayout != null) {
                    timeGuideLayout.setVisibility(View.GONE);
                }
                PreferenceHelper.getInstance().putBoolean("key_first_run_4edit_time_guide", false);
                break;
            case R.id.paster_long_press_layout:
                if (pasterGuideLayout != null) {
                    pasterGuideLayout.setVisibility(View.GONE);
                }
                PreferenceHelper.getInstance().putBoolean("key_first_run_4edit_paster_long_press_guide", false);
                break;
            case R.id.editer_ib_play:
                if (playState == 0 || playState == 4) {
                    startPlay(0, getCutEndTime() - getCutStartTime());
                } else if (playState == 2 || playState == 1) {
                    pausePlay();
                } else if (playState == 3) {
                    resumePlay();
                } else if (playState == 6) {
                    if (lastPreviewTime < getCutEndTime() - getCutStartTime() && lastPreviewTime > 0) {
                        startPlay(lastPreviewTime, getCutEndTime() - getCutStartTime());
                    } else {
                        startPlay(0, getCutEndTime() - getCutStartTime());
                    }
                }
                break;
            case R.id.ts_back:
                onBackPressed();
                break;
            case R.id.video_publish_desc:
                showDescriptionDialog();
                break;
            case R.id.video_cover_view:
            case R.id.video_cover_view_container:
                stopPlay();
                openCoverEditor();
                break;
            case R.id.video_save:
                if (LoginChecker.checkLogin(this)) {
                    saveDraft();
                }
                break;
            case R.id.video_publish:
                publishVideo();
                break;
            default:
                break;
        }
    }

    /**
     * Starts generation only when edits changed and otherwise just stops playback. Publishing gets
     * the work video and cover paths for this recordTime and the description with blanks replaced
     * and trimmed; only a successful publish logs analytics, sets RESULT_OK and closes the screen.
     */
    private void publishVideo() {
        if (needsRegenerate) {
            prepareGeneration();
            // Cleared right after starting, so a second tap does not start another generation;
            // onGenerateVideoError sets it back.
            needsRegenerate = false;
        } else {
            stopPlay();
        }
        String videoDesc = descText.getText().toString();

        if (!TextUtils.isEmpty(recommendTitle)) {
            videoDesc = recommendTitle + " " + videoDesc;
        }

        String workVideoPath = StorageUtils.getDiskWorkVideoPath(getApplicationContext(), recordTime);
        String workCoverPath = StorageUtils.getDiskWorkCoverPath(getApplicationContext(), recordTime);
        boolean publish = PublishManager.getInstance().publish(getApplicationContext(), publishService, videoType, recordTime, workVideoPath, workCoverPath, coverPath, aspectRatio, UserUtils.replaceBlank(videoDesc).trim(), addMusicId, joinedVideoId, joinedSourceId, joinedSourcePath);
        if (publish) {
            UmengEvents.umeng(this, aspectRatio, videoWidth, videoHeight, recordTime, isCustomMusic, musicName, beautyStyle, UserUtils.replaceBlank(videoDesc).trim(), filterName, editBundleModel, isSharedFlag, true);
            FirebaseLogger.firebase(this, aspectRatio, videoWidth, videoHeight, recordTime, isCustomMusic, musicName, beautyStyle, UserUtils.replaceBlank(videoDesc).trim(), filterName, editBundleModel, isSharedFlag, true);
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Refused while a save is already waiting. After edits, prepareGeneration resets
     * isVideoGenerated, so the save waits behind a loading dialog and onGenerateVideoComplete
     * finishes it; with nothing changed and a video already generated, the draft is saved at once
     * from draftPath.
     */
    private void saveDraft() {
        if (isGenerating) {
            ToastUtils.showMessage(TSEditActivity.this, "Video is generating ,Please Later.");
            return;
        }
        if (needsRegenerate) {
            prepareGeneration();
            needsRegenerate = false;
        }
        // Set before branching, so onGenerateVideoComplete knows a save is waiting; the immediate
        // branch below clears it again.
        isGenerating = true;
        if (!isVideoGenerated) {

            if (loadingDialog == null) {
                loadingDialog = DialogUtils.createLoadingDialog(TSEditActivity.this);
            }
            loadingDialog.show();
        } else {
            if (AlbumFragment.saveDrafts(getApplicationContext(), recordTime, draftPath, false)) {
                ToastUtils.showMessage(getApplicationContext(), R.string.ts_save_draft_success);
                saveLayout.setEnabled(false);
                isDraftSaved = true;
                UmengEvents.umeng(this, aspectRatio, videoWidth, videoHeight, recordTime, isCustomMusic, musicName,
                        beautyStyle, UserUtils.replaceBlank(descText.getText().toString()).trim(), filterName, editBundleModel, isSharedFlag, false);
                FirebaseLogger.firebase(this, aspectRatio, videoWidth, videoHeight, recordTime, isCustomMusic, musicName, beautyStyle, UserUtils.replaceBlank(descText.getText().toString()).trim(), filterName, editBundleModel, isSharedFlag, false);
            } else {
                isDraftSaved = false;
                ToastUtils.showMessage(getApplicationContext(), R.string.ts_save_draft_failed);
                saveLayout.setEnabled(true);
            }
            isGenerating = false;
        }
    }

    private void showDescriptionDialog() {
        // Pauses while the dialog is open and resumes when text is confirmed, after hiding the
        // navigation bar again.
        descDialog = new TextInputDialog(this, descText.getText().toString(),
                descText.getHint().toString(), 108);
        descDialog.show();
        pausePlay();
        descDialog.setTextDescInputCallBack(new TextInputDialog.TextInputCallback() {

            @Override
            public void onTextInputComplete(String content) {
                descText.setText(content);
                ImmersiveUtils.setHideVirtualKey(getWindow());
                resumePlay();
            }
        });
    }

    /**
     * Passes the same clip bounds and key; the cover editor writes to the work cover path for this
     * recordTime, which onActivityResult reads back.
     */
    private void openCoverEditor() {

        Intent intent = new Intent(TSEditActivity.this, TSCoverActivity.class);
        Bundle data = new Bundle();
        data.putLong("start", cutStartTime);
        data.putLong("end", cutEndTime);
        data.putLong("time", recordTime);
        data.putInt("width", videoWidth);
        data.putInt("height", videoHeight);
        data.putString("key_video_editer_path", videoPath);
        intent.putExtras(data);
        startActivityForResult(intent, REQUEST_COVER_CODE);
    }

    @Override
    public void setRepeatEffect(long startTime, long duration, int times) {
        if (videoEditer == null) {
            return;
        }
        timeFilterType = 2;
        List<TXVideoEditConstants.TXRepeat> repeatList = new ArrayList<>();
        TXVideoEditConstants.TXRepeat repeat = new TXVideoEditConstants.TXRepeat();
        repeat.startTime = startTime;
        duration = duration == 0 ? PASTER_DURATION_MS : duration;
        repeat.endTime = repeat.startTime + duration;
        if (repeat.endTime >= getCutEndTime() - getCutStartTime()) {
            repeat.endTime = getCutEndTime() - getCutStartTime();
        }
        repeat.repeatTimes = times;
        repeatList.add(repeat);
        videoEditer.setRepeatPlay(repeatList);
        needsRegenerate = true;
    }

    @Override
    public void setSpeedEffect(long startTime) {
        if (videoEditer == null) {
            return;
        }
        timeFilterType = 1;
        List<TXVideoEditConstants.TXSpeed> list = new ArrayList<>(1);
        TXVideoEditConstants.TXSpeed speed = new TXVideoEditConstants.TXSpeed();
        speed.startTime = startTime;
        speed.endTime = getCutEndTime() - getCutStartTime();
        speed.speedLevel = 1;
        list.add(speed);
        videoEditer.setSpeedList(list);
        needsRegenerate = true;
    }

    @Override
    public void setSpeedEffect(long startTime, long duration) {
        if (duration == 0) {
            setSpeedEffect(startTime);
        } else {
            if (videoEditer == null) {
                return;
            }
            timeFilterType = 1;
            List<TXVideoEditConstants.TXSpeed> list = new ArrayList<>(1);
            TXVideoEditConstants.TXSpeed speed = new TXVideoEditConstants.TXSpeed();
            speed.startTime = startTime;
            speed.endTime = speed.startTime + duration;
            if (speed.endTime >= getCutEndTime() - getCutStartTime()) {
                speed.endTime = getCutEndTime() - getCutStartTime();
            }
            speed.speedLevel = 1;
            list.add(speed);
            videoEditer.setSpeedList(list);
            needsRegenerate = true;
        }
    }

    @Override
    public void cancelSpeedEffect() {
        if (videoEditer == null) {
            return;
        }
        timeFilterType = -1;
        // A null list removes the speed effect; unlike cancelRepeatEffect, playback is not
        // restarted.
        videoEditer.setSpeedList(null);
        needsRegenerate = true;
    }

    @Override
    public void cancelRepeatEffect() {
        if (videoEditer == null) {
            return;
        }
        timeFilterType = -1;
        videoEditer.setRepeatPlay(null);
        restartPlay();
        needsRegenerate = true;
    }

    @Override
    public void setReverseEffect() {
        if (isReverse) {
            return;
        }
        if (videoEditer == null) {
            return;
        }
        timeFilterType = 3;
        isReverse = true;
        videoEditer.setReverse(isReverse);
        restartPlay();
        needsRegenerate = true;
    }

    @Override
    public void cancelReverseEffect() {
        if (!isReverse) {
            return;
        }
        if (videoEditer == null) {
            return;
        }
        timeFilterType = -1;
        isReverse = false;
        videoEditer.setReverse(isReverse);
        restartPlay();
        needsRegenerate = true;
    }

    @Override
    public int getTimeFilterType() {
        return timeFilterType;
    }

    @Override
    public void onThumbnail(ThumbnailManager.Thumbnail thumbnail) {
        if (thumbnail != null) {
            if (thumbnail.index == 0 && thumbnail.bitmap != null && !thumbnail.bitmap.isRecycled()) {
                Bitmap oldBitmap = coverBitmap;
                coverBitmap = Bitmap.createScaledBitmap(thumbnail.bitmap, videoWidth / 2, videoHeight / 2, true);
                coverContainer.setVisibility(View.VISIBLE);
                coverView.setImageBitmap(coverBitmap);
                publishLayout.setVisibility(View.VISIBLE);
                if (oldBitmap != null && !oldBitmap.isRecycled()) {
                    oldBitmap.recycle();
                }
            } else if (coverBitmap == null && thumbnail.bitmap != null && !thumbnail.bitmap.isRecycled())
            {
                coverBitmap = Bitmap.createScaledBitmap(thumbnail.bitmap, videoWidth / 2, videoHeight / 2, true);
                coverContainer.setVisibility(View.VISIBLE);
                coverView.setImageBitmap(coverBitmap);
                publishLayout.setVisibility(View.VISIBLE);
            }
            String workCoverPath = StorageUtils.getDiskWorkCoverPath(getApplicationContext(), recordTime);
            FileUtils.deleteFile(workCoverPath);
        }
    }

    @Override
    public boolean onThumbnailComplete() {

        return true;
    }

    @Override
    public void onPlayResume() {
        resumePlay();
    }

    @Override
    public void onPlayPause() {
        pausePlay();
    }

    @Override
    public void onPlayRestart() {
        // Zeroed before the restart, so fragments reading getPlayTime see the start at once.
        playTime = 0;
        restartPlay();
    }

    @Override
    public long getPlayTime() {
        return playTime;
    }

    @Override
    public long getPlayStartTime() {
        return getCutStartTime();
    }

    @Override
    public long getPlayEndTime() {
        return getCutEndTime();
    }

    @Override
    public int getPlayState() {
        return playState;
    }

    @Override
    public void onPreviewProgressWrapper(final int timeMs) {
        if (timeMs == 0 || (playState != 2 && playState != 1)) {
            return;
        }
        playTime = timeMs;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (motionFragment != null) {
                    motionFragment.onPreviewProgressWrapper(timeMs);
                }
                if (timeFragment != null) {
                    timeFragment.onPreviewProgressWrapper(timeMs);
                }
                if (pasterFragment != null) {
                    pasterFragment.onPreviewProgressWrapper(timeMs);
                }
                if (soundFragment != null) {
                    soundFragment.onPreviewProgressWrapper(timeMs);
                }
            }
        });
    }

    @Override
    public void onPreviewFinishedWrapper() {
        KLog.e("jdoe", "onPreviewFinishedWrapper:" + playTime);
        if (motionFragment != null && motionFragment.isAdded() && !motionFragment.isHidden()) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (playState != 6) {
                        if (isReverse) {
                            playTime = 0;
                        } else {
                            playTime = getCutEndTime() - getCutStartTime();
                        }
                        motionFragment.onPreviewProgressWrapper(playTime);
                        motionFragment.onPreviewFinishedWrapper();
                    }
                }
            });

        } else if (timeFragment != null && timeFragment.isAdded() && !timeFragment.isHidden()) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isReverse) {
                        playTime = 0;
                    } else {
                        playTime = getCutEndTime() - getCutStartTime();
                    }
                    timeFragment.onPreviewProgressWrapper(playTime);
                    restartPlay();
                    TSEditActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            previewAtTime(0, true);
                        }
                    });
                }
            });
        } else {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isReverse) {
                        playTime = 0;
                    } else {
                        playTime = getCutEndTime() - getCutStartTime();
                    }
                    if (motionFragment != null) {
                        motionFragment.onPreviewProgressWrapper(playTime);
                    }
                    if (timeFragment != null) {
                        timeFragment.onPreviewProgressWrapper(playTime);
                    }
                    if (pasterFragment != null) {
                        pasterFragment.onPreviewProgressWrapper(playTime);
                    }
                    if (soundFragment != null) {
                        soundFragment.onPreviewProgressWrapper(playTime);
                    }
                    restartPlay();
                }
            });
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        boolean screenLock = keyguardManager.inKeyguardRestrictedInputMode();
        // 未锁屏时重新初始化预览视图
        if (!screenLock) {
            initPreview();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ImmersiveUtils.setHideVirtualKey(getWindow());
        VideoEditWrapper wrapper = VideoEditWrapper.getInstance();
        wrapper.addTXVideoPreviewListenerWrapper(recordTime, this);
        if (wasInBackground && !keyguardManager.inKeyguardRestrictedInputMode()) {
            initPreview();
            restartPlay();
        }
        MobclickAgent.onResume(this);
        wasInBackground = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopPlay();
        wasInBackground = true;
        VideoEditWrapper wrapper = VideoEditWrapper.getInstance();
        wrapper.removeTXVideoPreviewListenerWrapper(recordTime, this);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterPhoneListener();
    }

    @Override
    public void onStart() {
        super.onStart();
        registerPhoneListener();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putAll(intentExtras);
        outState.putBoolean(DESTROY_TAG_KEY, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_COVER_CODE && resultCode == RESULT_OK) {
            String workCoverPath = StorageUtils.getDiskWorkCoverPath(this.getApplicationContext(), recordTime);
            File coverFile = new File(workCoverPath);
            if (coverFile.exists()) {
                Bitmap oldBitmap = coverBitmap;
                coverBitmap = BitmapFactory.decodeFile(workCoverPath);
                coverView.setImageBitmap(coverBitmap);
                if (oldBitmap != null && !oldBitmap.isRecycled()) {
                    oldBitmap.recycle();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        super.onDestroy();
        if (previewContainer != null) {
            previewContainer.removeAllViews();
        }
    }

    /**
     * 停止播放，开始合成视频与封面
     */
    private void prepareGeneration() {
        // Stopping playback and closing the current fragment first commits any overlay stickers to
        // the editer, so the generated video has them.
        stopPlay();
        hideCurrentFragment();
        toolsView.setVisibility(View.VISIBLE);
        toolsView.setAlpha(1f);
        isVideoGenerated = false;
        publishService.startGenerateVideoAndCover();
        VideoEditWrapper wrapper = VideoEditWrapper.getInstance();
        wrapper.startGenerateVideoAndCover(getApplicationContext(), this.videoType, this.recordTime, cutStartTime, cutEndTime, resolution, coverBitmap);
    }

    /**
     * 将 view 的绘制缓存缩放为 width*height 的 Bitmap，失败时返回 null
     *
     * @param view
     * @param width
     * @param height
     * @return
     */
    public static Bitmap convertViewToBitmap(View view, int width, int height) {
        Bitmap bitmap = null;
        try {
            // The drawing cache must be built before getDrawingCache can return a bitmap to scale.
            view.buildDrawingCache();
            bitmap = Bitmap.createScaledBitmap(view.getDrawingCache(), width, height, true);
            view.destroyDrawingCache();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void onSetMusicPath(String musicId, String musicPath, String musicName, long voiceDurationMs) {
        if (videoEditer == null) {
            return;
        }
        videoEditer.setBGM(null);
        this.musicName = musicName;
        int voiceFlag = videoEditer.setBGM(musicPath);
        boolean useBGM = (voiceFlag == 0 && musicPath != null ? true : false);
        if (useBGM) {
            // An id already present, from the extras or an earlier pick, is not replaced.
            if (TextUtils.isEmpty(addMusicId) && !TextUtils.isEmpty(musicId)) {
                addMusicId = musicId;
            }
            videoEditer.setBGMLoop(true);
            videoEditer.setBGMVolume(0.5f);
            videoEditer.setVideoVolume(0.5f);
            videoEditer.setBGMAtVideoTime(0);
        }
        if (musicFragment != null) {
            ((TSMusicFragment) musicFragment).onSetMusicPathComplete(useBGM);
        }
        needsRegenerate = true;
    }

    @Override
    public void onSetBGMStartTime(long startTime, long endTime) {
        if (videoEditer == null) {
            return;
        }
        videoEditer.setBGMStartTime(startTime, endTime);
        needsRegenerate = true;
    }

    @Override
    public void onSetVideoVolume(float volume) {
        if (videoEditer == null) {
            return;
        }
        videoEditer.setVideoVolume(volume);
        needsRegenerate = true;
    }

    @Override
    public void onSetBGMVolume(float volume) {
        if (videoEditer == null) {
            return;
        }
        videoEditer.setBGMVolume(volume);
        needsRegenerate = true;
    }

    @Override
    public void onDeleteLastMotion() {
        if (videoEditer == null) {
            return;
        }
        videoEditer.deleteLastEffect();
        needsRegenerate = true;
    }

    @Override
    public void onStartMotion(int type) {
        if (videoEditer == null) {
            return;
        }
        videoEditer.startEffect(type, playTime);
        needsRegenerate = true;
    }

    @Override
    public void onEndMotion(int type) {
        if (videoEditer == null) {
            return;
        }
        videoEditer.stopEffect(type, playTime);
        needsRegenerate = true;
    }

    @Override
    public void onSetFilter(Bitmap bmp, String currentFilter) {
        this.filterName = currentFilter;
        if (videoEditer == null) {
            return;
        }
        videoEditer.setFilter(bmp);
        needsRegenerate = true;
    }

    @Override
    public void onDeleteClick() {
        onRemoveOperationView();
    }

    @Override
    public void onEditClick() {
    }

    @Override
    public void onRotateClick() {
    }

    @Override
    public void onStartDrag() {
        fadeOutEditContainer(300);
    }

    @Override
    public void onEndDrag() {
        fadeInEditContainer(300);
    }

    @Override
    public boolean onAddSelectOperationView(PasterInfo tcPasterInfo) {
        pausePlay();
        Bitmap bitmap;
        if (TSPasterOperationView.TYPE_ANIMATED_PASTER.equals(tcPasterInfo.getResourceType())) {
            AnimatedPasterConfig animatedPasterConfig = parsePasterConfig(StorageUtils.getDiskAnimPasterDir(getApplicationContext()) + tcPasterInfo.getName() + File.separator);
            if (animatedPasterConfig == null) {
                return false;
            }
            String keyFrameName = animatedPasterConfig.frameArray.get(0).picture;
            bitmap = BitmapFactory.decodeFile(StorageUtils.getDiskAnimPasterDir(getApplicationContext()) + tcPasterInfo.getName() + File.separator + keyFrameName + ".png");
        } else if (TSPasterOperationView.TYPE_PASTER.equals(tcPasterInfo.getResourceType())) {
            bitmap = BitmapFactory.decodeFile(StorageUtils.getDiskPasterDir(getApplicationContext()) + tcPasterInfo.getName() + File.separator + "image.webp");
        } else {
            return false;
        }
        TSPasterOperationView pasterOperationView = PasterViewFactory.newOperationView(this);
        pasterOperationView.setChildType(tcPasterInfo.getResourceType());
        pasterOperationView.setImageBitamp(bitmap);
        pasterOperationView.setCenterX(pasterContainer.getWidth() / 2);
        pasterOperationView.setCenterY(pasterContainer.getHeight() / 2);
        long startTime = playTime;
        long endTime = playTime + PASTER_DURATION_MS;
        if (endTime > (getCutEndTime() - getCutStartTime())) {
            endTime = (getCutEndTime() - getCutStartTime());
        }
        //避免 startTime == endTime
        if (endTime == startTime) {
            startTime = endTime - PASTER_MIN_DURATION_MS;
        }
        pasterOperationView.setStartTime(startTime, endTime);
        pasterOperationView.setIOperationViewClickListener(this);
        pasterOperationView.setPasterName(tcPasterInfo.getName());
        // Set before adding, so the forced preview below treats the video as seeking rather than
        // playing.
        playState = 6;
        if (pasterContainer.addOperationView(pasterOperationView)) {
            if (currentFragment == pasterFragment && pasterFragment != null) {
                pasterFragment.addOperationView(startTime, endTime);
                pasterFragment.onVideoPause();
            }
            previewAtTime(startTime, true);
            return true;
        }
        return false;
    }

    @Override
    public boolean onRemoveOperationView() {
        int lastPos = pasterContainer.getSelectedViewIndex();
        if (pasterContainer.removeSelectOperationView(lastPos)) {
            if (pasterFragment != null) {
                pasterFragment.removeOperationView(lastPos);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onSelectOperationView(int lastPos, int pos) {
        pausePlay();
        if (pasterContainer.selectOperationView(lastPos, pos)) {
            if (pasterFragment != null) {
                pasterFragment.selectOperationView(lastPos, pos);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onUnSelectOperationView() {
        final int lastPos = pasterContainer.getSelectedViewIndex();
        if (pasterContainer.unSelectOperationView(lastPos)) {
            if (pasterFragment != null) {
                pasterFragment.unSelectOperationView(lastPos);
            }
            return true;
        }
        return false;
    }

    @Override
    public int getSelectedPasterViewIndex() {
        return pasterContainer.getSelectedViewIndex();
    }

    @Override
    public int getOperationViewCount() {
        return pasterContainer.getChildCount();
    }

    @Override
    public void onCommitOperationView() {
        if (pasterContainer.getVisibility() != View.VISIBLE) {
            return;
        }
        List<TXVideoEditConstants.TXAnimatedPaster> animatedPasterList = new ArrayList<>();
        List<TXVideoEditConstants.TXPaster> pasterList = new ArrayList<>();
        TSPasterOperationView pasterOperationView;
        for (int i = 0; i < pasterContainer.getChildCount(); i++) {
            pasterOperationView = (TSPasterOperationView) pasterContainer.getOperationView(i);
            TXVideoEditConstants.TXRect rect = new TXVideoEditConstants.TXRect();
            rect.x = pasterOperationView.getImageX();
            rect.y = pasterOperationView.getImageY();
            rect.width = pasterOperationView.getImageWidth();
            if (TSPasterOperationView.TYPE_ANIMATED_PASTER.equals(pasterOperationView.getChildType())) {
                TXVideoEditConstants.TXAnimatedPaster txAnimatedPaster = new TXVideoEditConstants.TXAnimatedPaster();
                txAnimatedPaster.animatedPasterPathFolder = StorageUtils.getDiskAnimPasterDir(getApplicationContext()) + pasterOperationView.getPasterName() + File.separator;
                txAnimatedPaster.startTime = pasterOperationView.getStartTime();
                txAnimatedPaster.endTime = pasterOperationView.getEndTime();
                txAnimatedPaster.frame = rect;
                txAnimatedPaster.rotation = pasterOperationView.getImageRotate();
                animatedPasterList.add(txAnimatedPaster);
            } else if (TSPasterOperationView.TYPE_PASTER.equals(pasterOperationView.getChildType())) {
                TXVideoEditConstants.TXPaster txPaster = new TXVideoEditConstants.TXPaster();
                txPaster.pasterImage = pasterOperationView.getRotateBitmap();
                txPaster.startTime = pasterOperationView.getStartTime();
                txPaster.endTime = pasterOperationView.getEndTime();
                txPaster.frame = rect;
                pasterList.add(txPaster);
            }
        }
        videoEditer.setAnimatedPasterList(animatedPasterList);
        videoEditer.setPasterList(pasterList);

        videoEditer.refreshOneFrame();

        pasterContainer.setVisibility(View.INVISIBLE);
        needsRegenerate = true;
    }

    @Override
    public void onEditOperationView() {
        if (pasterContainer.getVisibility() != View.VISIBLE) {
            videoEditer.setAnimatedPasterList(null);
            videoEditer.setPasterList(null);
            videoEditer.refreshOneFrame();

            pasterContainer.setVisibility(View.VISIBLE);
            needsRegenerate = true;
        }

    }

    @Override
    public void onEnterOperationEditStatus() {
        toolsView.hideToolsViewAnim(300);
        showPasterLongPressGuide();
    }

    @Override
    public void onExitOperationEditStatus() {
        toolsView.showToolsViewAnim(300);
    }

    /**
     * Does nothing if the container is already gone; both end and cancel leave it at alpha 0 and
     * GONE.
     */
    private void fadeOutEditContainer(long duration) {
        if (editContainer != null && editContainer.getVisibility() != View.GONE) {
            ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(editContainer, "alpha", 1f, 0f);
            hideAnimator.setDuration(duration);
            hideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    editContainer.setAlpha(0f);
                    editContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    editContainer.setAlpha(0f);
                    editContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            hideAnimator.start();
        }
    }

    /**
     * Sets VISIBLE before animating from alpha 0, and both end and cancel leave it fully opaque.
     */
    private void fadeInEditContainer(long duration) {
        if (editContainer != null && editContainer.getVisibility() != View.VISIBLE) {
            editContainer.setVisibility(View.VISIBLE);
            ObjectAnimator showAnimator = ObjectAnimator.ofFloat(editContainer, "alpha", 0f, 1f);
            showAnimator.setDuration(duration);
            showAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    editContainer.setAlpha(1f);
                    editContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    editContainer.setAlpha(1f);
                    editContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            showAnimator.start();
        }
    }

    @Override
    public void onSoundEffectsAdd(SoundEffectsModel tcSoundEffectsModel, int position) {
        pausePlay();
        previewAtTime(playTime);
        if (position == 0) {
            //取消添加音效
            videoEditer.setBGM(null);
            videoEditer.setBGMLoop(false);
            videoEditer.setBGMVolume(0);
            videoEditer.setVideoVolume(1.0f);
            needsRegenerate = true;
            ToastUtils.showMessage(this, getString(R.string.sound_effects_canceled));
            if (currentFragment == soundFragment && soundFragment != null) {
                soundFragment.removeSoundEffectsIndicator();
            }

        } else {
            if (tcSoundEffectsModel == null || TextUtils.isEmpty(tcSoundEffectsModel.getSoundEffectsPath())) {
                return;
            }
            //添加音效
            videoEditer.setBGM(null);
            int voiceFlag = videoEditer.setBGM(tcSoundEffectsModel.getSoundEffectsPath());
            boolean useBGM = (voiceFlag == 0 && tcSoundEffectsModel.getSoundEffectsPath() != null ? true : false);
            if (useBGM) {
                long duration = tcSoundEffectsModel.getSoundEffectsTime();
                long startTime = playTime;
                long endTime = playTime + duration;
                // Clip 10000, playTime 8000 and an effect of 3000 would end at 11000, so the
                // duration becomes 2000.
                if (endTime > (getPlayEndTime() - getPlayStartTime())) {
                    duration = (getPlayEndTime() - getPlayStartTime()) - playTime;
                }
                videoEditer.setBGMLoop(false);
                videoEditer.setBGMVolume(0.5f);
                videoEditer.setVideoVolume(0.5f);
                videoEditer.setBGMStartTime(0, duration);
                videoEditer.setBGMAtVideoTime((startTime * 1000));
                ToastUtils.showMessage(this, tcSoundEffectsModel.getSoundEffectsName());
                if (currentFragment == soundFragment && soundFragment != null) {
                    soundFragment.addSoundEffectsIndicator(startTime, duration);
                }
                needsRegenerate = true;
            }
        }
    }

    @Override
    public void onSoundEffectsAddStartTimeChange(long startTime, long duration) {
        videoEditer.setBGMLoop(false);
        videoEditer.setBGMStartTime(0, duration);
        videoEditer.setBGMAtVideoTime((startTime * 1000));
        needsRegenerate = true;
    }

    private void registerPhoneListener() {
        // Registers only once; the null check stops duplicate listeners from repeated onStart
        // calls.
        if (phoneStateHandler == null) {
            phoneStateHandler = new PhoneStateHandler(this);
            TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(TELEPHONY_SERVICE);
            tm.listen(phoneStateHandler, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    private void unregisterPhoneListener() {
        // The field is cleared after LISTEN_NONE, so the next onStart registers a fresh listener.
        if (phoneStateHandler != null) {
            TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(TELEPHONY_SERVICE);
            tm.listen(phoneStateHandler, PhoneStateListener.LISTEN_NONE);
        }
        phoneStateHandler = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getPointerCount() == 1) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {
    }

    @Override
    public boolean onScroll(MotionEvent paramMotionEvent1,
                            MotionEvent paramMotionEvent2, float paramFloat1,
                            float paramFloat2) {

        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        if (currentFragment != null) {
            if (currentFragment == pasterFragment && onUnSelectOperationView()) {
                return false;
            } else
                hideCurrentFragment();
        }
        if (onUnSelectOperationView()) {
        }
        return false;
    }

    /**
     * Fades a view out over 500 ms and leaves it GONE; views already gone are left alone.
     */
    public void hideToolsViewAnim(final View view) {
        if (view.getVisibility() != View.GONE) {
            ObjectAnimator showAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
            showAnimator.setDuration(500);
            showAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setAlpha(0f);
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    view.setAlpha(0f);
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            showAnimator.start();
        }
    }

    /**
     * Fades a view in over 500 ms from alpha 0; views already visible are left alone.
     */
    public void showToolsViewAnim(final View view) {

        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
            ObjectAnimator showAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
            showAnimator.setDuration(500);
            showAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setAlpha(1f);
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    view.setAlpha(1f);
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            showAnimator.start();
        }
    }

    @Override
    public void onGenerateVideoError(long recordTime) {
        KLog.e("jdoe", "onGenerateVideoError");
        needsRegenerate = true;
        if (isGenerating) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            ToastUtils.showMessage(getApplicationContext(), R.string.ts_save_draft_failed);
            isGenerating = false;
        }
    }

    @Override
    public void onGenerateVideoComplete(long recordTime, String videoPath) {
        KLog.e("jdoe", "onGenerateVideoComplete");
        if (TextUtils.isEmpty(videoPath)) {
            draftPath = StorageUtils.getDiskWorkVideoPath(this, recordTime);
        } else {
            draftPath = videoPath;
        }
        isVideoGenerated = true;
        if (isGenerating) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (AlbumFragment.saveDrafts(getApplicationContext(), this.recordTime, draftPath, false)) {
                ToastUtils.showMessage(getApplicationContext(), R.string.ts_save_draft_success);
                saveLayout.setEnabled(false);
                isDraftSaved = true;
                UmengEvents.umeng(this, aspectRatio, videoWidth, videoHeight, this.recordTime, isCustomMusic, musicName, beautyStyle, UserUtils.replaceBlank(descText.getText().toString()).trim(), filterName, editBundleModel, isSharedFlag, false);
                FirebaseLogger.firebase(this, aspectRatio, videoWidth, videoHeight, this.recordTime, isCustomMusic, musicName, beautyStyle, UserUtils.replaceBlank(descText.getText().toString()).trim(), filterName, editBundleModel, isSharedFlag, false);
            } else {
                ToastUtils.showMessage(getApplicationContext(), R.string.ts_save_draft_failed);
                saveLayout.setEnabled(true);
                isDraftSaved = false;
            }
            isGenerating = false;
        }
    }

    @Override
    public void onGenerateCoverError(long recordTime) {
    }

    @Override
    public void onGenerateCoverComplete(long recordTime, String workCoverPath) {

    }

    @Override
    public void onGenerateOriginCoverComplete(long recordTime, String workOriginCoverPath) {

    }

    @Override
    public void onPublishSuccess(long recordTime) {
    }

    @Override
    public void onPublishing(int recordType, long recordTime, String workVideoPath, String workCoverPath, String desc, float ratio, String musicID, String videoJoinerId, String videoJoinerSourceId, String videoJointerSourcePath) {
    }

    @Override
    public void onPublishFail(long recordTime) {
    }

    @Override
    public void onPublishBegin(long recordTime) {
    }

    @Override
    public void finish() {
        if (fromDraft) {
            Intent intent = new Intent();
            intent.putExtra("isSaved", isDraftSaved);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    /**
     * Holds the activity through a WeakReference so the listener registered with the telephony
     * service does not keep a destroyed activity alive.
     */
    static class PhoneStateHandler extends PhoneStateListener {
        WeakReference<TSEditActivity> activityRef;

        public PhoneStateHandler(TSEditActivity editer) {
            activityRef = new WeakReference<>(editer);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            TSEditActivity activity = activityRef.get();
            if (activity != null) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        if (activity.isPhoneCallActive == true) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.initPreview();
                                    activity.restartPlay();
                                }
                            });
                            // Cleared right away, before the posted rebuild runs, so another idle
                            // event does not schedule a second one.
                            activity.isPhoneCallActive = false;
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                    case TelephonyManager.CALL_STATE_RINGING:
                        // Ringing and an active call both stop playback and mark the call, so the
                        // preview is rebuilt when the call returns to idle.
                        activity.stopPlay();
                        activity.isPhoneCallActive = true;
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
