/*
 * Gives the app one lazily created facade over the local LiteOrm database, turning operations on
 * channels, users, cached feed works, banners, sent albums and notifications into LiteOrmDBUtil
 * calls. Channels carry a selected flag (1 chosen, 0 other) and a sort index taken from list
 * position; the chosen set is seeded from the user_channel config when the channel table is empty.
 * Cached works for the explore, follow and nearby feeds are capped at CACHE_COUNT rows per table,
 * and follow and nearby pages are read newest first by createDate. LiteOrmDBUtil.createDb must
 * have run before any method here touches the database.
 */
package com.telvibex.tmt.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.App;
import com.telvibex.tmt.bean.ExploreBanner.ExploreBannerInfo;
import com.telvibex.tmt.bean.NotifyModel;
import com.telvibex.tmt.bean.categorymodel.CategoryModel;
import com.telvibex.tmt.bean.categorymodel.PageModel;
import com.telvibex.tmt.bean.localvideo.LocalAlbum;
import com.telvibex.tmt.bean.user.UserModel;
import com.telvibex.tmt.bean.work.ExploreModel;
import com.telvibex.tmt.bean.work.FollowModel;
import com.telvibex.tmt.bean.work.NearbyModel;
import com.telvibex.tmt.bean.work.WorkModel;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.bravetra.fine.utils.klog.KLog;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库工具对象
 * 
 */
public class DBUtils {
	/**
	 * Upper bound on rows per cached works table; saveWorks only inserts as many rows as still fit
	 * under it.
	 */
	private static final int CACHE_COUNT = 50;
	/**
	 * Volatile so the double-checked locking in getManage publishes a fully built instance to
	 * other threads.
	 */
	private static volatile DBUtils sDBUtils;
	private Context mContext;
	/**
	 * Filled by initChannel from the user_channel config, and only when no channel rows exist yet.
	 */
	private ArrayList<CategoryModel> defaultUserChannels = new ArrayList<>();

	private DBUtils() throws SQLException {
		mContext = App.getApp();
	}

	/**
	 * The unsynchronized null check skips the lock after the first call, and the second check
	 * inside the lock stops two threads that both saw null from creating two instances.
	 */
	public static DBUtils getManage() throws SQLException {
		if (sDBUtils == null) {
			synchronized (DBUtils.class) {
				if (sDBUtils == null) {
					sDBUtils = new DBUtils();
				}
			}
		}
		return sDBUtils;
	}

	public void initChannel() {
		getUserChannelFromeLocal(defaultUserChannels);
	}

	/**
	 * Seeds channels only when the table is null or empty, so stored choices are left alone. The
	 * config JSON is parsed as a PageModel; a missing page or list leaves both the passed list and
	 * the database untouched.
	 */
	private void getUserChannelFromeLocal(List<CategoryModel> userChannels) {
		List<CategoryModel> categoryModels = getAllChannel();
		if (categoryModels==null||categoryModels.size()==0) {
			String channel = UserUtils.getConfigJSON(mContext, "user_channel");
			PageModel item = JSONObject.parseObject(channel, PageModel.class);
			if(item!=null){
				if (item.getPage() != null && item.getPage().getList() != null) {

					// Clears first so the passed list ends up holding exactly the config channels.
					userChannels.clear();
					userChannels.addAll(item.getPage().getList());

					// initChannel passes defaultUserChannels as userChannels, so the list just
					// filled is the one saved.
					saveUserChannel(defaultUserChannels);
				}
			}
		}
	}

	/*
	 * 存储用户选择的频道
	 */
	public void saveUserChannel(List<CategoryModel> channels) {
		// Each channel is marked selected and given its list position as sort, e.g. the third
		// channel gets sort 2, so the stored order follows the list.
		for (int i = 0; i < channels.size(); i++) {
			CategoryModel channel = channels.get(i);
			channel.set_id(-1L);
			channel.setSort(i);
			channel.setSelected(1);
			channel.setCode(channel.getCode());
			LiteOrmDBUtil.insert(channel);
		}
	}

	// 存储未选择的频道
	public void saveOtherChannel(List<CategoryModel> otherList) {
		// Same sort numbering as saveUserChannel but with selected 0, and a channel whose id
		// already has a row is skipped, so repeated calls do not insert it twice.
		for (int i = 0; i < otherList.size(); i++) {
			CategoryModel channel = otherList.get(i);
			channel.setSort(i);
			channel.setSelected(0);
			channel.setCode(channel.getCode());
			if (!isChannelExit(channel.getId())) {
				LiteOrmDBUtil.insert(channel);
			}
		}
	}

