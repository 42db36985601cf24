/*
 * Builds the time-effect panel with four mutually exclusive options (none, speed, repeat,
 * reverse), each a selectable layout. A tap reads the active type from callbacks, ignores the
 * option that is already active, and otherwise cancels the current effect before applying the new
 * one. Speed and repeat each get a slider on the thumbnail progress strip, created on first use.
 * The repeat slider is a fixed 2000 ms window; the speed slider spans from its start to the
 * video's end. Dragging either slider re-applies its effect, previews at the new start and moves
 * the playhead. The highlight is kept locally, while the applied effect type is read back from
 * callbacks.
 */
package com.telvibex.tmt.shortvideo.edit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.telvibex.tmt.shortvideo.edit.motiontimefilter.view.TSSpeedSliderViewContainer;
import com.telvibex.tmt.shortvideo.edit.thumbnail.ColorfulProgress;
import com.telvibex.tmt.shortvideo.edit.thumbnail.SliderViewContainer;
import com.telvibex.tmt.shortvideo.edit.thumbnail.ThumbnailManager;
import com.telvibex.tmt.shortvideo.edit.thumbnail.ThumbnailProgressView;
import com.telvibex.tmt.shortvideo.edit.thumbnail.VideoProgressController;
import com.telvibex.tmt.utils.ScreenUtils;
import com.technow.tmt.R;

public class TSTimeFilterFragment extends TSBaseEditFragment implements View.OnClickListener {

	/**
	 * Compared against `callbacks.getTimeFilterType()` in `onClick` and `cancelCurrentEffect`.
	 */
	public static final int TIME_FILTER_NONE = -1;
	public static final int TIME_FILTER_SPEED = 1;
	public static final int TIME_FILTER_REPEAT = 2;
	public static final int TIME_FILTER_REVERSE = 3;

	private static final String TAG = "TSTimeFilterFragment";

	private RelativeLayout speedLayout;
	private RelativeLayout repeatLayout;
	private RelativeLayout reverseLayout;
	private RelativeLayout noneLayout;

	private View motionFilterTab;	// 切换到motionfilter

	/**
	 * Both sliders are null until their option is first selected, then kept for the life of the
	 * fragment.
	 */
	private SliderViewContainer repeatSliderView;
	private SliderViewContainer speedSliderView;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ts_fragment_timefilter, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initViews(view);

