/*
 * Lets the user search online music by keyword, page through the results, preview a track, mark
 * tracks as favourites, and hand a chosen track back to the calling screen. Pressing Enter calls
 * search, which resets the paging state and requests page 0 with request code 59. doItInUIThread
 * parses each reply and passes the page to onStatusChange, which appends it, advances pageIndex
 * and sets the footer state. Scrolling to the end requests pageIndex + 1 with the stored
 * searchWord. One shared MediaPlayer plays the previews, and musicSelected decides whether it
 * starts when a track is prepared or the screen resumes.
 */
package com.telvibex.tmt.shortvideo;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.AppTokenManager;
import com.telvibex.tmt.activity.BaseActivity;
import com.telvibex.tmt.activity.LoginActivity;
import com.telvibex.tmt.eventbus.MusicFavoriteEvent;
import com.telvibex.tmt.firebase.FirebaseLogger;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.http.HttpResponseHandler;
import com.telvibex.tmt.http.HttpUtils;
import com.telvibex.tmt.http.json.ResponseJsonParser;
import com.telvibex.tmt.initview.material.MaterialRefreshLayout;
import com.telvibex.tmt.shortvideo.music.MusicFileUtils;
import com.telvibex.tmt.shortvideo.music.MusicListAdapter;
import com.telvibex.tmt.shortvideo.music.bean.MediaEntity;
import com.telvibex.tmt.shortvideo.music.bean.MusicPage;
import com.telvibex.tmt.umeng.UmengEvents;
import com.telvibex.tmt.user.EndlessRecyclerOnScrollListener;
import com.telvibex.tmt.user.LoadingFooter;
import com.telvibex.tmt.utils.KeyboardUtils;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.view.EditTextWithDel;
import com.telvibex.tmt.view.MainRelativeLayout;
import com.technow.tmt.R;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

public class SearchMusicActivity extends BaseActivity implements MusicListAdapter.OnMusicActionListener{
	@Bind(R.id.et_search) protected EditTextWithDel mSearchWord;
	@Bind(R.id.statusbar_color_view) View mStatusbarColorView;
	@Bind(R.id.navbar_color_view) View mNavbarColorView;
	@Bind(R.id.recycle_list)
	protected RecyclerView mRecyclerView;
	@Bind(R.id.swipe_container)
	protected MaterialRefreshLayout swipeLayout;
	@Bind (R.id.user_progress)  protected View user_progress;
	@Bind(R.id.loading_error)
	protected View loading_error;
	@Bind(R.id.loading_data_error_btn)
	protected View loading_data_error_btn;
	@Bind(R.id.main_rel_layout)
	protected MainRelativeLayout main_rel_layout;

	/**
	 * Created in initView and released in onDestroy. It is shared by the preview, pause and resume
	 * code and by the duration lookup in onClickMusic.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Grows in step with the adapter's appended pages, so list positions match adapter positions.
	 * Its emptiness decides whether finishLoading shows the error view.
	 */
	protected List<MediaEntity> mediaList;
	private MusicListAdapter musicAdapter;
	/**
	 * Status codes handled in onStatusChange.
	 */
	private static final int STATUS_MUSIC_LOADED = 1001;
	private static final int STATUS_LOAD_FAILED = 1002;
	private static final int STATUS_LOAD_MORE = 1004;
	protected LoadingFooter loadingFooter;

	/**
	 * Set to true only after playMusic returns without an exception. onPrepared and onResume start
	 * playback only while it is true.
	 */
	private boolean musicSelected = false;
	/**
	 * Index of the last page that arrived with content; -1 means no page yet. For example, after
	 * pages 0 and 1 have loaded it is 1, so the next load-more asks for page 2.
	 */
	private int pageIndex = -1;
	private String searchWord = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		initData(savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_music);

