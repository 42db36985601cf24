/*
 * Lets the user paint timed motion effects onto the clip by holding one of four effect buttons,
 * and shows each effect as a colored span on a progress bar under the thumbnails. A press starts
 * playback through the activity callbacks and opens a mark on the ColorfulProgress. A release, a
 * cancel or the end of the preview pauses playback and closes the mark. The touching and
 * pressedType fields carry the press state between onTouch and onPreviewFinishedWrapper. The
 * delete button removes the newest mark, seeks back to the time stored in it, and is enabled only
 * while marks remain.
 */
package com.telvibex.tmt.shortvideo.edit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.telvibex.tmt.shortvideo.edit.thumbnail.ColorfulProgress;
import com.telvibex.tmt.shortvideo.edit.thumbnail.ThumbnailManager;
import com.telvibex.tmt.shortvideo.edit.thumbnail.ThumbnailProgressView;
import com.telvibex.tmt.shortvideo.edit.thumbnail.VideoProgressController;
import com.telvibex.tmt.utils.ScreenUtils;
import com.technow.tmt.R;

public class TSMotionFragment extends TSBaseEditFragment implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "TCMotionFragment";
    /**
     * The four effect buttons; onTouch maps them to mark types: soul 0, split 1, black 2, wave 3.
     */
    private View soulView;
    private View splitView;
    private View waveView;
    private View blackView;
    /**
     * True from an effect button's ACTION_DOWN until its ACTION_UP or ACTION_CANCEL or the end of
     * the preview.
     */
    private boolean touching;
    private RelativeLayout deleteButton;
    private View timeFilterView;
    /**
     * Mark type of the button now held, or -1 when none; onPreviewFinishedWrapper reads it to
     * close the open mark.
     */
    private int pressedType = -1;
    /**
     * Color cache indexed by mark type, where -1 means not loaded yet; startMotion and endMotion
     * read the same slot, so a mark starts and ends with the same color.
     */
    private int[] motionColors = { -1, -1, -1, -1 };//素材颜色

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ts_fragment_motion, container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // The colored progress bar is created in code rather than inflated, so its visibility is
        // switched here to follow the fragment's.
        if (colorfulProgress != null) {//显示或隐藏有颜色的进度条
            colorfulProgress.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    private void bindViews(View view) {
        soulView = view.findViewById(R.id.motion_iv_soul);
        splitView = view.findViewById(R.id.motion_iv_split);
        waveView = view.findViewById(R.id.motion_iv_wave);
        blackView = view.findViewById(R.id.motion_iv_black);
        // The tab switch uses a click, but the effect buttons use touch listeners, because a mark
        // lasts from press to release.
        timeFilterView = view.findViewById(R.id.ts_tab_timefilter);
        timeFilterView.setOnClickListener(this);
        deleteButton = (RelativeLayout) view.findViewById(R.id.motion_rl_delete);

        setupProgress(view);
    }

    private void setupProgress(View view) {
        thumbnailProgressView = (ThumbnailProgressView) view.findViewById(R.id.editer_video_progress_view);//缩略图列表
        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        thumbnailProgressView.setViewWidth(screenWidth);
        ThumbnailManager thumbnailHelper = ThumbnailManager.getInstance();
        thumbnailProgressView.setThumbnailData(thumbnailHelper.getThumbnailCount(), thumbnailHelper.getThumbnailWidth(), thumbnailHelper.getThumbnailHeight());
        // The controller spans the whole clip duration held by ThumbnailManager, the same source
        // as the thumbnail count and size above.
        thumbnailController = new VideoProgressController(thumbnailHelper.getDuration());
        thumbnailController.setVideoProgressView(thumbnailProgressView);//设置进度条view， 同一个中便显示缩略图列表
        thumbnailController.setVideoProgressSeekListener(progressListener);
        thumbnailController.setVideoProgressDisplayWidth(screenWidth);

        // Created after the controller is set up, and its width comes from
        // getThumbnailPicListDisplayWidth, so it matches the thumbnail list.
        colorfulProgress = new ColorfulProgress(getContext());//颜色进度条
        colorfulProgress.setWidthHeight(thumbnailController.getThumbnailPicListDisplayWidth(), getResources().getDimensionPixelSize(R.dimen.ts_edit_preview_progress_view_height));
        thumbnailController.addColorfulProgress(colorfulProgress);

        soulView.setOnTouchListener(this);//4个素材的点击监听
        splitView.setOnTouchListener(this);
        waveView.setOnTouchListener(this);
        blackView.setOnTouchListener(this);
        deleteButton.setOnClickListener(this);//回删

        // Restores an earlier playhead position; it is posted so it runs on a later turn of the
        // handler's loop, after this setup returns; 0 leaves the bar at the start.
        if (currentTimeMs > 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    thumbnailController.setCurrentTimeMs(currentTimeMs);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.motion_rl_delete://回删
                deleteLastMotion();
                break;
            case R.id.ts_tab_timefilter:
                if (callbacks != null) {
                    callbacks.onChangeToTimeFilterFragment();
                }
                break;
        }
    }

    /**
     * Removes the newest mark, seeks the progress bar and the preview to the time stored in that
     * mark, then notifies the activity; with no callbacks nothing is removed, but the button state
     * is still refreshed below.
     */
    private void deleteLastMotion() {
        if (callbacks != null) {
            ColorfulProgress.MarkInfo markInfo = colorfulProgress.deleteLastMark();
            if (markInfo != null) {
                thumbnailController.setCurrentTimeMs(markInfo.timeMs);
                callbacks.previewAtTime(markInfo.timeMs);
                callbacks.onDeleteLastMotion();
            }
        }
        // Example: deleting the only mark leaves a count of 0, so the button is disabled.
        if (colorfulProgress.getMarkListSize() > 0) {
            showDeleteBtn();
        } else {
            hideDeleteBtn();
        }
    }

    /**
     * Only ever enables the button; with no marks it leaves the button as it is.
     */
    public void showDeleteBtn() {
        if (colorfulProgress.getMarkListSize() > 0) {//如果有素材则展示回删按钮
            deleteButton.setEnabled(true);
        }
    }

    /**
     * Only ever disables the button, and only when no marks remain, so calling it while marks
     * exist does nothing.
     */
    public void hideDeleteBtn() {
        if (colorfulProgress.getMarkListSize() == 0) {//没有素材隐藏回删
            deleteButton.setEnabled(false);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        // Refuses a press on a second effect while one is held; returning false for ACTION_DOWN
        // means Android sends no later events of that gesture to this view, so only one mark is
        // open at a time.
        if (touching && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {//已经触摸了且再次按下时，忽略
            return false;
        }
        int markStyle = -1;

        // Each branch returns true for every event on its button, so it also receives that
        // button's ACTION_UP or ACTION_CANCEL; state is set on down and cleared on up or cancel.
        if (v.getId() == R.id.motion_iv_soul) {//按下灵魂出窍
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                pressedType = 0;
                markStyle = 0;
                startMotion(markStyle);
                touching = true;
            }
            if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                markStyle = 0;
                pressedType = -1;
                endMotion(markStyle);
                touching = false;
            }
            return true;
        }
        if (v.getId() == R.id.motion_iv_split) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                markStyle = 1;
                pressedType = 1;
                startMotion(markStyle);
                touching = true;
            }
            if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                markStyle = 1;
                pressedType = -1;
                endMotion(markStyle);
                touching = false;
            }
            return true;
        }
        if (v.getId() == R.id.motion_iv_wave) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // Wave uses type 3 and black uses type 2, even though the wave button is handled
                // first.
                markStyle = 3;
                pressedType = 3;
                startMotion(markStyle);
                touching = true;
            }
            if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                markStyle = 3;
                pressedType = -1;
                endMotion(markStyle);
                touching = false;
            }
            return true;
        }
        if (v.getId() == R.id.motion_iv_black) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                markStyle = 2;
                pressedType = 2;
                startMotion(markStyle);
                touching = true;
            }
            if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                markStyle = 2;
                pressedType = -1;
                endMotion(markStyle);
                touching = false;
            }
            return true;
        }

        // Any view other than the four effect buttons is left unhandled.
        return false;
    }

    /**
     * Starts playback and opens a colored mark. The guard compares playTime with the length of the
     * play range: for start 1000 and end 6000 the length is 5000, so a playTime of 5000 returns
     * before any mark opens, although onTouch still sets touching. Without callbacks, the mark
     * opens with no playback.
     */
    private void startMotion(int type) {
        if (callbacks != null) {//开始预览且播放，通知activity
            long playTime = callbacks.getPlayTime();
            long playEndTime = callbacks.getPlayEndTime();
            long playStartTime = callbacks.getPlayStartTime();
            if (playTime >= playEndTime - playStartTime) {
                return;
            }
            callbacks.playVideo(true);
            callbacks.onStartMotion(type);
        }

        // Types 0 and 1 use color1 and color2, but type 2 uses color4 and type 3 uses color3;
        // endMotion repeats this mapping so each mark closes with its opening color.
        switch (type) {
            case 0://灵魂
                if(motionColors[type] == -1) {//灵魂的颜色
                    motionColors[type] = getResources().getColor(R.color.ts_edit_motion_color1);
                }
                colorfulProgress.startMark(motionColors[type]);
                break;
            case 1://分割
                if(motionColors[type] == -1) {
                    motionColors[type] = getResources().getColor(R.color.ts_edit_motion_color2);
                }
                colorfulProgress.startMark(motionColors[type]);
                break;
            case 2://黑
                if(motionColors[type] == -1) {
                    motionColors[type] = getResources().getColor(R.color.ts_edit_motion_color4);
                }
                colorfulProgress.startMark(motionColors[type]);
                break;
            case 3://波动
                if(motionColors[type] == -1) {
                    motionColors[type] = getResources().getColor(R.color.ts_edit_motion_color3);
                }
                colorfulProgress.startMark(motionColors[type]);
                break;
            default:
                break;
        }
    }

    /**
     * Type -1 means no effect is held, so it only pauses. Otherwise it pauses and closes the mark
     * with that type's color. onEndMotion runs and the delete button is enabled only when endMark
     * returns true. Without callbacks nothing happens and the mark stays open.
     */
    private void endMotion(int type) {
        if (type == -1) {
            if (callbacks != null) {
                callbacks.onPlayPause();
            }
        } else {
            if (callbacks != null) {
                callbacks.onPlayPause();
                boolean canDelete = false;
                switch (type) {
                    case 0:
                        if(motionColors[type] == -1) {
                            motionColors[type] = getResources().getColor(R.color.ts_edit_motion_color1);
                        }
                        canDelete = colorfulProgress.endMark(motionColors[type]);
                        break;
                    case 1:
                        if(motionColors[type] == -1) {
                            motionColors[type] = getResources().getColor(R.color.ts_edit_motion_color2);
                        }
                        canDelete = colorfulProgress.endMark(motionColors[type]);
                        break;
                    case 2:
                        if(motionColors[type] == -1) {
                            motionColors[type] = getResources().getColor(R.color.ts_edit_motion_color4);
                        }
                        canDelete = colorfulProgress.endMark(motionColors[type]);
                        break;
                    case 3:
                        if(motionColors[type] == -1) {
                            motionColors[type] = getResources().getColor(R.color.ts_edit_motion_color3);
                        }
                        canDelete = colorfulProgress.endMark(motionColors[type]);
                        break;
                    default:
                        break;
                }
                if (canDelete) {
                    callbacks.onEndMotion(type);
                    showDeleteBtn();
                }
            }
        }
    }

    @Override
    public float getHeight(Context context) {
        return context.getResources()
                .getDimension(R.dimen.ts_edit_motion_height);
    }

    @Override
    public void onVideoPause() {

    }

    @Override
    public void onVideoPlay() {

    }

    /**
     * If the preview ends while a button is held, closes that mark using pressedType and clears
     * the press state; otherwise it only pauses playback.
     */
    @Override
    public void onPreviewFinishedWrapper() {
        if (touching) {
            endMotion(pressedType);
            pressedType = -1;
            touching = false;
        } else {
            if (callbacks != null) {
                callbacks.onPlayPause();
            }
        }
    }
}
