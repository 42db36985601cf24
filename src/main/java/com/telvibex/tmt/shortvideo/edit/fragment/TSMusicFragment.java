/*
 * Lets the user pick background music for the edited clip, set the music's volume and the original
 * sound's volume, or remove the music. The picker is MusicActivity, opened for a result on its
 * online or local tab, and it is given the length of the play range. A result passes to the
 * activity through onSetMusicPath only when its id, path and title are all present. The activity
 * then reports back through onSetMusicPathComplete, which enables or resets the two volume bars.
 */
package com.telvibex.tmt.shortvideo.edit.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvibex.tmt.shortvideo.MusicActivity;
import com.technow.tmt.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class TSMusicFragment extends TSBaseEditFragment implements View.OnClickListener{
    /**
     * Request code that onActivityResult checks to recognize the picker's result.
     */
    private static final int REQUEST_MUSIC = 26;
    private DiscreteSeekBar volumeSeekBar;
    private DiscreteSeekBar bgmSeekBar;
    private static final int BGM_VOLUME_DEFAULT = 50;
    private static final int TAB_ONLINE = 0;
    /**
     * Tab index passed to MusicActivity: 0 opens the online tab and 2 opens the local tab.
     */
    private static final int TAB_LOCAL = 2;
    private static final String KEY_TAB = "tab";
    private static final String KEY_DURATION = "duration";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ts_fragment_music, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // The picker opens on the online tab as soon as the view exists; without callbacks it does
        // not open.
        openMusicPicker(TAB_ONLINE);//打开背景音乐选择页
    }

    private void bindViews(View view) {
        volumeSeekBar = (DiscreteSeekBar) view.findViewById(R.id.ts_video_volume_seek);
        // Video volume starts at full; the music bar stays disabled until a track is applied (see
        // onSetMusicPathComplete).
        volumeSeekBar.setProgress(100);//设置视频音量为100  可调音量
        volumeSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                if (callbacks != null) {
                    // Sends the progress as a fraction of the bar's max: a value of 50 on a bar
                    // with max 100 sends 0.5.
                    callbacks.onSetVideoVolume(value/(float)volumeSeekBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });
        bgmSeekBar = (DiscreteSeekBar) view.findViewById(R.id.ts_bgm_volume_seek);
        bgmSeekBar.setEnabled(false);
        bgmSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                if (callbacks != null) {//可调音乐
                    callbacks.onSetBGMVolume(value/(float)bgmSeekBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });

        View localBgm = view.findViewById(R.id.ts_sdk_music_local);
        localBgm.setOnClickListener(this);
        View onlineBgm = view.findViewById(R.id.ts_sdk_music_online);
        onlineBgm.setOnClickListener(this);
        View withoutBgm = view.findViewById(R.id.ts_sdk_music_no);
        withoutBgm.setOnClickListener(this);
    }

    @Override
    public float getHeight(Context mContext){
        return mContext.getResources().getDimension(R.dimen.ts_edit_music_height);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ts_sdk_music_local:
                openMusicPicker(TAB_LOCAL);
                break;
            case R.id.ts_sdk_music_no:
                if (callbacks != null) {
                    // A null id, path and title with a duration of 0 ask the activity to remove
                    // the background music.
                    callbacks.onSetMusicPath(null, null, null, 0L);//传空路径，不添加背景音乐
                }
                break;
            case R.id.ts_sdk_music_online:
                openMusicPicker(TAB_ONLINE);  //0
                break;
            default:
                break;
        }
    }

    /**
     * On success, enables the music bar and sets both bars to 50 so music and video sound are
     * even. On failure, restores the no-music state: music at 0 and disabled, video at 100.
     */
    public void onSetMusicPathComplete(boolean success){
        if (success){//设置背景音乐是否成功
            bgmSeekBar.setEnabled(true);
            bgmSeekBar.setProgress(BGM_VOLUME_DEFAULT);
            volumeSeekBar.setProgress(BGM_VOLUME_DEFAULT);
        }else{
            bgmSeekBar.setProgress(0);
            bgmSeekBar.setEnabled(false);
            volumeSeekBar.setProgress(100);//设置视频音量为100
        }
    }

    private void openMusicPicker(int defaultIndex){
        if (callbacks != null){
            Bundle bundle = new Bundle();
            // Passes the length of the play range: a start of 3000 and an end of 18000 give 15000.
            bundle.putLong(KEY_DURATION, callbacks.getPlayEndTime() - callbacks.getPlayStartTime());
            bundle.putInt(KEY_TAB, defaultIndex);  //0
            openActivity(MusicActivity.class, bundle,REQUEST_MUSIC);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {//选择的背景音和音效
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any result for this request that carries data is handled;
        // a null Intent is ignored.
        if (requestCode == REQUEST_MUSIC && data != null){//有数据且请求码是26
            Bundle bundle = data.getExtras();
            if (bundle != null){
                String path = bundle.getString("path");//选择音乐的地址
                String title = bundle.getString("music_name");//标题
                String addMusicId = bundle.getString("video_add_music_id");//id
                // The duration is read as an int and widened to long.
                long duration = bundle.getInt("duration");//时长
                if (callbacks != null){
                    // Id, path and title must all be non-empty; otherwise the result is dropped
                    // and the current music stays.
                    if (!TextUtils.isEmpty(addMusicId) && !TextUtils.isEmpty(path) && !TextUtils.isEmpty(title)){//id, 路径，标题不能为空
                            callbacks.onSetMusicPath(addMusicId, path, title,duration);
                    }
                }

            }

        }
    }
}