	/*
	 * 得到所有的频道
	 */
	public List<CategoryModel> getAllChannel() {
		return LiteOrmDBUtil.queryAll(CategoryModel.class);
	}

	// 得到用户选择的频道
	public List<CategoryModel> getUserChannel() {
		QueryBuilder<CategoryModel> qb = new QueryBuilder<CategoryModel>(CategoryModel.class).where(
				"selected=?", "1");
		return LiteOrmDBUtil.queryByWhere(qb);
	}

	/**
	 * Looks the row up by id through LiteOrm's queryById; true when a row comes back.
	 */
	public boolean isChannelExit(long id) {
		CategoryModel cm = LiteOrmDBUtil.queryByWhere(CategoryModel.class, id);
		return (cm != null) ? true : false;
	}

	public long saveUser(UserModel user) {
		return LiteOrmDBUtil.insert(user);
	}
	public long updateUser(UserModel user) {
		return LiteOrmDBUtil.update(user);
	}

	/**
	 * Returns null for a blank id and also when the id=? query finds zero or more than one user,
	 * so duplicates yield no user.
	 */
	public UserModel getUsersById(String id) {
		UserModel model = null;
		if (!StringUtils.isBlank(id)) {
			QueryBuilder<UserModel> qb = new QueryBuilder<UserModel>(UserModel.class).where(
					"id=?", id);
			List<UserModel> ums = LiteOrmDBUtil.queryByWhere(qb);
			if (ums.size() == 1) {
				model = ums.get(0);
			}
		}
		return model;
	}

	public void deleteAllUser() {
		LiteOrmDBUtil.deleteAll(UserModel.class);
	}

	public List<ExploreModel> getExploreWorks(int start, int length) {
		List<ExploreModel> news = LiteOrmDBUtil.getQueryByWhereLength(ExploreModel.class, null, null, start, length);

		return news;
	}
	/**
	 * Pages newest first by createDate: endTime -1 asks for the newest length rows, any other
	 * value for the length rows older than endTime. E.g. passing the createDate of the last item
	 * on one page as endTime yields the next page.
	 */
	public List<FollowModel> getFollowWorks(long endTime, int length) {
		List<FollowModel> news;

		if(endTime==-1){
			news = LiteOrmDBUtil.getQueryByWhereLength(FollowModel.class, null, null, length,"createDate");
		}else{
			news = LiteOrmDBUtil.getQueryByWhereLength(FollowModel.class,"createDate<?", new Object[]{endTime}, length,"createDate");
		}
		return news;
	}
	/**
	 * Same createDate paging as getFollowWorks, over the nearby table.
	 */
	public List<NearbyModel> getNearbyWorks(long endTime, int length) {
		List<NearbyModel> news;

		if(endTime==-1){
			news = LiteOrmDBUtil.getQueryByWhereLength(NearbyModel.class, null, null, length,"createDate");
		}else{
			news = LiteOrmDBUtil.getQueryByWhereLength(NearbyModel.class, "createDate<?", new Object[]{endTime}, length,"createDate");
		}
		return news;
	}

	/**
	 * Clears the cached table matching the feed type; a type equal to none of the three ApiParams
	 * ids deletes nothing.
	 */
	public void deleteWorks(int type) {
		if(type == ApiParams.exploreId) {
			LiteOrmDBUtil.deleteAll(ExploreModel.class);
		}else if(type == ApiParams.followId) {
			LiteOrmDBUtil.deleteAll(FollowModel.class);
		}else if(type == ApiParams.nearbyId) {
			LiteOrmDBUtil.deleteAll(NearbyModel.class);
		}

	}


