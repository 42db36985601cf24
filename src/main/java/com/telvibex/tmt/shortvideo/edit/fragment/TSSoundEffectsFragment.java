/*
 * Builds the sound-effects editing panel. On view creation it reads a JSON list of effects from
 * the sound-effects storage folder, resolves each entry's icon, mp3 and duration, and shows them
 * in a horizontal list; tapping an item hands it to `callbacks.onSoundEffectsAdd`. A thumbnail
 * progress strip, driven by a `VideoProgressController`, sits beside the play button. When the
 * host calls `addSoundEffectsIndicator`, one reusable slider is placed on that strip; dragging it
 * previews and reports a new start time. `removeSoundEffectsIndicator` takes the slider off again,
 * and `sliderViewRemoved` keeps the add and remove calls from repeating.
 */
package com.telvibex.tmt.shortvideo.edit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvibex.tmt.shortvideo.bean.SoundEffectsModel;
import com.telvibex.tmt.shortvideo.edit.sound.SoundEffectsAdapter;
import com.telvibex.tmt.shortvideo.edit.sound.view.TSSoundSliderViewContainer;
import com.telvibex.tmt.shortvideo.edit.thumbnail.SliderViewContainer;
import com.telvibex.tmt.shortvideo.edit.thumbnail.ThumbnailManager;
import com.telvibex.tmt.shortvideo.edit.thumbnail.ThumbnailProgressView;
import com.telvibex.tmt.shortvideo.edit.thumbnail.VideoProgressController;
import com.telvibex.tmt.utils.ScreenUtils;
import com.telvibex.tmt.utils.StorageUtils;
import com.telvibex.tmt.utils.VideoUtils;
import com.telvibex.tmt.utils.FileUtils;
import com.bravetra.fine.utils.klog.KLog;
import com.technow.tmt.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TSSoundEffectsFragment extends TSBaseEditFragment implements View.OnClickListener{

    private ImageView playButton;


    private RecyclerView soundEffectsRecyclerView;
    /**
     * Filled by `loadSoundEffects` before `initViews` runs. It is empty when the JSON text is
     * empty.
     */
    private List<SoundEffectsModel> soundEffectsList;
    private SoundEffectsAdapter soundEffectsAdapter;



    /**
     * Created on the first `addSoundEffectsIndicator` call and reused after that.
     */
    private SliderViewContainer soundSliderViewContainer;
    /**
     * Starts true because the container is not yet on the strip. It tracks whether the container
     * is currently attached to `thumbnailController`.
     */
    private boolean sliderViewRemoved = true;

    private static final String soundEffectsListFileName = "soundEffectsList.json";

    @Override
    public float getHeight(Context context) {
        return context.getResources().getDimension(R.dimen.ts_edit_sound_effects_height);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ts_fragment_sound_effects, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before `initViews`. `setupRecyclerView` builds an adapter only for a non-empty
        // list, and `setupProgressView` sets the item listener only when that adapter exists.
        loadSoundEffects();

        initViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadSoundEffects() {
        soundEffectsList = readSoundEffectsList(StorageUtils.getDiskSoundEffectsDir(getContext()), soundEffectsListFileName);
    }

    private List<SoundEffectsModel> readSoundEffectsList(String fileFolder, String fileName) {
        // Plain concatenation, so `fileFolder` must already end with a separator; the icon and mp3
        // paths below rely on this too.
        String filePath = fileFolder + fileName;
        List<SoundEffectsModel> effectsModelList = new ArrayList<>();
        try {
            String jsonString =  FileUtils.getJsonFromFile(filePath);
            // Expected shape is an object whose `"soundEffectsList"` array holds objects with a
            // `"name"`. Null or empty text skips parsing and yields an empty list.
            if (!TextUtils.isEmpty(jsonString)) {
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONArray soundEffectsJsonArray = jsonObject.getJSONArray("soundEffectsList");
                for(int i =0 ; i<soundEffectsJsonArray.length(); i++) {
                    JSONObject thisEffectObj = soundEffectsJsonArray.getJSONObject(i);
                    SoundEffectsModel soundEffectsModel = new SoundEffectsModel();
                    String name = thisEffectObj.getString("name");
                    soundEffectsModel.setSoundEffectsName(name);
                    // Example: folder "/x/sfx/" and name "rain" give "/x/sfx/rain/rain.webp". A
                    // missing icon leaves the icon unset, but the model is still added.
                    String icon = fileFolder+ name + File.separator + name + ".webp";
                    File iconFile = new File(icon);
                    if (iconFile.exists()) {
                        soundEffectsModel.setSoundEffectsIcon(icon);
                    }
                    String effectsPath = fileFolder + name + File.separator + name + ".mp3";
                    File effectsFile = new File(effectsPath);
                    if (effectsFile.exists())  {
                        soundEffectsModel.setSoundEffectsPath(effectsPath);
                        // A failed duration lookup is logged and leaves the time unset, while the
                        // path stays set.
                        try {
                            soundEffectsModel.setSoundEffectsTime(VideoUtils.getDuration(effectsPath));
                        } catch (Exception e) {
                            KLog.e(e);
                        }
                    }
                    effectsModelList.add(soundEffectsModel);
                }
            }

        } catch (JSONException e) {
            KLog.e(e);
        }
        return effectsModelList;
    }

    private void initViews(View rootView) {

        playButton = (ImageView) rootView.findViewById(R.id.btn_edit_play);

        // Play state 1 or 2 shows the pause icon and any other state shows play. Without callbacks
        // the layout's default image stays.
        if (callbacks != null) {
            if (callbacks.getPlayState() == 1 || callbacks.getPlayState() == 2) {
                playButton.setImageResource(R.mipmap.edit_paster_pause);
            } else {
                playButton.setImageResource(R.mipmap.edit_paster_play);
            }
        }


        soundEffectsRecyclerView = (RecyclerView) rootView.findViewById(R.id.sound_effects_recycler_view);
        setupRecyclerView();

        setupProgressView(rootView);
    }

    private void setupRecyclerView() {
        // With no effects, no adapter or layout manager is set and the list stays blank.
        if (soundEffectsList != null && soundEffectsList.size()>0){
            soundEffectsAdapter = new SoundEffectsAdapter(this ,soundEffectsList);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            soundEffectsRecyclerView.setLayoutManager(linearLayoutManager);
            soundEffectsRecyclerView.setAdapter(soundEffectsAdapter);
        }

    }

    private void setupProgressView(View rootView) {

        thumbnailProgressView = (ThumbnailProgressView)rootView.findViewById(R.id.editer_video_progress_view);

        // Example: screen 1080, margin 30, play size 90 give 1080 - 60 - 90 = 930 px. That value
        // is used as both the view width and the controller's display width.
        int paddingHorizontal = getResources().getDimensionPixelSize(R.dimen.ts_edit_preview_play_margin_horizontal);
        int playSize = getResources().getDimensionPixelSize(R.dimen.ts_edit_preview_play_size);

        ThumbnailManager thumbnailManager = ThumbnailManager.getInstance();
        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        thumbnailProgressView.setViewWidth(screenWidth - paddingHorizontal*2 - playSize);
        // 属性设置
        thumbnailProgressView.setThumbnailData(thumbnailManager.getThumbnailCount(), thumbnailManager.getThumbnailWidth(),
                thumbnailManager.getThumbnailHeight());

        thumbnailController = new VideoProgressController(thumbnailManager.getDuration());
        thumbnailController.setVideoProgressView(thumbnailProgressView);
        thumbnailController.setVideoProgressDisplayWidth(screenWidth - paddingHorizontal*2 - playSize);

        if (soundEffectsAdapter != null) {
            soundEffectsAdapter.setOnItemClickListener(soundEffectsItemClickListener);
        }

        thumbnailController.setVideoProgressSeekListener(progressListener);

        playButton.setOnClickListener(this);


        // Restores an earlier playhead. It is posted to the handler so it runs after view setup
        // returns, not during it.
        if (currentTimeMs > 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    thumbnailController.setCurrentTimeMs(currentTimeMs);
                }
            });
        }
    }

    /**
     * Forwards the tapped effect and its list position to the host. It does nothing when callbacks
     * are null.
     */
    SoundEffectsAdapter.OnItemClickListener soundEffectsItemClickListener = new SoundEffectsAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(SoundEffectsModel soundEffectsModel, int position) {
            if (callbacks != null) {
                callbacks.onSoundEffectsAdd(soundEffectsModel, position);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_edit_play:
                if (callbacks != null) {
                    // Uses the same state test as the icon: pauses on state 1 or 2, otherwise
                    // resumes. The icon itself changes later through `onVideoPause` and
                    // `onVideoPlay`.
                    if (callbacks.getPlayState() == 1 || callbacks.getPlayState() == 2) {
                        callbacks.onPlayPause();
                    } else{
                        callbacks.onPlayResume();
                    }
                }
                break;
        }
    }

    @Override
    public void addSoundEffectsIndicator(long startTime, long duration) {
        // Each call overwrites the start, the duration and the drag listener on the same
        // container.
        if (soundSliderViewContainer == null ) {
            soundSliderViewContainer =  new TSSoundSliderViewContainer(getContext());
        }
        soundSliderViewContainer.setStartTimeMs(startTime);
        soundSliderViewContainer.setDuration(duration);
        soundSliderViewContainer.setOnStartTimeChangedListener(new SliderViewContainer.OnStartTimeChangedListener() {
            @Override
            public void onStartTimeMsChanged(long startTimeMS, long duration) {
                if (callbacks != null) {
                    callbacks.previewAtTime(startTimeMS);
                    // `centreTime` is the play window length (end minus start). Example: window
                    // 10000, drag to 8000, duration 3000 gives 11000 > 10000, so `seekToTime` =
                    // 2000 and the effect is clipped to the window end. Otherwise the full
                    // duration is kept.
                    long centreTime = callbacks.getPlayEndTime() - callbacks.getPlayStartTime();
                    long seekToTime = duration;
                    if (centreTime < startTimeMS + duration) {
                        seekToTime = centreTime - startTimeMS;
                    }
                    callbacks.onSoundEffectsAddStartTimeChange(startTimeMS, seekToTime);
                    thumbnailController.setCurrentTimeMs(startTimeMS);
                }
            }
        });
        // Adds the slider only when it is not already attached, so repeated calls just move the
        // existing slider.
        if (sliderViewRemoved) {
            thumbnailController.addSliderView(soundSliderViewContainer);
            sliderViewRemoved = false;
        }
    }

    @Override
    public void removeSoundEffectsIndicator() {
        // Does nothing if the slider was never created or is already removed.
        if (soundSliderViewContainer != null && !sliderViewRemoved) {
            thumbnailController.removeSliderView(soundSliderViewContainer);
            sliderViewRemoved = true;
        }
    }

    @Override
    public void onVideoPause() {
        // Switches to the play icon only when the state is neither 1 nor 2. `playButton` is null
        // until the view is built.
        if (callbacks != null && (callbacks.getPlayState() != 1 && callbacks.getPlayState() != 2)){
            if (playButton != null) {
                playButton.setImageResource(R.mipmap.edit_paster_play);
            }
        }
    }
    @Override
    public void onVideoPlay() {
        // Shows the pause icon only when the state is 1 or 2.
        if (callbacks.getPlayState() == 1 || callbacks.getPlayState() == 2){
            if (playButton != null) {
                playButton.setImageResource(R.mipmap.edit_paster_pause);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // `onAttach` runs before `onCreateView`, so on a first attach `playButton` is still null
        // and this block is skipped.
        if (callbacks != null && playButton != null) {
            if (callbacks.getPlayState() == 1 || callbacks.getPlayState() == 2) {
                playButton.setImageResource(R.mipmap.edit_paster_pause);
            } else {
                playButton.setImageResource(R.mipmap.edit_paster_play);
            }
        }
    }
}
