/*
 * Runs a full-screen camera screen that records video in pauseable parts through TXUGCRecord, with
 * speed, beauty, swipe filters, zoom, torch and background music, and can then pass the clip to
 * TSCutterActivity and, from the cutter's result, to TSEditActivity. Record-button, click and
 * audio-focus events go through startRecording, pauseRecording, resumeRecording and stopRecording,
 * which keep the recording, paused and recordFinished flags in step, while recorder callbacks
 * redraw the controls. With intent type 10 a duet mode plays a source video beside the preview
 * through a TXVideoEditer and, after recording, joins both side by side with a TXVideoJoiner.
 * Preview starts only once camera and microphone permissions are held.
 */
package com.telvibex.tmt.shortvideo;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvibex.tmt.activity.BaseActivity;
import com.telvibex.tmt.http.HttpUtils;
import com.telvibex.tmt.shortvideo.gallery.TCChooseGalleryActivity;
import com.telvibex.tmt.shortvideo.utils.VideoConstants;
import com.telvibex.tmt.shortvideo.view.RecordButton;
import com.telvibex.tmt.shortvideo.view.RoundProgressView;
import com.telvibex.tmt.shortvideo.widget.CountDownTipsTimer;
import com.telvibex.tmt.utils.DialogUtils;
import com.telvibex.tmt.utils.ImmersiveUtils;
import com.telvibex.tmt.utils.ScreenUtils;
import com.telvibex.tmt.utils.StorageUtils;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.ToastUtils2;
import com.telvibex.tmt.utils.VideoUtils;
import com.bravetra.fine.utils.klog.KLog;
import com.technow.tmt.R;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUGCRecord;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;
import com.tencent.ugc.TXVideoJoiner;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Serves as the listener for gestures, clicks, the record button, the countdown, the recorder, the
 * source-video preview and the joiner, so every event lands in this one object and works on the
 * fields below.
 */