	/**
	 * Inserts only as many items as fit under CACHE_COUNT, taken from the front of news. E.g. with
	 * 45 rows stored and 10 new items, size is 50 - 45 = 5, so the first 5 are inserted; with 50
	 * or more stored, size is 0 or negative, the loop does not run and nothing is inserted. Items
	 * are cast to the table's model type.
	 */
	public void saveWorks(List news,int type) {
		try {
			if (type == ApiParams.exploreId) {
				int size;
				List<ExploreModel> addList = new ArrayList<>();
				long count = LiteOrmDBUtil.queryCount(ExploreModel.class);
				int addCount = news.size();
				if (addCount + count > CACHE_COUNT)
					size = CACHE_COUNT - (int) count;
				else size = addCount;
				for (int i = 0; i < size; i++)
					addList.add((ExploreModel) news.get(i));
				if (addList.size() > 0)
					LiteOrmDBUtil.insertAll(addList);
			} else if (type == ApiParams.followId) {
				// Same capping as the explore branch, applied to the follow table.
				int size;
				List<FollowModel> addList = new ArrayList<>();
				long count = LiteOrmDBUtil.queryCount(FollowModel.class);
				int addCount = news.size();
				if (addCount + count > CACHE_COUNT)
					size = CACHE_COUNT - (int) count;
				else size = addCount;
				for (int i = 0; i < size; i++)
					addList.add((FollowModel) news.get(i));
				if (addList.size() > 0)
					LiteOrmDBUtil.insertAll(addList);
			} else if (type == ApiParams.nearbyId) {
				int size;
				List<NearbyModel> addList = new ArrayList<>();
				long count = LiteOrmDBUtil.queryCount(NearbyModel.class);
				int addCount = news.size();
				if (addCount + count > CACHE_COUNT)
					size = CACHE_COUNT - (int) count;
				else size = addCount;
				for (int i = 0; i < size; i++)
					addList.add((NearbyModel) news.get(i));
				if (addList.size() > 0)
					LiteOrmDBUtil.insertAll(addList);
			}
		}catch (SQLiteException e){
			// Only SQLiteException is caught; it is logged and swallowed, so callers get no signal
			// that the insert failed, while other exceptions still propagate.
			KLog.e(e);
		}
	}

	public long updateWork(WorkModel work) {
		return LiteOrmDBUtil.update(work);
	}


	//ExploreBannerModel
	public long saveExploreBannerModel(List<ExploreBannerInfo> recommend) {
		return  LiteOrmDBUtil.insertAll(recommend);
	}
	public void deleteExploreBannerModel() {
		LiteOrmDBUtil.deleteAll(ExploreBannerInfo.class);
	}

	public List<ExploreBannerInfo> getExploreBannerModel() {
		return LiteOrmDBUtil.queryAll(ExploreBannerInfo.class);
	}
	// 发送作品
	public long saveSendsAlbum(LocalAlbum album) {
		return LiteOrmDBUtil.insert(album);
	}

	/**
	 * Deletes every album row whose recordTime equals the argument and returns the number removed.
	 */
	public int deleteSendsAlbumById(long recordTime){
		return LiteOrmDBUtil.deleteWhere(WhereBuilder.create(LocalAlbum.class).equals("recordTime",recordTime));
	}
	public int deleteSendsAlbum(LocalAlbum album){
		return LiteOrmDBUtil.deleteWhere(album);
	}
	public int deleteSendsAlbums(List<LocalAlbum> albums){
		return LiteOrmDBUtil.deleteAll(albums);
	}
	public List<LocalAlbum> getSendsAlbums(){
		return LiteOrmDBUtil.queryAll(LocalAlbum.class);
	}
	/**
	 * Returns null, not an empty list, for a blank account id.
	 */
	public List<LocalAlbum> getSendsAlbumsByAccountId(String accountID){
		List<LocalAlbum> list = null;
		if(!StringUtils.isBlank(accountID)) {
			QueryBuilder<LocalAlbum> qb = new QueryBuilder<LocalAlbum>(LocalAlbum.class).where("accountID=?", accountID);
			list = LiteOrmDBUtil.queryByWhere(qb);
		}
		return list;
	}
	public long updateSendsAlbum(LocalAlbum album) {
		return LiteOrmDBUtil.update(album);
	}
	public long updateSendsAlbums(List<LocalAlbum> album) {
		return LiteOrmDBUtil.updateALL(album);
	}
	// 通知
	public long saveNotifications(List<NotifyModel> notifications) {
		return  LiteOrmDBUtil.insertAll(notifications);
	}

	public void deleteNotifications() {
		LiteOrmDBUtil.deleteAll(NotifyModel.class);
	}

	public List<NotifyModel> getNotifications() {
		return LiteOrmDBUtil.queryAll(NotifyModel.class);
	}
}