		// The panel always opens with "none" highlighted, whatever effect type the callbacks
		// report.
		selectNoneFilter();
	}



	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Only the selected option's slider follows the fragment's hidden state; the other stays
		// gone.
		if (repeatSliderView != null && repeatLayout != null && repeatLayout.isSelected()) {
			repeatSliderView.setVisibility(hidden ? View.GONE : View.VISIBLE);
		}
		if (speedSliderView != null && speedLayout != null && speedLayout.isSelected()) {
			speedSliderView.setVisibility(hidden ? View.GONE : View.VISIBLE);
		}
	}

	private void initViews(View view) {
		motionFilterTab = view.findViewById(R.id.ts_tab_motionfilter);
		motionFilterTab.setOnClickListener(this);

		repeatLayout = (RelativeLayout) view.findViewById(R.id.timefilter_rl_repeat);
		speedLayout = (RelativeLayout) view.findViewById(R.id.timefilter_rl_speed);
		reverseLayout = (RelativeLayout) view.findViewById(R.id.timefilter_rl_reverse);
		noneLayout = (RelativeLayout) view.findViewById(R.id.timefilter_rl_none);

		setupProgressView(view);
	}

	private void setupProgressView(View view) {
		thumbnailProgressView = (ThumbnailProgressView)view.findViewById(R.id.editer_video_progress_view);
		int screenWidth = ScreenUtils.getScreenWidth(getContext());
		// The strip uses the full screen width, both for the view and for the controller's display
		// width.
		thumbnailProgressView.setViewWidth(screenWidth);

		ThumbnailManager thumbnailHelper = ThumbnailManager.getInstance();
		thumbnailProgressView.setThumbnailData(thumbnailHelper.getThumbnailCount(), thumbnailHelper.getThumbnailWidth(),
				thumbnailHelper.getThumbnailHeight());

		thumbnailController = new VideoProgressController(thumbnailHelper.getDuration());
		thumbnailController.setVideoProgressView(thumbnailProgressView);
		thumbnailController.setVideoProgressSeekListener(progressListener);
		thumbnailController.setVideoProgressDisplayWidth(screenWidth);


		// Sized to the controller's thumbnail display width and the preview progress height, then
		// handed to the controller.
		colorfulProgress = new ColorfulProgress(getContext());
		// 进度条的宽高
		colorfulProgress.setWidthHeight(thumbnailController.getThumbnailPicListDisplayWidth(), getResources().getDimensionPixelSize(R.dimen.ts_edit_preview_progress_view_height));
		// 将其加入到控制进度的控制器中
		thumbnailController.addColorfulProgress(colorfulProgress);

		repeatLayout.setOnClickListener(this);
		speedLayout.setOnClickListener(this);
		reverseLayout.setOnClickListener(this);
		noneLayout.setOnClickListener(this);


		// Restores an earlier playhead after setup, posted to the handler.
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
	public void onClick(View v) {
		// Defaults to none when there are no callbacks. A tap on "none" is then ignored, and the
		// other `select` methods do nothing without callbacks.
		int currentEffect = TIME_FILTER_NONE;
		if (callbacks != null) {
			currentEffect = callbacks.getTimeFilterType();
		}
		switch (v.getId()) {
			case R.id.ts_tab_motionfilter:
				if (callbacks != null) {
					callbacks.onChangeToMotionFilterFragment();
				}
				break;

			case R.id.timefilter_rl_none:
				// Cancelling first stops the host from holding two effects at once.
				// `cancelCurrentEffect` reads the type again before anything changes it.
				if (currentEffect != TIME_FILTER_NONE) {
					cancelCurrentEffect();
					selectNoneFilter();
				}
				break;
			case R.id.timefilter_rl_repeat:
				if (currentEffect != TIME_FILTER_REPEAT) {
					cancelCurrentEffect();
					selectRepeatFilter();
				}
				break;
			case R.id.timefilter_rl_reverse:
				if (currentEffect != TIME_FILTER_REVERSE) {
					cancelCurrentEffect();
					selectReverseFilter();
				}
				break;
			case R.id.timefilter_rl_speed:
				if (currentEffect != TIME_FILTER_SPEED) {
					cancelCurrentEffect();
					selectSpeedFilter();
				}
				break;
		}
	}

	// 无时间滤镜
	private void selectNoneFilter() {
		// Only clears highlights and hides sliders. Removing the effect itself is left to the
		// `cancelCurrentEffect` call that comes first.
		noneLayout.setSelected(true);
		reverseLayout.setSelected(false);
		speedLayout.setSelected(false);
		repeatLayout.setSelected(false);

		if (repeatSliderView != null) {
			repeatSliderView.setVisibility(View.GONE);
		}
		if (speedSliderView != null) {
			speedSliderView.setVisibility(View.GONE);
		}
	}

	// 选择变速滤镜
	private void selectSpeedFilter() {
		if (callbacks != null) {
			// Must run before the visibility check below, because it guarantees `speedSliderView`
			// is not null.
			initSpeedSlider();
			noneLayout.setSelected(false);
			repeatLayout.setSelected(false);
			reverseLayout.setSelected(false);
			speedLayout.setSelected(true);
			if (repeatSliderView != null) {
				repeatSliderView.setVisibility(View.GONE);
			}
			// A newly created speed slider is not hidden on creation, so this branch only matters
			// after an earlier hide.
			if (speedSliderView.getVisibility() == View.GONE) {
				speedSliderView.setVisibility(View.VISIBLE);
			}
		}
	}

	// 选择倒放滤镜
	private void selectReverseFilter() {
		if (callbacks != null) {
			// Reverse has no slider, so both sliders are hidden.
			callbacks.setReverseEffect();
			noneLayout.setSelected(false);
			speedLayout.setSelected(false);
			repeatLayout.setSelected(false);
			reverseLayout.setSelected(true);
			if (repeatSliderView != null) {
				repeatSliderView.setVisibility(View.GONE);
			}
			if (speedSliderView != null) {
				speedSliderView.setVisibility(View.GONE);
			}
		}
	}

	// 选择重复滤镜
	private void selectRepeatFilter() {
		if (callbacks != null) {
			// Creates the slider hidden on first use; the check below then shows it.
			initRepeatSlider();
			noneLayout.setSelected(false);
			speedLayout.setSelected(false);
			repeatLayout.setSelected(true);
			reverseLayout.setSelected(false);
			if (speedSliderView != null && speedSliderView.getVisibility() == View.VISIBLE) {
				speedSliderView.setVisibility(View.GONE);
			}
			if (repeatSliderView.getVisibility() == View.GONE) {
				repeatSliderView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Reads the active type from callbacks, so it must run before a `select` method applies the
	 * new effect.
	 */
	private void cancelCurrentEffect() {
		int currentEffect = TIME_FILTER_NONE;
		if (callbacks != null) {
			currentEffect = callbacks.getTimeFilterType();
		}
		switch (currentEffect) {
			case TIME_FILTER_NONE:
				break;
			case TIME_FILTER_SPEED:
				cancelSpeedFilter();
				break;
			case TIME_FILTER_REPEAT:
				cancelRepeatFilter();
				break;
			case TIME_FILTER_REVERSE:
				cancelReverseFilter();
				break;
		}
	}

	private void cancelSpeedFilter() {
		if (callbacks != null) {
			callbacks.cancelSpeedEffect();
		}
	}

	private void cancelRepeatFilter() {
		if (callbacks != null) {
			callbacks.cancelRepeatEffect();
		}
	}

	private void cancelReverseFilter() {
		if (callbacks != null) {
			callbacks.cancelReverseEffect();
		}
	}

	// 初始化repeat的滑块
	private void initRepeatSlider() {
		// On first use it applies repeat at the playhead with 2000 and 2, previews there, and
		// builds a 2000 ms slider at that start. Later calls re-apply at the current playhead and
		// move the existing slider, keeping the listener set here.
		if (repeatSliderView == null) {

			long currentPts = thumbnailController.getCurrentTimeMs();

			if (callbacks != null) {
				callbacks.setRepeatEffect(currentPts, 2000, 2);
				callbacks.previewAtTime(currentPts);
			}
			repeatSliderView =  new SliderViewContainer(getContext());
			repeatSliderView.setStartTimeMs(currentPts);
            repeatSliderView.setDuration(2000);
			repeatSliderView.setOnStartTimeChangedListener(new SliderViewContainer.OnStartTimeChangedListener() {
				@Override
				public void onStartTimeMsChanged(long startTimeMS, long duration) {
                    // Drags are ignored unless repeat is still the active type, so moving the
                    // slider after switching effects re-applies nothing.
                    if (callbacks != null && callbacks.getTimeFilterType() == TIME_FILTER_REPEAT) {
                        callbacks.setRepeatEffect(startTimeMS, 2000, 2);
                        callbacks.previewAtTime(startTimeMS);
                        thumbnailController.setCurrentTimeMs(startTimeMS);
                    }
				}
			});
			thumbnailController.addSliderView(repeatSliderView);
			// Stays hidden until `selectRepeatFilter` shows it.
			repeatSliderView.setVisibility(View.GONE);

		} else {
			long currentPts = thumbnailController.getCurrentTimeMs();
			if (callbacks != null) {
                callbacks.setRepeatEffect(currentPts, 2000, 2);
                callbacks.previewAtTime(currentPts);
				repeatSliderView.setStartTimeMs(currentPts);
			}
		}
	}

	// 初始化speed的滑块
	private void initSpeedSlider() {
		if (speedSliderView == null) {
			long currentPts = thumbnailController.getCurrentTimeMs();
			thumbnailController.setCurrentTimeMs(currentPts);

			setSpeedEffectStart(currentPts);
			speedSliderView =  new TSSpeedSliderViewContainer(getContext());
			speedSliderView.setStartTimeMs(currentPts);
            // The slider covers the rest of the video. Example: total 15000 and playhead 4000 give
            // a duration of 11000.
            speedSliderView.setDuration(thumbnailController.getTotalDurationMs() - currentPts);
			speedSliderView.setOnStartTimeChangedListener(new SliderViewContainer.OnStartTimeChangedListener() {
				@Override
				public void onStartTimeMsChanged(long startTimeMS, long duration) {
                    if (callbacks != null && callbacks.getTimeFilterType() == TIME_FILTER_SPEED) {
                        // Recomputed on each drag. Example: a drag to 6000 out of 15000 gives
                        // 9000, which is passed to the range form of `setSpeedEffect` and to the
                        // slider.
                        long totalDuration = thumbnailController.getTotalDurationMs() - startTimeMS;
                        setSpeedEffectRange(startTimeMS, totalDuration);
                        speedSliderView.setDuration(totalDuration);
                        callbacks.previewAtTime(startTimeMS);
                        thumbnailController.setCurrentTimeMs(startTimeMS);
                    }
				}
			});
            thumbnailController.addSliderView(speedSliderView);
		} else {
			if (callbacks != null) {
				long currentPts = thumbnailController.getCurrentTimeMs();
                thumbnailController.setCurrentTimeMs(currentPts);
				setSpeedEffectStart(currentPts);
				callbacks.previewAtTime(currentPts);
				speedSliderView.setStartTimeMs(currentPts);
                speedSliderView.setDuration(thumbnailController.getTotalDurationMs() - currentPts);
			}
		}
	}

	/**
	 * Start-only form of `callbacks.setSpeedEffect`, used when the speed option is selected; it is
	 * skipped without callbacks.
	 */
	private void setSpeedEffectStart(long startTime) {
		if (callbacks != null) {
			callbacks.setSpeedEffect(startTime);
		}
	}

	/**
	 * Start-and-duration form, used after a drag so the host gets an explicit length.
	 */
	private void setSpeedEffectRange(long startTime, long duration) {
		if (callbacks != null) {
			callbacks.setSpeedEffect(startTime, duration);
		}
	}


	@Override
	public float getHeight(Context context) {
		return context.getResources().getDimension(R.dimen.ts_edit_motion_height);
	}
}