public class TXCameraActivity extends BaseActivity implements
  GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, View.OnClickListener, View.OnTouchListener, RecordButton.RecordStateListener, CountDownTipsTimer.CountDownFinishListener, TXRecordCommon.ITXVideoRecordListener, TXVideoEditer.TXVideoPreviewListener, TXVideoJoiner.TXVideoJoinerListener, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

  private static final String TAG = "TXCameraActivity";
  /**
   * Position in filterBitmaps of the filter last applied; onFling moves it with wrap-around and
   * startRecordPreview reapplies it.
   */
  private int filterIndex = 0;
  /**
   * True from a successful start until stop or completion, and it stays true while paused, so
   * "recording && !paused" is the test for actively capturing.
   */
  private boolean recording  = false;
  /**
   * Only meaningful together with recording; pauseRecording sets both to true.
   */
  private boolean paused = false;
  /**
   * Set by stopRecording and onRecordComplete; cleared again when a recording starts or resumes,
   * or when every part has been deleted.
   */
  private boolean recordFinished = false;
  /**
   * Guards startRecordPreview so the camera preview starts once; cleared in onStop and
   * releaseRecorder so a later call can start it again.
   */
  private boolean cameraPreviewing = false;
  /**
   * Passed as config.isFront when the preview starts and flipped by switchCamera; it also decides
   * whether the flash button is enabled.
   */
  private boolean frontCamera = true;
  /**
   * Applied to the recorder at every preview start, so it must be reset whenever the camera or
   * preview changes.
   */
  private boolean torchOn = false;
  /**
   * Created in readIntentParams and set to null by releaseRecorder, which is why most handlers
   * check it for null before use.
   */
  private TXUGCRecord recorder;
  private TXCloudVideoView previewView;
  /**
   * Latest result from onRecordComplete; its coverPath is forwarded to the editor when the cutter
   * returns.
   */
  private TXRecordCommon.TXRecordResult recordResult;
  private GestureDetector gestureDetector;
  private ScaleGestureDetector scaleDetector;
  /**
   * Filled only when FilterBitmapLoadTask finishes, so it is empty at first and callers check its
   * size before indexing.
   */
  private ArrayList<Bitmap> filterBitmaps;
  private FilterBitmapLoadTask filterLoadTask;
  private String recommendTitle;
  /**
   * openEditor sets it to 1 and the cutter result sets it to 2 before the editor opens; onStart
   * restarts duet playback only when it is 0 or nothing has been recorded.
   */
  private int resultState; //0: idle, 1: cutter opened, 2: editor opened
  /**
   * Zoom position kept in the range 0 to 1 across pinch gestures and multiplied by the recorder's
   * maximum zoom in onScale.
   */
  private float zoomScale;
  /**
   * Scale factor seen at the previous onScale call, used to turn the detector's running factor
   * into a per-call change.
   */
  private float lastScaleFactor;

  /*lifecycle start*/
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Full screen and keep-screen-on are set before the layout is inflated so the first frame is
    // drawn without system bars.
    super.onCreate(savedInstanceState);
    Window window = getWindow();
    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // Each time system UI visibility changes, the virtual navigation keys are hidden again so the
    // screen stays immersive.
    window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
      @Override
      public void onSystemUiVisibilityChange(int visibility) {
        ImmersiveUtils.setHideVirtualKey(window);
      }
    });

    setContentView(R.layout.ts_activity_camera);
    // networkType (1 on Wi-Fi, 0 otherwise) indexes the VideoConstants size tables, so it must be
    // set before init reads the intent and computes output sizes.
    if (HttpUtils.isWifiDataEnable(getApplicationContext())) {
      networkType = 1;
    } else {
      networkType = 0;
    }
    // init must run after setContentView because initView looks up views in the inflated layout.
    init();
    Intent intent = getIntent();
    // Kept only to be forwarded to TSEditActivity when a cutter or gallery result opens the
    // editor.
    recommendTitle = intent.getStringExtra("recommendTitle");
  }

  @Override
  protected void onStart() {
    super.onStart();
    ImmersiveUtils.setHideVirtualKey(getWindow());
    // In duet mode the camera preview and the source player restart when no result screen is open
    // or nothing is in progress; playback resumes at the recorded duration capped at the source
    // length, e.g. 4200 ms recorded of a 10000 ms source plays from 4200, while 12000 would play
    // from 10000.
    if (TS_CAMERA_CONFIG_TYPE == 10 && (resultState == 0 || (!paused && !recording && !recordFinished))) {
      hasPermissionAndStartCameraPreview();
      KLog.e("VideoGLRender", "initPlayer");
      initVideoEditer();
      int playFrom = recorder.getPartsManager().getDuration();
      if (playFrom > joinerDuration) {
        playFrom = joinerDuration;
      }
      videoEditer.startPlayFromTime(playFrom, joinerDuration);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Normal mode starts the preview here; startRecordPreview returns early if the preview is
    // already running.
    if (TS_CAMERA_CONFIG_TYPE == 7) {
      hasPermissionAndStartCameraPreview();
    }
    MobclickAgent.onResume(this);
  }

  /**
   * Starts the preview only when both permissions are already held; unlike startPreviewIfPermitted
   * it never asks for them.
   */
  public void hasPermissionAndStartCameraPreview() {
    if (hasRequiredPermissions()) {
      startRecordPreview();
    }
  }

  @Override
  public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    // This callback can report just part of the requested permissions, so preview starts only once
    // the full set is present.
    KLog.i(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.toString());
    if (hasRequiredPermissions()) {
      KLog.i(TAG, "onPermissionsGranted All");
      startPreviewIfPermitted(true);
    }
  }

  @Override
  public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    KLog.i(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.toString());
    // When a permission is still missing, a dialog pointing to the app settings is shown; it is
    // built on first use and reused afterwards.
    if (!hasRequiredPermissions()) {
      // shows the dialog that jumps to the setting page
      if (settingsDialog == null) {
        settingsDialog = new AppSettingsDialog.Builder(this).build();
      }
      settingsDialog.show();
    } else {
      startPreviewIfPermitted(true);
    }
  }

  /**
   * Built on first use in onPermissionsDenied and kept so repeated denials show the same dialog.
   */
  private AppSettingsDialog settingsDialog;

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Hands the raw result to EasyPermissions, which in turn calls onPermissionsGranted or
    // onPermissionsDenied on this activity.
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  @Override
  public void onRationaleAccepted(int requestCode) {
    KLog.i(TAG, "onRationaleAccepted:" + requestCode);
  }

  @Override
  public void onRationaleDenied(int requestCode) {
    KLog.i(TAG, "onRationaleDenied:" + requestCode);
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
    // An active recording is paused rather than stopped, so the parts recorded so far are kept
    // when the screen goes to the background.
    if (recording && !paused) {
      pauseRecording();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // The camera preview is stopped only if it was started, and torchOn is reset so the next
    // startRecordPreview passes false to toggleTorch.
    if (cameraPreviewing) {
      if (recorder != null) {
        recorder.stopCameraPreview();
        cameraPreviewing = false;
      }
      if (torchOn) {
        torchOn = false;
        if (frontCamera) {
          switchLightButton.setEnabled(false);
        } else {
          switchLightButton.setEnabled(true);
        }
        switchLightButton.setActivated(true);
        switchLightButton.setSelected(false);
      }
    }
    // The duet source player is stopped here and restarted by onStart.
    if (TS_CAMERA_CONFIG_TYPE == 10 && videoEditer != null) {
      videoEditer.stopPlay();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cancelling the still-running load means AsyncTask will not call onPostExecute, so the
    // bitmaps are not added after the activity is gone.
    if (filterLoadTask != null && filterLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
      filterLoadTask.cancel(true);
    }
    if (progressView != null) {
      progressView.release();
    }
    if (TS_CAMERA_CONFIG_TYPE == 10 && videoEditer != null) {
      videoEditer.stopPlay();
      videoEditer.release();
      videoEditer = null;
    }
    // Stops a pending countdown so its finish callback cannot start a recording after destroy.
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
    // Recorder teardown comes last, after the players and timers that might still call into it.
    releaseRecorder();
  }

  /**
   * Tears the recorder down in a fixed order: clears the motion template and music, stops the
   * preview, detaches this listener so no more callbacks arrive, deletes every recorded part, then
   * releases it. Setting recorder to null makes later handlers return early, and a second call
   * does nothing.
   */
  private void releaseRecorder() {
    if (recorder != null) {
      recorder.setMotionTmpl("");
      recorder.stopBGM();
      recorder.stopCameraPreview();
      recorder.setVideoRecordListener(null);
      recorder.getPartsManager().deleteAllParts();
      recorder.release();
      recorder = null;
      cameraPreviewing = false;
    }
  }

  @Override
  public boolean init() {
    // readIntentParams must come first: it creates the recorder and reads the type and sizes that
    // initView, setupVideoLayout and initProgressDialog depend on. Preview is not started here;
    // with permissions missing only the request is made, and onStart or onResume starts the
    // preview.
    readIntentParams();
    initGestureDetectors();
    loadFilters();
    initView();
    initProgressDialog();
    startPreviewIfPermitted(false);
    return true;
  }

  /**
   * With a permission missing, the system request is made with a rationale and the answer comes
   * back through onRequestPermissionsResult; with all held, startPreview decides whether the
   * preview starts now.
   */
  private void startPreviewIfPermitted(boolean startPreview) {
    if (!hasRequiredPermissions()) {
      EasyPermissions.requestPermissions(this, getString(R.string.rationale_permission_group), REQUEST_PERMISSIONS, REQUIRED_PERMISSIONS);
    } else {
      if (startPreview) {
        hasPermissionAndStartCameraPreview();
      }
    }
  }

  /**
   * Both the camera and the microphone are needed before the preview and recording can start.
   */
  private final static String[] REQUIRED_PERMISSIONS = new String[]{
    Manifest.permission.CAMERA,
    Manifest.permission.RECORD_AUDIO,
  };

  private boolean hasRequiredPermissions() {
    return EasyPermissions.hasPermissions(this, REQUIRED_PERMISSIONS);
  }

  @Override
  public void onBackPressed() {
    // Back goes through the same path as the back button, so an active recording is paused instead
    // of closing the screen.
    handleExit();
  }

  private static final int NO_VALUE = -1;
  private static final int MODE_ZERO = 0;
  private static final int MODE_ONE = 1;
  private static final int MODE_TWO = 2;

  /**
   * Read from the intent, default true; when false a finished normal recording closes the screen
   * instead of opening the cutter.
   */
  private boolean needEdit;

  private static final int REQUEST_MUSIC = 26;
  /**
   * Passes bgmDuration as the length the picker works with; the chosen track comes back in
   * onActivityResult under REQUEST_MUSIC.
   */
  private void openMusicPicker() {
    Intent intent = new Intent(this, MusicActivity.class);
    Bundle bundle = new Bundle();
    bundle.putLong("duration", bgmDuration);
    bundle.putInt("tab", 3);
    intent.putExtras(bundle);
    startActivityForResult(intent, REQUEST_MUSIC);
  }

  /**
   * The countdown is cancelled first so it cannot start a recording after exit. An active,
   * unpaused recording is only paused; in any other state the recorder and the duet player are
   * released and the activity finishes.
   */
  private void handleExit() {
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
    if (recording && !recordFinished && !paused) {
      if (!paused)
        pauseRecording();
    } else {
      releaseRecorder();

      if (videoEditer != null) {
        videoEditer.stopPlay();
        videoEditer.release();
        videoEditer = null;
      }

      finish();
    }
  }

  /**
   * Manage flashlight
   */
  private void updateFlashButton() {
    // The front camera gets a disabled, unselected flash button; the back camera gets an enabled
    // button whose selected state mirrors torchOn.
    if (frontCamera) {
      // The button is not clickable if it's front camera
      switchLightButton.setEnabled(false);
      switchLightButton.setSelected(false);
    } else {
      switchLightButton.setEnabled(true);
      if (torchOn) {
        switchLightButton.setSelected(true);
      } else {
        switchLightButton.setSelected(false);
      }
    }
  }

  /**
   * The recorder, the button and then the flag are flipped together, so torchOn always reflects
   * the last value sent to the recorder.
   */
  private void toggleTorch() {
    if (torchOn) {
      recorder.toggleTorch(false);
      switchLightButton.setSelected(false);
    } else {
      recorder.toggleTorch(true);
      switchLightButton.setSelected(true);
    }
    torchOn = !torchOn;
  }

  @Override
  public boolean onDown(MotionEvent e) {
    return false;
  }

  @Override
  public void onShowPress(MotionEvent e) {
  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    // A tap on the preview closes the beauty bar if it is showing.
    if (beautyBar.isShown()) {
      fadeOut(beautyBar);
    }
    return false;
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    return false;
  }

  @Override
  public void onLongPress(MotionEvent e) {
  }

  /**
   * Horizontal fling speed, in pixels per second, that must be passed before a swipe changes the
   * filter.
   */
  private final static int FLING_VELOCITY_THRESHOLD = 2000;

  /**
   * A horizontal fling faster than the threshold steps the filter, rightward to the next and
   * leftward to the previous, wrapping at both ends. With five bitmaps, index 4 and a rightward
   * fling gives 0; index 0 and a leftward fling gives 4. Slot 0 holds a null bitmap. The return
   * value is not used by onTouch.
   */
  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

    boolean ret = true;

    // Before the bitmaps load, or after the recorder is released, a fling does nothing.
    if (filterBitmaps == null || filterBitmaps.isEmpty() || recorder == null) {
      return ret;
    }
    // Flings made with more than one finger are ignored so a pinch cannot also change the filter.
    if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
      return ret;
    }
    if (velocityX > FLING_VELOCITY_THRESHOLD) {

      filterIndex++;
      if (filterIndex >= filterBitmaps.size()) {
        filterIndex = 0;

      }
      ret = false;

    } else if (velocityX < -FLING_VELOCITY_THRESHOLD) {

      filterIndex--;
      if (filterIndex < 0) {
        filterIndex = filterBitmaps.size() - 1;

      }
      ret = false;
    } else {
      return ret;
    }

    recorder.setFilter(filterBitmaps.get(filterIndex));

    return ret;
  }

  /**
   * Because this returns false, the detector keeps measuring the factor from the start of the
   * gesture, so subtracting the previous value gives the change since the last call. The change
   * accumulates in zoomScale, clamped to 0..1, and scales the maximum zoom. Example: maximum 10,
   * zoomScale 0.3, factor rising from 1.0 to 1.25 gives 0.55 and zoom round(5.5) = 6.
   */
  @Override
  public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
    if (recorder != null) {
      int ratio = recorder.getMaxZoom();

      // A maximum zoom of 0 leaves nothing to scale, so the gesture is ignored.
      if (ratio == 0) {
        return false;
      }

      float deltaFactor = scaleGestureDetector.getScaleFactor() - lastScaleFactor;
      zoomScale += deltaFactor;
      lastScaleFactor = scaleGestureDetector.getScaleFactor();

      if (zoomScale < 0) {
        zoomScale = 0;
      }
      if (zoomScale > 1) {
        zoomScale = 1;
      }

      int zoom = Math.round(zoomScale * ratio);
      recorder.setZoom(zoom);
    }
    return false;
  }

  @Override
  public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
    // Records the starting factor so the first onScale measures only the movement since the
    // fingers went down; returning true lets the gesture continue.
    lastScaleFactor = scaleGestureDetector.getScaleFactor();
    return true;
  }

  @Override
  public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
  }

  /*on click event*/
  @Override
  public void onClick(View view) {
    // Without a recorder every button is inert, and a click only closes the beauty bar.
    if (recorder == null) {
      if (beautyBar.isShown()) {
        fadeOut(beautyBar);
      }
      return;
    }
    switch (view.getId()) {
      case R.id.txsdk_back: {
        handleExit();
        break;
      }
      case R.id.tx_switch_camera: {
        switchCamera();
        break;
      }
      case R.id.tx_switch_light: {
        toggleTorch();
        break;
      }
      case R.id.tx_music:
        openMusicPicker();
        break;
      case R.id.tx_rate_quarter:
        // The five speed buttons send values 0 to 4 to the recorder and store the same value in
        // recordSpeed, which updateSpeedIndicator and startRecordPreview read.
        recorder.setRecordSpeed(0);
        recordSpeed = 0;
        updateSpeedIndicator();
        break;
      case R.id.tx_rate_half:
        recorder.setRecordSpeed(1);
        recordSpeed = 1;
        updateSpeedIndicator();
        break;
      case R.id.tx_rate_origin:
        recorder.setRecordSpeed(2);
        recordSpeed = 2;
        updateSpeedIndicator();
        break;
      case R.id.tx_rate_double:
        recorder.setRecordSpeed(3);
        recordSpeed = 3;
        updateSpeedIndicator();
        break;
      case R.id.tx_rate_double_power2:
        recorder.setRecordSpeed(4);
        recordSpeed = 4;
        updateSpeedIndicator();
        break;
      // Toggles the beauty bar; the beauty button's activated state still depends only on
      // beautyStyle.
      case R.id.tx_beauty:
        if (beautyBar.isShown()) {
          fadeOut(beautyBar);
        } else {
          fadeIn(beautyBar);
        }
        updateBeautyButton();
        break;
      case R.id.tx_beauty_style_default:
        // Style -1 makes applyBeautyDepth zero every level, and the beauty button is drawn as
        // inactive.
        beautyButton.setActivated(false);
        beautyStyle = -1;
        applyBeautyDepth();
        updateBeautyStyleIndicator();
        beautyStyleMessage = getResources().getString(R.string.tx_beauty_style_default);
        ToastUtils.showMessage(this, beautyStyleMessage);
        break;
      case R.id.tx_beauty_style_smooth:
        beautyButton.setActivated(true);
        beautyStyle = 0;
        applyBeautyDepth();
        beautyStyleMessage = getResources().getString(R.string.tx_beauty_style_self);
        updateBeautyStyleIndicator();
        ToastUtils.showMessage(this, beautyStyleMessage);

        break;
      case R.id.tx_beauty_style_nature:
        beautyButton.setActivated(true);
        beautyStyle = 1;
        applyBeautyDepth();
        beautyStyleMessage = getResources().getString(R.string.tx_beauty_style_nature);
        updateBeautyStyleIndicator();
        ToastUtils.showMessage(this, beautyStyleMessage);

        break;
      case R.id.tx_beauty_style_hazy:
        beautyButton.setActivated(true);
        beautyStyle = 2;
        applyBeautyDepth();
        updateBeautyStyleIndicator();
        beautyStyleMessage = getResources().getString(R.string.tx_beauty_style_scenery);
        ToastUtils.showMessage(this, beautyStyleMessage);

        break;
      case R.id.tx_next_btn:
      case R.id.tx_record_complete:
        // The loading dialog stays up until onRecordComplete dismisses it.
        loadingDialog.show();
        stopRecording();
        break;
      case R.id.tx_delete_part:
        // The first tap selects the last part and a second tap deletes it.
        deleteLastPart2();
        break;
      case R.id.rl_switch_gallery: {
        openGallery();
        break;
      }
      default:
        break;
    }

    // Any click other than the beauty controls closes an open beauty bar; the style buttons close
    // it through updateBeautyStyleIndicator instead.
    if (view.getId() != R.id.tx_beauty && view.getId() != R.id.tx_beauty_style_default
      && view.getId() != R.id.tx_beauty_style_smooth && view.getId() != R.id.tx_beauty_style_nature
      && view.getId() != R.id.tx_beauty_style_hazy && (beautyBar != null && beautyBar.isShown())) {
      fadeOut(beautyBar);
    }
  }

  /**
   * Shortest accepted recording in milliseconds; it is also sent to the recorder and the progress
   * view, and the next button appears only from this length.
   */
  private final static int MIN_RECORD_DURATION = 3000;
  /**
   * Total recorded length in milliseconds, updated from progress callbacks and recomputed from the
   * parts manager after completion or deletion.
   */
  private int recordProgressMs;
  //millisecond
  private int maxDuration = 15000;

  /**
   * Shared 200 ms debounce for record taps, record starts and camera switches, so a quick tap on
   * one cannot be followed at once by another.
   */
  private long lastClickTime;

  /**
   * Starts immediately, without a countdown: not recording starts; paused with no parts starts
   * fresh; paused with parts resumes; actively recording does nothing.
   */
  private void onRecordTap() {
    if (recorder != null) {
      long time = System.currentTimeMillis();
      if (time - lastClickTime >= 200) {
        if (recording) {
          if (paused) {
            if (recorder.getPartsManager().getPartsPathList().size() == 0) {
              startRecording();
            } else {
              resumeRecording();
            }
          }
        } else {
          startRecording();
        }
        lastClickTime = time;
      }
    }
  }

  @Override
  public void onCountDownTipsFinish() {
    if (recorder != null) {
      startRecording();
      recordButton.startBeginAnimation();
    }
  }

  @Override
  public void onRecordStart() {
    if (recorder != null) {
      long time = System.currentTimeMillis();
      if (time - lastClickTime >= 200) {
        if (recording) {
          if (paused) {
            if (recorder.getPartsManager().getPartsPathList().size() == 0) {
              startCountDown();
            } else {
              resumeRecording();
              if (recordButton != null) {
                recordButton.startBeginAnimation();
              }
            }
          }
        } else {
          startCountDown();
        }
        lastClickTime = time;
      }
    }
  }

  /**
   * The timer is created on first use with the tips view; an existing one is cancelled before
   * restarting so only one countdown runs at a time.
   */
  private void startCountDown() {
    if (countDownTimer == null) {
      countDownTimer = new CountDownTipsTimer(countDownTips, this);
    } else {
      countDownTimer.cancel();
    }
    countDownTimer.start();
  }

  @Override
  public void onLongPressRecordStart() {
    onRecordTap();
  }

  @Override
  public void onRecordStop() {
    if (recording && !paused) {
      pauseRecording();
    }
  }

  @Override
  public void onZoom(float percentage) {
  }

  /**
   * Rate
   */
  private ImageView originRateIndicator;
  private ImageView doubleRateIndicator;
  private ImageView doublePower2RateIndicator;
  /**
   * Hides all five indicators, then shows the one matching recordSpeed; a value outside 0 to 4
   * leaves none shown.
   */
  private void updateSpeedIndicator() {
    quarterRateIndicator.setVisibility(View.INVISIBLE);
    halfRateIndicator.setVisibility(View.INVISIBLE);
    originRateIndicator.setVisibility(View.INVISIBLE);
    doubleRateIndicator.setVisibility(View.INVISIBLE);
    doublePower2RateIndicator.setVisibility(View.INVISIBLE);

    if (recordSpeed == 2) {
      originRateIndicator.setVisibility(View.VISIBLE);
    } else if (recordSpeed == 0) {
      quarterRateIndicator.setVisibility(View.VISIBLE);
    } else if (recordSpeed == 1) {
      halfRateIndicator.setVisibility(View.VISIBLE);
    } else if (recordSpeed == 3) {
      doubleRateIndicator.setVisibility(View.VISIBLE);
    } else if (recordSpeed == 4) {
      doublePower2RateIndicator.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Text of the last chosen style, shown as a toast by onClick.
   */
  private String beautyStyleMessage;

  /**
   * Activates only the button matching beautyStyle and then fades the bar out, so picking a style
   * also closes the bar.
   */
  private void updateBeautyStyleIndicator() {
    //hide all
    beautyDefaultStyle.setActivated(false);
    beautySmoothStyle.setActivated(false);
    beautyNatureStyle.setActivated(false);
    beautyHazyStyle.setActivated(false);

    if (beautyStyle == -1) {
      beautyDefaultStyle.setActivated(true);
    } else if (beautyStyle == 0) {
      beautySmoothStyle.setActivated(true);
    } else if (beautyStyle == 1) {
      beautyNatureStyle.setActivated(true);
    } else if (beautyStyle == 2) {
      beautyHazyStyle.setActivated(true);
    }
    fadeOut(beautyBar);
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    // Two or more fingers on the preview go to the scale detector and one finger goes to the
    // gesture detector; the event is always consumed.
    if (view == previewView) {
      if (event.getPointerCount() >= 2) {
        scaleDetector.onTouchEvent(event);
      } else if (event.getPointerCount() == 1) {
        gestureDetector.onTouchEvent(event);
      }
    }
    return true;
  }

  /**
   * Debounced like the record button. An active recording is paused first so the switch does not
   * happen inside a part, and the torch is reset because the front camera has no flash control
   * here.
   */
  private void switchCamera() {
    if (recorder != null) {
      long time = System.currentTimeMillis();
      if (time - lastClickTime >= 200) {
        if (recording && !paused) {
          pauseRecording();
        }
        lastClickTime = time;
        frontCamera = !frontCamera;
        torchOn = false;
        updateFlashButton();
        recorder.switchCamera(frontCamera);
      }
    }
  }

  /**
   * System Callback*/
  @Override
  public void onRecordEvent(int event, Bundle bundle) {

    // Event 1 closes the current segment on the progress view; events 3 and 4 show the
    // camera-denied and microphone-denied messages. Events are ignored once the recorder is
    // released.
    if (recorder == null) {
      return;
    }

    if (event == 1) {
      progressView.clipComplete();
    } else if (event == 3) {
      ToastUtils2.show(this, getString(R.string.permission_camera_dined));
    } else if (event == 4) {
      ToastUtils2.show(this, getString(R.string.permission_mic_dined));
    }
  }

  @Override
  public void onRecordProgress(long milliSecond) {
    if (progressView != null) {
      progressView.setProgress((int)milliSecond);
      recordProgressMs = (int)milliSecond;
      if (TS_CAMERA_CONFIG_TYPE == 7) {
        if (milliSecond >= MIN_RECORD_DURATION) {
          nextButton.setVisibility(View.VISIBLE);
        }
      }
      if (milliSecond > (maxDuration - 1000)) {
        nextButton.setEnabled(false);
      } else {
        nextButton.setEnabled(true);
      }
    }
  }

  @Override
  public void onRecordComplete(TXRecordCommon.TXRecordResult result) {

    // The dialog is dismissed before the null check so it cannot stay up after the recorder has
    // been released.
    if (loadingDialog.isShowing())
      loadingDialog.dismiss();

    if (recorder == null) {
      return;
    }

    recordProgressMs = recorder.getPartsManager().getDuration();
    KLog.v("recorddebug", "maxDuration=" + recordProgressMs);
    // Reaching the limit swaps the record button for the complete and delete buttons; a shorter
    // recording gets the paused layout.
    if (recordProgressMs >= maxDuration) {
      backButton.setVisibility(View.VISIBLE);
      switchCameraButton.setVisibility(View.GONE);
      switchLightButton.setVisibility(View.GONE);
      if (TS_CAMERA_CONFIG_TYPE == 7) {
        chooseRecordView.setVisibility(View.INVISIBLE);
      } else {
        chooseRecordView.setVisibility(View.GONE);
      }
      recordCompleteButton.setVisibility(View.VISIBLE);
      recordButton.setVisibility(View.GONE);
      recordButton.reset();
      deletePartButton.setVisibility(View.VISIBLE);
      nextButton.setVisibility(View.GONE);
    } else {
      showRecordingControls();
    }
    // turn the torch off once recording with the back camera ends
    if (!frontCamera && torchOn) {
      torchOn = false;
      recorder.toggleTorch(torchOn);
      switchLightButton.setSelected(false);
    }
    //stop music
    if (!TextUtils.isEmpty(bgmPath)) {
      recorder.stopBGM();
    }

    // The flags go back to the finished state even when the result below is an error.
    recordResult = result;
    recording = false;
    paused = false;
    recordFinished = true;

    KLog.v("recorddebug", "RecordCode=" + recordResult.retCode + recordResult.descMsg);
    // A negative result code releases the recorder and closes the screen.
    if(recordResult.retCode < 0) {
      releaseRecorder();
      finish();
    } else {

      recordProgressMs = recorder.getPartsManager().getDuration();

      // Duet mode stops the source player, shows join progress and sets joinPending so
      // onPreviewFinished no longer loops the source; the source size is read from the file and
      // passed on to joinDuet.
      if (TS_CAMERA_CONFIG_TYPE == 10) {
        if (videoEditer != null) {
          videoEditer.stopPlay();
        }
        progressDialog5.setMessage("Video Joining...");
        progressDialog5.show();
        joinPending = true;
        VideoUtils.MediaInfoResult mediaInfoResult = VideoUtils.getTSVideoInfo(editerVideoPath, false, false, false);
        joinDuet(recordResult.videoPath, editerVideoPath, outputWidth, outputHeight, mediaInfoResult.width, mediaInfoResult.height);
      } else {
        // Normal mode either opens the cutter with the recorded file or, when no editing is
        // wanted, releases the recorder and finishes.
        joinPending = false;
        if (needEdit) {
          openEditor(7,  recordResult.videoPath);
        } else {
          releaseRecorder();
          finish();
        }
      }
    }
  }

  private static final int REQUEST_EDIT = 28;
  private static final int REQUEST_CUTTER = 29;
  // opens the cutter with the recorded or joined video
  private void openEditor(int configType, String videoPath) {
    // Marks the cutter as open so onStart does not restart duet playback, and clears the duet
    // player's views; initVideoEditer fills them again when recording resumes. Duet passes fixed
    // square sizes and the joined ids; normal mode passes the output size, swapped when
    // renderRotation is non-zero.
    resultState = 1;
    joinerOriginPlayerLayout.removeAllViews();
    Intent intent = new Intent(this, TSCutterActivity.class);
    Bundle bundle = new Bundle();

    bundle.putInt("type", configType);
    bundle.putString("key_video_editer_path", videoPath);
    bundle.putLong("time", recordTimestamp);
    if (configType == 10) {
      bundle.putInt("width", VideoConstants.SQUARE_SIZES_720[networkType]);
      bundle.putInt("height", VideoConstants.SQUARE_SIZES_640[networkType]);
      bundle.putString("video_joined_id", joinedVideoId);
      bundle.putString("video_joined_source_id", joinedSourceId);
      bundle.putString("video_joined_source_path", joinedSourcePath);
    } else {
      if (renderRotation == 0) {
        bundle.putInt("width", outputWidth);
        bundle.putInt("height", outputHeight);
      } else {
        bundle.putInt("width", outputHeight);
        bundle.putInt("height", outputWidth);
      }
    }
    intent.putExtras(bundle);

    startActivityForResult(intent, REQUEST_CUTTER);
  }

  /**
   * Lays the recording on the left and the source on the right, scaled to fit the recording's
   * frame and centred vertically. Example with a 720x1280 recording: a 720x720 source keeps width
   * 720, height 720, y = (1280-720)/2 = 280, canvas 1440x1280; a 360x960 source is narrower, so it
   * gets height 1280 and width 1280*360/960 = 480.
   */
  private void joinDuet(String recordPath, String joinSourcePath, int recordWidth, int recordHeight, int joinSourceWidth, int joinSourceHeight) {
    List<String> pathList = new ArrayList<>();
    pathList.add(recordPath);
    pathList.add(joinSourcePath);

    VideoUtils.releaseMediaExtractors(videoJoiner);
    int retCode = videoJoiner.setVideoPathList(pathList);
    // If the joiner rejects the two paths, a message is shown and the screen closes.
    if (retCode != 0) {
      ToastUtils2.show(this, "Sorry， can't shoot in Duet");
      finish();
    } else {
      // The millisecond timestamp gives each join its own output file; the result arrives in
      // onJoinComplete.
      joinedVideoPath = StorageUtils.getDiskVideoJoinRecordDir(getApplicationContext()) + "video_join" + System.currentTimeMillis() + ".mp4";
      float joinSourceWidthProportion = (float) joinSourceWidth / joinSourceHeight;
      float renderWidthProportion = (float) recordWidth / recordHeight;
      int joinSourceRenderWidth;
      int joinSourceRenderHeight;
      if (joinSourceWidthProportion >= renderWidthProportion) {
        joinSourceRenderWidth = recordWidth;
        joinSourceRenderHeight = (int) (recordWidth * (float) joinSourceHeight / joinSourceWidth);
      } else {
        joinSourceRenderWidth = (int) (recordHeight * (float) joinSourceWidth / joinSourceHeight);
        joinSourceRenderHeight = recordHeight;
      }
      TXVideoEditConstants.TXAbsoluteRect rect1 = new TXVideoEditConstants.TXAbsoluteRect();
      rect1.x = 0;
      rect1.y = 0;
      rect1.width = recordWidth;
      rect1.height = recordHeight;

      TXVideoEditConstants.TXAbsoluteRect rect2 = new TXVideoEditConstants.TXAbsoluteRect();
      // The source rectangle starts where the recording's rectangle ends, so the canvas width is
      // the sum of both widths.
      rect2.x = rect1.x + rect1.width;
      rect2.y = (recordHeight - joinSourceRenderHeight) / 2;
      rect2.width = joinSourceRenderWidth;
      rect2.height = joinSourceRenderHeight;

      List<TXVideoEditConstants.TXAbsoluteRect> rectList = new ArrayList<>();
      rectList.add(rect1);
      rectList.add(rect2);
      videoJoiner.setSplitScreenList(rectList, recordWidth + joinSourceRenderWidth, recordHeight);

      videoJoiner.splitJoinVideo(2, joinedVideoPath);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // A non-blank path or id from the music picker replaces the current choice; the track is
    // loaded at the next start or resume.
    if (requestCode == REQUEST_MUSIC) {
      if (resultCode == Activity.RESULT_OK) {
        if (data != null) {
          Bundle bundle = data.getExtras();
          if (bundle != null) {
            String path = bundle.getString("path");
            String musicID = bundle.getString("video_add_music_id");
            if (!StringUtils.isBlank(path))
              addMusicPath = path;
            if (!StringUtils.isBlank(musicID)) {
              musicId = musicID;
            }
          }
        }
      }
    } else if (requestCode == REQUEST_EDIT) {
      // The editor accepting means the whole flow is done, so the result is passed up and the
      // screen closes; otherwise duet mode restarts the source player from the recorded duration.
      resultState = 0;
      if (resultCode == Activity.RESULT_OK) {
        setResult(Activity.RESULT_OK);
        releaseRecorder();
        finish();
      } else {
        if (TS_CAMERA_CONFIG_TYPE == 10) {
          initVideoEditer();
          int playFrom = recorder.getPartsManager().getDuration();
          if (playFrom > joinerDuration) {
            playFrom = joinerDuration;
          }
          videoEditer.startPlayFromTime(playFrom, joinerDuration);
        }
      }
    } else if (requestCode == REQUEST_CUTTER) {
      Bundle bundle;
      // A cutter result opens the editor when accepted or in normal mode, forwarding the cutter's
      // extras plus this screen's cover, resolution, network, beauty style and music id. Missing
      // data leaves resultState at 0 and stays here.
      if (resultCode == Activity.RESULT_OK || (TS_CAMERA_CONFIG_TYPE != 10)) {
        resultState = 0;
        if ( data == null) {
          resultState = 0;
          return;
        }
        bundle = data.getExtras();
        if (bundle == null) {
          resultState = 0;
          return;
        }
        resultState = 2;
        Bundle joinerBundle = new Bundle();
        joinerBundle.putInt("type", bundle.getInt("type"));
        joinerBundle.putString("video_joined_id", bundle.getString("video_joined_id"));
        joinerBundle.putString("video_joined_source_id", bundle.getString("video_joined_source_id"));
        joinerBundle.putString("video_joined_source_path", bundle.getString("video_joined_source_path"));
        joinerBundle.putString("key_video_editer_path", bundle.getString("key_video_editer_path"));
        joinerBundle.putLong("start", bundle.getLong("start", 0));
        joinerBundle.putLong("end", bundle.getLong("end", 0));
        joinerBundle.putInt("width", bundle.getInt("width", 0));
        joinerBundle.putInt("height", bundle.getInt("height", 0));
        joinerBundle.putLong("time", bundle.getLong("time", 0));
        joinerBundle.putString("coverpath", recordResult.coverPath);
        joinerBundle.putInt("resolution", videoResolution);
        joinerBundle.putInt("network", networkType);
        joinerBundle.putInt("video_beauty_style", beautyStyle);
        joinerBundle.putString("video_add_music_id", musicId);
        if (!TextUtils.isEmpty(recommendTitle)) {
          joinerBundle.putString("recommendTitle", recommendTitle);
        }
        Intent intent = new Intent(this, TSEditActivity.class);
        intent.putExtras(joinerBundle);

        startActivityForResult(intent, REQUEST_EDIT);
      } else {
        // A cancelled duet cut brings the screen back to its recording state and resumes the
        // source at the recorded duration, capped at its length.
        resultState = 0;
        initVideoEditer();
        int playFrom = recorder.getPartsManager().getDuration();
        if (playFrom > joinerDuration) {
          playFrom = joinerDuration;
        }
        videoEditer.startPlayFromTime(playFrom, joinerDuration);
      }
    } else if (requestCode == REQUEST_GALLERY) {
      // A chosen gallery video goes straight to the editor with the gallery's own extras.
      if (resultCode == Activity.RESULT_OK) {
        if (data != null) {
          Bundle bundle = data.getExtras();
          if (bundle != null) {
            Bundle joinerBundle = new Bundle();
            joinerBundle.putInt("type", bundle.getInt("type"));
            joinerBundle.putString("key_video_editer_path", bundle.getString("key_video_editer_path"));
            joinerBundle.putLong("start", bundle.getLong("start", 0));
            joinerBundle.putLong("end", bundle.getLong("end", 0));
            joinerBundle.putInt("width", bundle.getInt("width", 0));
            joinerBundle.putInt("height", bundle.getInt("height", 0));
            joinerBundle.putLong("time", bundle.getLong("time", 0));
            joinerBundle.putInt("resolution", bundle.getInt("resolution", 0));
            joinerBundle.putInt("network", bundle.getInt("network", 0));
            if (!TextUtils.isEmpty(recommendTitle)) {
              joinerBundle.putString("recommendTitle", recommendTitle);
            }

            Intent intent = new Intent(this, TSEditActivity.class);
            intent.putExtras(joinerBundle);

            startActivityForResult(intent, REQUEST_EDIT);
          }
        }
      }
    } else if (requestCode == 16061) {
      // On return with this request code, preview starts if both permissions are now held;
      // otherwise the screen closes.
      if (hasRequiredPermissions()) {
        startPreviewIfPermitted(true);
      } else {
        finish();
      }
    }
  }

  /**
   * Reading video parameter
   */
  private int aspectRatio = 0;
  /**
   * Read from the intent with a default from the size table chosen by networkType, and sent to the
   * recorder as the config resolution.
   */
  private int videoResolution;
  private int beautyStyle = 0;
  private int beautyLevel;
  private int whitenessLevel;
  private int ruddyLevel;
  /**
   * Value 0 to 4 set by the speed buttons and applied to the recorder before each preview start.
   */
  private int recordSpeed;
  private int videoBitrate;
  private int videoFps;
  private int videoGop;
  /**
   * Music id from the intent or picker, forwarded to the editor.
   */
  private String musicId;
  /**
   * Starts equal to maxDuration and is replaced by the length setBGM returns once music is loaded.
   */
  private int bgmDuration;
  /**
   * Path of the track last loaded into the recorder; resumeRecording compares it with addMusicPath
   * to choose between resuming and loading anew.
   */
  private String bgmPath;
  /**
   * Track chosen through the intent or the picker; loaded at the next start or resume.
   */
  private String addMusicPath;
  /**
   * 1 on Wi-Fi, 0 otherwise; used as the index into every VideoConstants size table.
   */
  private int networkType = 0;
  /**
   * Screen mode from the intent "type", default 7; 10 selects the duet mode with the source player
   * and joiner.
   */
  private int TS_CAMERA_CONFIG_TYPE;
  /**
   * homeOrientation and renderRotation are set in initView and applied when the preview starts.
   */
  private int homeOrientation = -1;
  private int renderRotation = -1;
  private String joinedVideoPath;
  private String joinedVideoId;
  private String joinedSourceId;
  private String joinedSourcePath;
  /**
   * True while a duet join runs, so the looping of the source player stops.
   */
  private boolean joinPending = false;
  private String editerVideoPath;
  /**
   * Source video length in milliseconds; in duet mode it also becomes the recording limit.
   */
  private int joinerDuration;
  /**
   * Set after a successful join and cleared when a part is deleted; while set, a duet start
   * request only stops the recorder.
   */
  private boolean joinReady;
  /**
   * Duet mode takes the source's sample rate from the intent, defaulting to 48000.
   */
  private int audioSampleRate = 48000;

  /**
   * The recorder is created and given this listener first, because applyBeautyDepth below calls
   * into it. Intent extras then fill in speed, aspect, type, encoding and music defaults, and
   * updateVideoResolution turns aspect and network into output sizes.
   */
  private void readIntentParams() {
    recorder = TXUGCRecord.getInstance(getApplicationContext());
    recorder.setVideoRecordListener(this);

    //read params from intent
    Intent intent = getIntent();
    recordSpeed = intent.getIntExtra("VIDEO_RECORD_SPEED", 2);
    int aspectRatio = intent.getIntExtra("VIDEO_ASPECT_RATIO", 0);
    needEdit = intent.getBooleanExtra("RECORD_CONFIG_NEED_EDITER", true);
    TS_CAMERA_CONFIG_TYPE = intent.getIntExtra("type", 7);
    this.aspectRatio = aspectRatio;
    beautyStyle = 0;
    videoResolution = intent.getIntExtra("RECORD_CONFIG_RESOLUTION", VideoConstants.ASPECT_PAIRS[networkType]);
    videoBitrate = intent.getIntExtra("RECORD_CONFIG_BITE_RATE", 1800);
    videoFps = intent.getIntExtra("RECORD_CONFIG_FPS", 20);
    videoGop = intent.getIntExtra("RECORD_CONFIG_GOP", 3);
    bgmDuration = maxDuration;
    musicId = intent.getStringExtra("video_add_music_id");
    addMusicPath = intent.getStringExtra("video_add_music_path");

    joinedSourceId = intent.getStringExtra("video_joined_source_id");
    joinedSourcePath = intent.getStringExtra("video_joined_source_path");
    addMusicPath = intent.getStringExtra("video_add_music_path");

    applyBeautyDepth();
    updateVideoResolution();
    filterIndex = 0;
  }

  /**
   * button animation
   */
  private View titleBar;
  /**
   * Speed, music and gallery choices shown before recording; hidden or made invisible once a
   * recording starts.
   */
  private LinearLayout chooseRecordView;
  private LinearLayout beautyBar;
  private ImageView beautyButton;
  private LinearLayout speedBar;
  private TextView beautyDefaultStyle;
  private TextView beautySmoothStyle;
  private TextView beautyNatureStyle;
  private TextView beautyHazyStyle;
  private ImageView quarterRateIndicator;
  private ImageView halfRateIndicator;

  /**
   * Shows the view first so the alpha animation is visible, and fixes alpha at 1 when it ends.
   */
  private void fadeIn(final View targetView) {
    fadeIn(targetView, 350);
  }

  private void fadeIn(final View targetView, long durationMillis) {
    targetView.setVisibility(View.VISIBLE);
    ObjectAnimator fadeIn = ObjectAnimator.ofFloat(targetView, "alpha", 0, 1);
    fadeIn.setDuration(durationMillis);
    fadeIn.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animator) {
      }

      @Override
      public void onAnimationEnd(Animator animator) {
        targetView.setAlpha(1);
      }

      @Override
      public void onAnimationCancel(Animator animator) {
      }

      @Override
      public void onAnimationRepeat(Animator animator) {
      }
    });
    fadeIn.start();
  }

  private void fadeOut(final View targetView) {
    fadeOut(targetView, 350);
  }

  /**
   * Animates alpha from 1 to 0 and then makes the view invisible, so it keeps its place in the
   * layout.
   */
  private void fadeOut(final View targetView, long durationMillis) {
    targetView.setVisibility(View.VISIBLE);
    ObjectAnimator fadeOut = ObjectAnimator.ofFloat(targetView, "alpha", 1, 0);
    fadeOut.setDuration(durationMillis);
    fadeOut.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animator) {
      }

      @Override
      public void onAnimationEnd(Animator animator) {
        targetView.setVisibility(View.INVISIBLE);
      }

      @Override
      public void onAnimationCancel(Animator animator) {
      }

      @Override
      public void onAnimationRepeat(Animator animator) {
      }
    });
    fadeOut.start();
  }

  /**
   * Applying video parameter
   */
  private void applyBeautyDepth() {
    // Each style maps to fixed beauty, whiteness and ruddy levels, e.g. style 1 sends (1, 0, 6,
    // 4). Style -1, or any other value, zeroes every level and sends style 0.
    if (beautyStyle == 0) {
      beautyLevel = 5;
      whitenessLevel = 3;
      ruddyLevel = 2;
    } else if (beautyStyle == 1) {
      beautyLevel = 0;
      whitenessLevel = 6;
      ruddyLevel = 4;
    } else if (beautyStyle == 2) {
      beautyLevel = 0;
      whitenessLevel = 0;
      ruddyLevel = 2;
    } else {
      beautyLevel = 0;
      whitenessLevel = 0;
      ruddyLevel = 0;
      recorder.setBeautyDepth(0, beautyLevel, whitenessLevel, ruddyLevel);
      return;
    }

    recorder.setBeautyDepth(beautyStyle, beautyLevel, whitenessLevel, ruddyLevel);
  }

  /**
   * Drawn as active for any style except -1.
   */
  private void updateBeautyButton() {
    if (beautyStyle == -1) {
      beautyButton.setActivated(false);
    } else {
      beautyButton.setActivated(true);
    }
  }

  /**
   * Aspect 1 and aspect 0 each pick a width and height from their own size tables at networkType;
   * any other value leaves both at 0.
   */
  private void updateVideoResolution() {
    int outputWidth = 0;
    int outputHeight = 0;
    if (aspectRatio == 1) {
      outputWidth = VideoConstants.PORTRAIT_SIZES_ALT[networkType];
      outputHeight = VideoConstants.PORTRAIT_LARGE_SIZES[networkType];
    } else if (aspectRatio == 0) {
      outputWidth = VideoConstants.PORTRAIT_SIZES[networkType];
      outputHeight = VideoConstants.LANDSCAPE_SIZES[networkType];
    }
    this.outputWidth = outputWidth;
    this.outputHeight = outputHeight;
  }

  /**
   * View Initial*/
  @Override
  public boolean initView() {
    // Looks up and wires every control, then draws the initial speed, beauty and flash states;
    // setupVideoLayout runs last because it resizes views found here and may replace previewView
    // with the duet preview.
    loadingDialog = DialogUtils.createLoadingDialog(this);
    ImmersiveUtils.setHideVirtualKey(loadingDialog.getWindow());
    //preview view
    previewView = (TXCloudVideoView) findViewById(R.id.tx_preview);
    //enable hardware decoding
    previewView.enableHardwareDecode(true);
    previewView.setOnTouchListener(this);

    joinerContainer = (LinearLayout) findViewById(R.id.joiner_container);
    joinerPreview = (TXCloudVideoView) findViewById(R.id.tx_joiner_preview);
    joinerOriginPlayerLayout = (FrameLayout) findViewById(R.id.tx_joiner_origin_player_layout);

    //record container
    recordContainer = findViewById(R.id.tx_record_container);
    //switch camera button
    switchCameraButton = (ImageView) findViewById(R.id.tx_switch_camera);
    switchCameraButton.setOnClickListener(this);
    switchLightButton = (ImageView) findViewById(R.id.tx_switch_light);
    switchLightButton.setOnClickListener(this);
    backButton = (ImageView) findViewById(R.id.txsdk_back);
    backButton.setOnClickListener(this);
    //supported rate types
    speedBar = (LinearLayout) findViewById(R.id.tx_rate_bar);
    rateQuarterView = (TextView) findViewById(R.id.tx_rate_quarter);
    rateQuarterView.setOnClickListener(this);
    rateHalfView = (TextView) findViewById(R.id.tx_rate_half);
    rateHalfView.setOnClickListener(this);
    rateOriginView = (TextView) findViewById(R.id.tx_rate_origin);
    rateOriginView.setOnClickListener(this);
    rateDoubleView = (TextView) findViewById(R.id.tx_rate_double);
    rateDoubleView.setOnClickListener(this);
    rateDoublePower2View = (TextView) findViewById(R.id.tx_rate_double_power2);
    rateDoublePower2View.setOnClickListener(this);
    quarterRateIndicator = (ImageView) findViewById(R.id.tx_rate_quarter_indicator);
    halfRateIndicator = (ImageView) findViewById(R.id.tx_rate_half_indicator);
    originRateIndicator = (ImageView) findViewById(R.id.tx_rate_origin_indicator);
    doubleRateIndicator = (ImageView) findViewById(R.id.tx_rate_double_indicator);
    doublePower2RateIndicator = (ImageView) findViewById(R.id.tx_rate_double_power2_indicator);
    updateSpeedIndicator();

    //beauty control
    beautyButton = (ImageView) findViewById(R.id.tx_beauty);
    beautyButton.setOnClickListener(this);
    updateBeautyButton();
    beautyBar = (LinearLayout) findViewById(R.id.tx_beauty_bar);
    beautyDefaultStyle = (TextView) findViewById(R.id.tx_beauty_style_default);
    beautyDefaultStyle.setOnClickListener(this);
    beautySmoothStyle = (TextView) findViewById(R.id.tx_beauty_style_smooth);
    beautySmoothStyle.setOnClickListener(this);
    beautyNatureStyle = (TextView) findViewById(R.id.tx_beauty_style_nature);
    beautyNatureStyle.setOnClickListener(this);
    beautyHazyStyle = (TextView) findViewById(R.id.tx_beauty_style_hazy);
    beautyHazyStyle.setOnClickListener(this);
    updateBeautyStyleIndicator();

    progressView = (RoundProgressView) findViewById(R.id.tx_record_progress_view);
    progressView.setMinDuration(MIN_RECORD_DURATION);
    musicButton = (ImageView) findViewById(R.id.tx_music);
    musicButton.setOnClickListener(this);

    galleryContainer = (RelativeLayout) findViewById(R.id.rl_switch_gallery);
    galleryContainer.setOnClickListener(this);

    recordButton = (RecordButton) findViewById(R.id.record_button);
    recordButton.setOnRecordStateChangedListener(this);
    countDownTips = (TextView) findViewById(R.id.count_down_tips);

    //complete the recording
    recordCompleteButton = (ImageView) findViewById(R.id.tx_record_complete);
    recordCompleteButton.setOnClickListener(this);
    //Go to next
    nextButton = (ImageView) findViewById(R.id.tx_next_btn);
    nextButton.setVisibility(View.GONE);
    nextButton.setOnClickListener(this);
    deletePartButton = (ImageView) findViewById(R.id.tx_delete_part);
    deletePartButton.setOnClickListener(this);

    recordBottomBlank = findViewById(R.id.record_bottom_fill_blank);
    normalBottomBlank = findViewById(R.id.normal_bottom_fill_blank);

    // These two values are sent to the recorder by startRecordPreview.
    homeOrientation = 1;
    renderRotation = 0;

    chooseRecordView = (LinearLayout) findViewById(R.id.choose_record);

    updateFlashButton();
    setupVideoLayout();
    return true;
  }


  private int outputWidth;
  private int outputHeight;
  /**
   * Start time of the current recording; it names the video and cover files and is passed to the
   * cutter.
   */
  private long recordTimestamp = -1;
  private int screenWidth;
  private int screenHeight;
  private RelativeLayout recordLayout;
  private RelativeLayout galleryContainer;
  private ImageView deletePartButton;
  private ImageView recordCompleteButton;
  private ImageView switchCameraButton;
  private ImageView switchLightButton;
  private TextView rateQuarterView;
  private TextView rateHalfView;
  private TextView rateOriginView;
  private TextView rateDoubleView;
  private TextView rateDoublePower2View;
  private ImageView musicButton;
  private RoundProgressView progressView;
  private RecordButton recordButton;
  private CountDownTipsTimer countDownTimer;
  private TextView countDownTips;
  private View recordContainer;
  private TXCloudVideoView joinerPreview;
  private FrameLayout joinerOriginPlayerLayout;
  private LinearLayout joinerContainer;
  private ImageView backButton;
  private ImageView nextButton;
  private View recordBottomBlank;
  private View normalBottomBlank;

  private Dialog loadingDialog;

  /**
   * Duet mode gives the preview half the screen width and sets the preview and source heights from
   * the output ratio with integer arithmetic: screen 1080 and output 720x1280 give width 540 and
   * height 1280*540/720 = 960. Normal mode uses the full width, giving 1920. The duet branch also
   * reads the source details and creates the source player and joiner.
   */
  private void setupVideoLayout() {
    screenWidth = ScreenUtils.getScreenWidth(this);
      screenHeight = ScreenUtils.getScreenRealHeight(this);
    int surfaceViewWidth = screenWidth;
    ViewGroup.LayoutParams surfaceViewLayout;
    if (TS_CAMERA_CONFIG_TYPE == 10) {
      surfaceViewWidth = screenWidth / 2;
      speedBar.setVisibility(View.GONE);
      chooseRecordView.setVisibility(View.GONE);
      musicButton.setVisibility(View.GONE);

      joinerContainer.setVisibility(View.VISIBLE);
      previewView = joinerPreview;
      surfaceViewLayout = (LinearLayout.LayoutParams) previewView.getLayoutParams();
      surfaceViewLayout.height = (int) (outputHeight * surfaceViewWidth / outputWidth);
      LinearLayout.LayoutParams joinerPreivewLayout = (LinearLayout.LayoutParams) joinerOriginPlayerLayout.getLayoutParams();
      joinerPreivewLayout.height = (int) (outputHeight * surfaceViewWidth / outputWidth);
      editerVideoPath = getIntent().getStringExtra("key_video_editer_path");
      joinerDuration = (int) getIntent().getLongExtra("duration", 0);
      joinedVideoId = getIntent().getStringExtra("video_joined_id");
      int joinedFps = getIntent().getIntExtra("record_config_fps", 20);
      audioSampleRate = getIntent().getIntExtra("audio_sample_rate", 48000);
      initVideoEditer();
      maxDuration = joinerDuration;
      videoFps = joinedFps;
      videoJoiner = new TXVideoJoiner(this);
      videoJoiner.setVideoJoinerListener(this);
    } else {
      chooseRecordView.setVisibility(View.VISIBLE);
      speedBar.setVisibility(View.VISIBLE);
      joinerContainer.setVisibility(View.GONE);
      musicButton.setVisibility(View.VISIBLE);
      surfaceViewLayout = (RelativeLayout.LayoutParams) previewView.getLayoutParams();
      surfaceViewLayout.height = (int) (outputHeight * surfaceViewWidth / outputWidth);
    }
    // Screens narrower than 0.5667 width per unit of height force aspect 0; 1080x1920 gives 0.5625
    // and 1080x2340 gives 0.4615, so both take this branch. Wider screens push the header bar down
    // by the height left over after the video.
    float screenProportion = (float) screenWidth / screenHeight;
    if (screenProportion < 0.56666666f) {
      aspectRatio = 0;
      updateVideoResolution();

      if (TS_CAMERA_CONFIG_TYPE == 7) {
        recordBottomBlank.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recordBottomBlank.getLayoutParams();
        // The bottom filler's height is 2.8 times the space left below the preview.
        layoutParams.height = (int) ((screenHeight - surfaceViewLayout.height) * 2.8);
      }
    } else {
      int videoWidth = VideoConstants.LANDSCAPE_SIZES[networkType] * screenWidth / VideoConstants.PORTRAIT_SIZES[networkType];
      int marginHeight = screenHeight - videoWidth;
      if (marginHeight < 0) {
        marginHeight = 0;
      }
      titleBar = findViewById(R.id.ic_headerbar);
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
      layoutParams.topMargin = marginHeight;
    }
    if (TS_CAMERA_CONFIG_TYPE == 7 && screenProportion >= 0.56666666f) {
      normalBottomBlank.setVisibility(View.VISIBLE);
    }
    // Runs last because duet mode may have replaced maxDuration with the source length.
    progressView.setMaxDuration(maxDuration);
  }

  private static final int FILTER_RATIO = 0;
  private static final int FILTER_FENNEN = 1;
  private static final int FILTER_HUAIJIU = 2;

  /**
   * Decodes the filter bitmaps off the main thread and appends them to filterBitmaps back on it.
   */
  private class FilterBitmapLoadTask extends AsyncTask<Void, Integer, Bitmap[]> {

    @Override
    protected Bitmap[] doInBackground(Void... voids) {
      return loadFilterBitmaps(voids);
    }

    @Override
    protected void onPostExecute(Bitmap[] bitmaps) {
      onFilterBitmapsLoaded(bitmaps);
    }

    /**
     * Returns five slots: slot 0 is null and the other four are decoded from mipmap resources, so
     * the list order matches filterIndex.
     */
    protected Bitmap[] loadFilterBitmaps(Void... voids) {

      Bitmap[] bitmaps = new Bitmap[5];
      bitmaps[FILTER_RATIO] = null;
      bitmaps[FILTER_FENNEN] = loadBitmap(R.mipmap.filter_fennen);
      bitmaps[FILTER_HUAIJIU] = loadBitmap(R.mipmap.filter_huaijiu);
      bitmaps[3] = loadBitmap(R.mipmap.filter_landiao);
      bitmaps[4] = loadBitmap(R.mipmap.filter_langman);

      return bitmaps;
    }

    /**
     * Runs on the main thread after loading, so adding to filterBitmaps does not race the touch
     * handlers that read it.
     */
    protected void onFilterBitmapsLoaded(Bitmap[] bitmaps) {
      filterBitmaps.addAll(Arrays.asList(bitmaps));
      super.onPostExecute(bitmaps);
    }
  }

  /**
   * Initializing Video Editer
   */
  private TXVideoEditer videoEditer;
  /**
   * The editor is created once and reused, but every call re-points it at the source path and
   * re-initialises its preview into joinerOriginPlayerLayout, which openEditor empties.
   */
  private void initVideoEditer() {
    if(videoEditer == null) {
      videoEditer = new TXVideoEditer(this);
    }

    videoEditer.setVideoPath(editerVideoPath);
    videoEditer.setTXVideoPreviewListener(this);

    VideoUtils.releaseMediaExtractors(videoEditer);
    TXVideoEditConstants.TXPreviewParam param = new TXVideoEditConstants.TXPreviewParam();
    param.videoView = joinerOriginPlayerLayout;
    param.renderMode = 2;
    videoEditer.initWithPreview(param);
  }

  private void initGestureDetectors() {
    // This activity listens to both detectors; onTouch decides which one receives each event.
    gestureDetector = new GestureDetector(this, this);
    scaleDetector = new ScaleGestureDetector(this, this);
  }

  private void loadFilters() {
    // The list exists before the task runs, so readers see an empty list rather than null until
    // loading ends.
    filterBitmaps = new ArrayList<>();
    filterLoadTask = new FilterBitmapLoadTask();
    filterLoadTask.execute();
  }

  private Bitmap loadBitmap(int resBmpId) {
    Bitmap bmp = BitmapFactory.decodeResource(getResources(), resBmpId);
    return bmp;
  }

  /**
   * Joiner Callback*/

  private ProgressDialog progressDialog5;
  /**
   * Request code passed to EasyPermissions when asking for the camera and microphone.
   */
  private static final int REQUEST_PERMISSIONS = 29;
  /**
   * Only duet mode needs it; it cannot be dismissed by the user so a running join stays visible
   * until onJoinComplete.
   */
  private void initProgressDialog() {
    if (TS_CAMERA_CONFIG_TYPE == 10 && progressDialog5 == null) {
      progressDialog5 = new ProgressDialog(this);
      progressDialog5.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      progressDialog5.setCancelable(false);
      progressDialog5.setCanceledOnTouchOutside(false);
    }
  }

  @Override
  public void onJoinProgress(final float progress) {
    // The dialog update is posted to the UI thread; progress is a fraction, so 0.374 shows 37%.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        final int joinPgs = (int)(progress * 100);
        progressDialog5.setMessage("Video joining..." + joinPgs + "%");
      }
    });
  }

  @Override
  public void onJoinComplete(TXVideoEditConstants.TXJoinerResult result) {
    progressDialog5.dismiss();
    if (result.retCode == 0) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {

          joinReady = true;
          openEditor(10,  joinedVideoPath);
        }
      });
    } else {
      ToastUtils2.show(this, "Video join failed");
      finish();
    }
  }

  @Override
  public void onPreviewProgress(int i) {

  }

  /**
   * Loops the source video each time it ends, unless a join is pending.
   */
  @Override
  public void onPreviewFinished() {
    restartJoinerPlayback();
  }

  /**
   * Plays the whole source from the start, stopping first so the restart takes effect.
   */
  private void restartJoinerPlayback() {
    if (!joinPending && videoEditer != null) {
      videoEditer.stopPlay();
      videoEditer.startPlayFromTime(0, joinerDuration);
    }
  }

  private TXVideoJoiner videoJoiner;

  /**
   * Logic of delete last part
   *
  * */
  private boolean lastPartSelected = false;
  /**
   * Works only when not actively recording. With no parts left it restores the pre-recording
   * layout (duet mode keeps speed, choice and music hidden and loops the source again); otherwise
   * it recomputes the duration and shows next only in normal mode from 3000 ms.
   */
  private void deleteLastPart2() {
    if (!recording || paused) {
      if (!lastPartSelected) {
        progressView.selectLast();
        deletePartButton.setActivated(true);
        lastPartSelected = true;
      } else {
        progressView.deleteLast();
        deletePartButton.setActivated(false);
        joinReady = false;
        recorder.getPartsManager().deleteLastPart();
        lastPartSelected = false;

        recordCompleteButton.setVisibility(View.GONE);
        recordButton.setVisibility(View.VISIBLE);
        recordButton.reset();

        if (recorder.getPartsManager().getPartsPathList().size() == 0) {
          paused = false;
          recordFinished = false;
          recording = false;
          recordProgressMs = 0;
          backButton.setVisibility(View.VISIBLE);
          switchLightButton.setVisibility(View.VISIBLE);
          switchCameraButton.setVisibility(View.VISIBLE);
          switchLightButton.setVisibility(View.VISIBLE);
          deletePartButton.setVisibility(View.GONE);
          nextButton.setVisibility(View.GONE);
          beautyButton.setVisibility(View.VISIBLE);

          if (TS_CAMERA_CONFIG_TYPE == 10) {
            speedBar.setVisibility(View.GONE);
            chooseRecordView.setVisibility(View.GONE);
            musicButton.setVisibility(View.GONE);

            joinPending = false;
            restartJoinerPlayback();
          } else {
            speedBar.setVisibility(View.VISIBLE);
            chooseRecordView.setVisibility(View.VISIBLE);
            musicButton.setVisibility(View.VISIBLE);
          }
        } else {
          recordProgressMs = recorder.getPartsManager().getDuration();
          if (recordProgressMs >= MIN_RECORD_DURATION && TS_CAMERA_CONFIG_TYPE != 10) {
            nextButton.setVisibility(View.VISIBLE);
          } else {
            nextButton.setVisibility(View.GONE);
          }
        }
      }
    }
  }

  /**
   * Paused layout: back, camera, light and delete are shown while the speed bar stays hidden; in
   * type 7 next appears only once 3000 ms are recorded.
   */
  private void showRecordingControls() {
    backButton.setVisibility(View.VISIBLE);
    switchCameraButton.setVisibility(View.VISIBLE);
    switchLightButton.setVisibility(View.VISIBLE);
    speedBar.setVisibility(View.GONE);
    deletePartButton.setVisibility(View.VISIBLE);

    if (TS_CAMERA_CONFIG_TYPE == 7) {
      if (recordProgressMs < MIN_RECORD_DURATION) {
        nextButton.setVisibility(View.GONE);
      } else {
        nextButton.setVisibility(View.VISIBLE);
      }
    }

    if (recordButton != null) {
      recordButton.reset();
    }
  }

  /**
   * Hides nearly every control while capturing and clears the part selection, so a single later
   * delete tap cannot remove a part chosen before recording continued.
   */
  private void hideRecordingControls() {
    lastPartSelected = false;
    backButton.setVisibility(View.GONE);
    deletePartButton.setVisibility(View.GONE);
    if (TS_CAMERA_CONFIG_TYPE == 7) {
      chooseRecordView.setVisibility(View.INVISIBLE);
    } else {
      chooseRecordView.setVisibility(View.GONE);
    }
    recordCompleteButton.setVisibility(View.GONE);
    musicButton.setVisibility(View.GONE);
    beautyButton.setVisibility(View.GONE);
    speedBar.setVisibility(View.GONE);
    if (beautyBar.isShown()) {
      beautyBar.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * camera preview control
   */
  private void startRecordPreview() {
    // Returns if the recorder is gone or already previewing. The stored torch, filter, speed,
    // encoding settings, aspect and beauty are all applied so a restarted preview matches the last
    // state; speed is set before preview starts and aspect and beauty after it.
    if (recorder == null || cameraPreviewing) {
      return;
    }

    cameraPreviewing = true;
    recorder.setHomeOrientation(homeOrientation);
    recorder.setRenderRotation(renderRotation);
    // initiate the flashlight state
    recorder.toggleTorch(torchOn);

    // apply the current filter
    if (filterBitmaps != null && filterBitmaps.size() > 0)
      recorder.setFilter(filterBitmaps.get(filterIndex));

    TXRecordCommon.TXUGCCustomConfig config = new TXRecordCommon.TXUGCCustomConfig();
    config.videoResolution = videoResolution;
    config.minDuration = MIN_RECORD_DURATION;
    config.maxDuration = maxDuration;
    config.videoBitrate = videoBitrate;
    config.videoGop = videoGop;
    config.videoFps = videoFps;
    config.isFront = frontCamera;
    // Duet records muted at the source's sample rate with needEdit off; normal mode records sound
    // and needs editing.
    if (TS_CAMERA_CONFIG_TYPE == 10) {
      config.audioSampleRate = audioSampleRate;
      config.needEdit = false;
      recorder.setVideoRenderMode(1);
      recorder.setMute(true);

    } else {
      config.needEdit = true;
      recorder.setMute(false);
    }
    recorder.setRecordSpeed(recordSpeed);
    recorder.startCameraCustomPreview(config, previewView);
    recorder.setAspectRatio(aspectRatio);
    recorder.setBeautyDepth(beautyStyle, beautyLevel, whitenessLevel, ruddyLevel);
  }

  /**
   * Record start/Resume/Pause/Stop
   *
   */
  private void startRecording() {
    // In duet mode after a finished join, a start request only stops the recorder.
    if (TS_CAMERA_CONFIG_TYPE == 10 && joinReady)  {
      recorder.stopRecord();
    } else {
      // Video and cover paths are both built from the same timestamp, which openEditor later
      // passes on as the record time.
      recordTimestamp = System.currentTimeMillis();
      String videoPath = StorageUtils.getDiskRecordVideoPath(getApplicationContext(), recordTimestamp);
      String coverPath = StorageUtils.getDiskRecordCoverPath(getApplicationContext(), recordTimestamp);

      // recording needs an sd card with enough free space
      if (StorageUtils.isExistSdcard(this) && StorageUtils.getSDFreeSize() >= 20000000L) {
        int result = recorder.startRecord(videoPath, coverPath);

        // Each known error code shows its matching message; other non-zero codes show nothing.
        if (result != 0) {
          if (result == -4) {
            ToastUtils2.show(getApplicationContext(), getString(R.string.start_record_err_not_init_tip));
          } else if (result == -1) {
            ToastUtils2.show(getApplicationContext(), getString(R.string.start_record_err_is_in_running_tip));
          } else if (result == -2) {
            ToastUtils2.show(getApplicationContext(), getString(R.string.start_record_err_video_path_is_empty_tip));
          } else if (result == -3) {
            ToastUtils2.show(getApplicationContext(), getString(R.string.start_record_err_video_api_is_lower_than_18_tip));
          } else if (result == -5) {
            ToastUtils2.show(getApplicationContext(), getString(R.string.err_licence));
          }
        } else {
          // Music plays only in normal mode, starting at 0; setBGM's return replaces bgmDuration.
          if (TS_CAMERA_CONFIG_TYPE != 10 && !TextUtils.isEmpty(addMusicPath)) {
            bgmDuration = recorder.setBGM(addMusicPath);
            recorder.playBGMFromTime(0, bgmDuration);
            bgmPath = addMusicPath;
          }
          hideRecordingControls();
          recordProgressMs = 0;
          recording = true;
          paused = false;
          recordFinished = false;

          requestAudioFocus();

          // The duet source restarts from 0 so it lines up with the new recording.
          if (TS_CAMERA_CONFIG_TYPE == 10 && videoEditer != null) {
            videoEditer.stopPlay();
            videoEditer.startPlayFromTime(0, joinerDuration);
          }
        }
      } else {
        ToastUtils2.show(this, getString(R.string.toast_no_free_memory));
      }
    }
  }


  /**
   * Audio focus management
   */
  private AudioManager.OnAudioFocusChangeListener audioFocusListener;
  private AudioManager audioManager;

  /**
   * Flags change at once; the recorder reports the file later through onRecordComplete.
   */
  private void stopRecording() {
    if (recorder != null) {
      recorder.stopBGM();
      recorder.stopRecord();
    }
    recording = false;
    paused = false;
    recordFinished = true;
    abandonAudioFocus();

    if (TS_CAMERA_CONFIG_TYPE == 10 && videoEditer != null) {
      videoEditer.stopPlay();
    }
  }

  /**
   * The same track resumes where it paused; a newly chosen track is loaded and starts from 0. Duet
   * resumes the source at the recorded duration, capped at its length.
   */
  private void resumeRecording() {
    if (recorder != null) {

      int result = recorder.resumeRecord();
      if (result != 0) {
        if (result == -4) {
          ToastUtils2.show(getApplicationContext(), getString(R.string.start_record_err_not_init_tip));
        } else if (result == -1) {
          ToastUtils2.show(getApplicationContext(), getString(R.string.start_record_err_is_in_running_tip));
        }
      } else {
        if (!TextUtils.isEmpty(addMusicPath)) {
          if (bgmPath != null && addMusicPath.equals(bgmPath)) {
            recorder.resumeBGM();
          } else {
            recorder.setBGM(addMusicPath);
            recorder.playBGMFromTime(0, bgmDuration);
            bgmPath = addMusicPath;
          }
        }
        paused = false;
        recordFinished = false;
        recording = true;

        requestAudioFocus();

        hideRecordingControls();

        if (TS_CAMERA_CONFIG_TYPE == 10 && videoEditer != null) {
          int playFrom = recorder.getPartsManager().getDuration();
          if (playFrom > joinerDuration) {
            playFrom = joinerDuration;
          }
          videoEditer.startPlayFromTime(playFrom, joinerDuration);
        }
      }
    }
  }

  /**
   * Controls return first, then flags, music and recorder pause together, focus is released and
   * the duet source pauses so it stays in step with the parts.
   */
  private void pauseRecording() {
    if (recorder != null) {
      showRecordingControls();
      recording = true;
      paused = true;
      recordFinished = false;
      if (!TextUtils.isEmpty(bgmPath)) {
        recorder.pauseBGM();
      }
      recorder.pauseRecord();
      abandonAudioFocus();

      if (TS_CAMERA_CONFIG_TYPE == 10 && videoEditer != null) {
        videoEditer.pausePlay();
      }
    }
  }

  /**
   * The manager and listener are created on first use and the same listener is reused, so
   * abandonAudioFocus releases the same request; failures are only logged.
   */
  private void requestAudioFocus() {
    if (audioManager == null) {
      audioManager = (AudioManager) getApplicationContext()
        .getSystemService(Context.AUDIO_SERVICE);
    }

    if (audioFocusListener == null) {
      audioFocusListener = new AudioFocusChangeListener();
    }

    try {
      audioManager.requestAudioFocus(audioFocusListener,
        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Every focus change except a gain pauses recording; errors are logged.
   */
  private class AudioFocusChangeListener implements
    AudioManager.OnAudioFocusChangeListener {
    @Override
    public void onAudioFocusChange(int focusChange) {
      try {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
          pauseRecording();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
          pauseRecording();
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
        } else {
          pauseRecording();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Does nothing until focus has been requested once.
   */
  private void abandonAudioFocus() {
    try {
      if (audioManager != null && audioFocusListener != null)
        audioManager.abandonAudioFocus(audioFocusListener);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The chosen video comes back under REQUEST_GALLERY and is forwarded to the editor.
   */
  private void openGallery() {
    Intent intent = new Intent(this, TCChooseGalleryActivity.class);
    startActivityForResult(intent, REQUEST_GALLERY);
  }

  private static final int REQUEST_GALLERY = 27;
}