		// setContentView has already bound the views through onViewChanged; this call binds them a
		// second time.
		ButterKnife.bind(this);
		// initView needs the bound views, so it must run after binding.
		initView();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Every content-view change rebinds the fields and reapplies immersive mode, which uses
		// the status-bar and nav-bar views.
		onViewChanged();
	}

	@Override
	public void onViewChanged() {
		ButterKnife.bind(this);
		applyImmersiveMode();
	}

	private void initData(Bundle savedInstanceState) {
		mediaList = new ArrayList<MediaEntity>();
	}

	@Override
	public boolean initView() {
		super.initView();

		initRecyclerView();

		// The refresh layout's own pull and load-more gestures are turned off; more pages are
		// loaded by the scroll listener instead.
		swipeLayout.setCanRefresh(false);
		swipeLayout.setCanLoadMore(false);

		mSearchWord.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent event) {
				// Only key-up is acted on, so one Enter press starts one search.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {
					if (mSearchWord != null && mSearchWord.getText() != null && !TextUtils.isEmpty(mSearchWord.getText().toString())){
						// The progress view is hidden again in finishLoading once the reply
						// arrives.
						user_progress.setVisibility(View.VISIBLE);
						final String word = mSearchWord.getText().toString();
						search(word);
					}
				}
				// Returning false leaves the key event unconsumed, so the EditText still handles
				// it.
				return false;
			}
		});

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer arg0) {
				// Playback starts only if a preview is still selected, so a track stopped or
				// chosen before preparation finished stays silent.
				if(musicSelected && !mediaPlayer.isPlaying())
					mediaPlayer.start();
			}
		});

		if(main_rel_layout != null){
			main_rel_layout.setOnClickListener(mainLayoutClickListener);
		}

		return true;
	}

	private void search(String word) {
		// Paging restarts for the new word; the next line stores the word for later load-more and
		// retry requests.
		pageIndex = -1;
		searchWord = word;

		musicAdapter.clear();
		mediaList.clear();

		mRecyclerView.removeAllViews();

		// The footer is put in Loading so the scroll listener ignores load-more while the first
		// page is still being fetched.
		loadingFooter.setState(LoadingFooter.State.Loading, false);

		// An empty word only hides the error view and sends no request.
		if (TextUtils.isEmpty(word)) {
			loading_error.setVisibility(View.GONE);
		} else {
			UmengEvents.umeng(this, "Search music", word		);
			FirebaseLogger.firebase(this, "Search music", word);

			mRecyclerView.setVisibility(View.VISIBLE);
			KeyboardUtils.hideSoftInput(getCurrentFocus(), this);
			// pageIndex was just reset to -1, so this asks for page 0.
			requestMusicPage(pageIndex+1);
		}
	}

	private void initRecyclerView(){
		musicAdapter = new MusicListAdapter(this, this);
		mRecyclerView.setAdapter(musicAdapter);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

		// The footer is created and attached only once; later calls reuse it.
		if (loadingFooter == null) {
			loadingFooter = new LoadingFooter(this);
			musicAdapter.setFooterView(loadingFooter);
		}

		// The header and footer counts are read once, when the listener is created.
		mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(mRecyclerView, musicAdapter.getHeadViewCount(), musicAdapter.getFooterCount()) {
			@Override
			public void onLoadMore(View view) {
				super.onLoadMore(view);

				// No new request is made while one is already in flight or after the last page has
				// arrived, which prevents duplicate or pointless requests.
				if (loadingFooter.getState() == LoadingFooter.State.Loading
						|| loadingFooter.getState() == LoadingFooter.State.TheEnd) {
					return;
				}

				loadingFooter.setState(LoadingFooter.State.Loading, false);
				onStatusChange(STATUS_LOAD_MORE, null);
			}
		});
	}

	@Override
	public boolean doItInUIThread(JSONObject content, int requestCode,
			String responseCode) {
		// When the base class reports that it consumed a non-200 reply, the footer is reset to
		// Normal instead of showing the failure toast.
		boolean consume = super.doItInUIThread(content, requestCode,
				responseCode);

		switch (requestCode) {
			// 59 is the request code sent by requestMusicPage.
			case 59:
				if ("200".equals(responseCode)) {
					MusicPage musics = ResponseJsonParser.instance()
							.readJsonOnlineMusics(content);
					if (musics != null)
						onStatusChange(STATUS_MUSIC_LOADED, musics);
					else
						onStatusChange(STATUS_LOAD_FAILED);
				} else if (!consume) {
					onStatusChange(STATUS_LOAD_FAILED);
				} else {
					loadingFooter.setState(LoadingFooter.State.Normal);
				}

				// finishLoading runs for every reply to request code 59, whatever its outcome.
				finishLoading();
				break;

			default:
				break;
		}

		return true;
	}

	@Override
	public void onStatusChange(int status, Object userObject) {
		switch (status) {
			case STATUS_MUSIC_LOADED:
				MusicPage musics = (MusicPage) userObject;
				// A page marked as last, or a page with no content, ends paging.
				boolean canLoadMore = musics.isLast() ? false : true;
				if (musics != null && musics.getContent() != null && musics.getContent().size() > 0) {
					mediaList.addAll(musics.getContent());
					musicAdapter.appendList(musics.getContent());
					// pageIndex advances only when content arrives. An empty reply therefore
					// leaves it unchanged, and the footer ends paging.
					pageIndex++;
				}else {
					canLoadMore = false;
				}
				if(!canLoadMore){
					// With no results at all, the two-argument form with false is used; once
					// results exist, the one-argument form is used.
					if(mediaList.size() == 0){
						loadingFooter.setState(LoadingFooter.State.TheEnd, false);
					}else {
						loadingFooter.setState(LoadingFooter.State.TheEnd);
					}
				}else {
					loadingFooter.setState(LoadingFooter.State.Normal);
				}
				break;

			case STATUS_LOAD_FAILED:
				ToastUtils.showMessage(this, R.string.bbclip_data_fail);
				loadingFooter.setState(LoadingFooter.State.Normal);
				break;
			case STATUS_LOAD_MORE:
				// Posting the request defers it to a later pass of the UI thread instead of
				// running it inside the scroll callback.
				swipeLayout.post(new Runnable() {
					@Override
					public void run() {
						requestMusicPage(pageIndex + 1);
					}
				});
				break;

			default:
				// nothing to do here
				break;
		}
	}

	private void finishLoading() {
		user_progress.setVisibility(View.INVISIBLE);
		swipeLayout.finishRefresh();
		swipeLayout.finishRefreshLoadMore();
		// An empty list shows the error view, which offers a retry; otherwise any earlier error
		// view is hidden.
		if (mediaList.isEmpty()) {
			showLoadError();
		}else {
			loading_error.setVisibility(View.GONE);
		}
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
	public void onMainLayoutTouch() {
		KeyboardUtils.hideSoftInput(getCurrentFocus(), this);
	}


	@Override
	public void onClickMusic(String path, String name, String musicID) {
		// Cleared so that a pending prepare cannot start playback while the activity finishes.
		musicSelected = false;
		Intent resultIntent = new Intent();
		Bundle data = new Bundle();
		data.putString("path", path);
		data.putString("music_name", name);
		data.putString("video_add_music_id", musicID);
		// The duration is taken from the player, so it reflects the track most recently loaded for
		// preview.
		data.putInt("duration", mediaPlayer.getDuration());
		resultIntent.putExtras(data);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	@Override
	public void onSelectMusic(String path, String name, String musicID) {
		try {
			MusicFileUtils.playMusic(path, mediaPlayer);
			// This is set only if playMusic did not throw; every failure is only logged and leaves
			// the flag as it was.
			musicSelected = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCollectionMusic(final MediaEntity mediaEntity,final int position, final boolean isChecked) {
		// If the app token is missing, it is reset and a network error is shown. If the user is
		// not logged in, the login screen opens. Only otherwise is the favourite request sent.
		if(TextUtils.isEmpty(UserUtils.getAppToken())){
			AppTokenManager.resetApptoken(this);
			ToastUtils.showMessage(this, R.string.toast_network_error);
		}else if(!UserUtils.isLogin()){
			ToastUtils.showMessage(this, R.string.bbclip_login_first);
			openActivity(LoginActivity.class);
		}else {
			HashMap<String, String> param = new HashMap<>();
			param.put("appToken", UserUtils.getAppToken());
			param.put("authToken", UserUtils.getAuthToken());
			param.put("authUserId", UserUtils.getAuthUserId());
			param.put("musicId", mediaEntity.getId());
			HttpUtils.getRequestData(true, ApiParams.musicFavUrl, this, param, new HttpResponseHandler() {
				@Override
				public void onFailure(Request arg0, IOException arg1) {
					ToastUtils.showMessage(SearchMusicActivity.this, getString(R.string.collection_fail));
				}

				@Override
				public void onSuccess(int storeId, String response) {
					if (!StringUtils.isEmpty(response)) {
						final String code = JSONObject.parseObject(response).getString("code");
						if (code != null && code.equals("200")) {
							ToastUtils.showMessage(SearchMusicActivity.this, getString(R.string.collection_ok));

							// Local state changes only after the server answers with code 200. The
							// entity is updated at the same position in both mediaList and the
							// adapter, and the change is posted so other screens can update their
							// copies.
							mediaEntity.setFav(isChecked);
							mediaList.set(position, mediaEntity);
							musicAdapter.update(position, mediaEntity, 0);
							EventBus.getDefault().post(new MusicFavoriteEvent(mediaEntity.getId(), mediaEntity.getFav()));
						}else {
							ToastUtils.showMessage(SearchMusicActivity.this, getString(R.string.collection_fail));
						}
					}else {
						ToastUtils.showMessage(SearchMusicActivity.this, getString(R.string.collection_fail));
					}
				}
			});
		}
	}

	@Override
	public void onDisCollectionMusic(final MediaEntity mediaEntity, final int position, final boolean isChecked) {
		if(TextUtils.isEmpty(UserUtils.getAppToken())){
			AppTokenManager.resetApptoken(this);
			ToastUtils.showMessage(this, R.string.toast_network_error);
		}else if(!UserUtils.isLogin()){
			ToastUtils.showMessage(this, R.string.bbclip_login_first);
			openActivity(LoginActivity.class);
		}else {
			HashMap<String, String> param = new HashMap<>();
			param.put("appToken", UserUtils.getAppToken());
			param.put("authToken", UserUtils.getAuthToken());
			param.put("authUserId", UserUtils.getAuthUserId());
			param.put("musicId", mediaEntity.getId());
			HttpUtils.getRequestData(true, ApiParams.musicDisFavUrl, this, param, new HttpResponseHandler() {
				@Override
				public void onFailure(Request arg0, IOException arg1) {
					ToastUtils.showMessage(SearchMusicActivity.this, getString(R.string.dis_collection_fail));
				}

				@Override
				public void onSuccess(int arg0, String response) {
					if (!StringUtils.isEmpty(response)) {
						final String code = JSONObject.parseObject(response).getString("code");
						if (code != null && code.equals("200")) {
							ToastUtils.showMessage(SearchMusicActivity.this, getString(R.string.dis_collection_ok));

							mediaEntity.setFav(isChecked);
							mediaList.set(position, mediaEntity);
							musicAdapter.update(position, mediaEntity, 0);
							EventBus.getDefault().post(new MusicFavoriteEvent(mediaEntity.getId(), mediaEntity.getFav()));
						}else {
							ToastUtils.showMessage(SearchMusicActivity.this, getString(R.string.dis_collection_fail));
						}
					}else {
						ToastUtils.showMessage(SearchMusicActivity.this, getString(R.string.dis_collection_fail));
					}
				}
			});
		}
	}

	protected void showLoadError() {
		loading_error.setVisibility(View.VISIBLE);
		// The retry listener is attached again each time the error view is shown.
		loading_error.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Retrying from the error view asks for page 0 of the last submitted search.
				requestMusicPage(0);
			}
		});
	}

	/**
	 * The word is the one submitted by the last search, so a load-more after the text is edited
	 * still continues that search.
	 */
	protected void requestMusicPage(int pageNumber) {
		doRequest(ApiParams.searchMusicUrl,
				ApiParams.searchMusicParam(UserUtils.getAppToken(), UserUtils.getAuthUserId(), -1, pageNumber, searchWord),
				59, true);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Playback is paused here and restarted in onResume only if a preview is still selected.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(musicSelected && !mediaPlayer.isPlaying())
			mediaPlayer.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A playing track is stopped before release; after release the player cannot be used
		// again.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		mediaPlayer.release();
	}

	@OnClick(R.id.back)
	void back() {
		// The caller receives RESULT_CANCELED with no extras.
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onBackPressed() {
		// The back key takes the same path as the back button, so it also returns a cancelled
		// result.
		back();
	}

	@Override
	public void onStopMusic() {
		try {
			// musicSelected is cleared only if stopMusic did not throw.
			MusicFileUtils.stopMusic(mediaPlayer);
			musicSelected = false;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
