/*
 * Turns incoming Firebase push messages into system notifications, and reads the same push fields
 * back out of a Bundle. onMessageReceived passes the notification title and body, plus the data
 * map, to sendNotification. sendNotification asks buildIntent for a target screen; buildIntent
 * picks a prepare* helper from the "function" and "custom" keys, and a null result means no
 * notification is shown. sendNotification then wraps the intent in a PendingIntent, derives a
 * notification id, may load a large icon with Glide, and ends in showNotification. parseBundle
 * repeats the same routing with parse* helpers that return extras Bundles instead of intents.
 */
package com.telvibex.tmt.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.activity.ActivitiesActivity;
import com.telvibex.tmt.activity.BBclipDetailsActivity;
import com.telvibex.tmt.activity.MainActivity;
import com.telvibex.tmt.activity.MusicRecommandActivity;
import com.telvibex.tmt.activity.TopicActivity;
import com.telvibex.tmt.activity.UserActivity;
import com.telvibex.tmt.bean.ExploreBanner.ExploreBannerData;
import com.telvibex.tmt.bean.tag.TagModel;
import com.telvibex.tmt.bean.user.UserModel;
import com.telvibex.tmt.bean.work.WorkModel;
import com.telvibex.tmt.eventbus.MessageChangedEvent;
import com.telvibex.tmt.http.json.ResponseJsonParser;
import com.telvibex.tmt.shortvideo.music.bean.MediaEntity;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.bravetra.fine.utils.klog.KLog;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM";

    /**
     * This handler is created while the service instance is constructed, so it is bound to that
     * thread's looper. sendNotification uses it to run the Glide icon load there instead of on the
     * message-delivery thread.
     */
    private Handler handler = new Handler();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage != null) {
            //打印一下，看数据
            KLog.e(TAG, "From: " + remoteMessage.getFrom());
        }
        // Data-only messages leave the title and content empty. sendNotification then falls back
        // to a default title, and the screen to open is still chosen from the data map alone.
        if (remoteMessage != null) {
            String tit = "";
            String content = "";
            // Check if message contains a notification payload.
            if (remoteMessage.getNotification() != null) {
                tit = remoteMessage.getNotification().getTitle();
                content = remoteMessage.getNotification().getBody();
                KLog.e(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            }

            sendNotification(getApplicationContext(), handler, tit, content, remoteMessage.getData());
        }
    }

    @Override
    public void onDeletedMessages() {
    }

    private void reset() {
    }

    private void release() {
        //暂时没有东西需要我去销毁哦
    }

    /**
     * The data map alone decides whether anything is shown. When buildIntent returns null the
     * method returns without posting a notification, whatever the title and body say. When an icon
     * URL is present, the notification is posted asynchronously after the image loads or fails.
     */
    public static void sendNotification(final Context context, Handler handler, String messageTitle, final String messageBody,
                                        Map<String, String> data) {
        Intent intent = buildIntent(context, data);
        if (intent != null) {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            PendingIntent pendingIntent = null;

            ComponentName componentName_main = new ComponentName(context, MainActivity.class);
            // A push that opens MainActivity gets NEW_TASK and CLEAR_TOP and no synthetic back
            // stack. Any other target is launched through TaskStackBuilder, so its declared parent
            // activities sit beneath it and Back leads up the parent chain.
            if (intent.getComponent() != null && intent.getComponent().equals(componentName_main)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Clear the Activity's bottom
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                //Avoid creating Duplicate Activities every time if the activity is already running
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                stackBuilder.addParentStack(intent.getComponent());
                stackBuilder.addNextIntent(intent);
                pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // This is read only after buildIntent runs because prepareWorkIntent writes the work's
            // cover URL into the map under "icon". A work push with no explicit icon therefore
            // still gets a large icon.
            final String iconUrl = data.get("icon");
            KLog.e(TAG,"iconUrl: "+iconUrl);
            // Blank covers both an empty title and a null one from a notification without a title.
            final String title = !StringUtils.isBlank(messageTitle) ? messageTitle : "Receive a new message!";
            final PendingIntent contentIntent = pendingIntent;
            final int notifyID;

            try {
                int nid = 0;
                if (data.containsKey("nid")) {
                    // A "nid" sent by the server lets a later push reuse the same id and replace
                    // the earlier notification. Otherwise a fresh id comes from UserUtils.
                    nid = Integer.parseInt(data.get("nid"));
                } else {
                    nid = UserUtils.makeNotifyId();
                }
                // Ids below 1 are raised to 1: a "nid" of "0" or "-5" both yield id 1. A
                // non-numeric "nid" throws in parseInt, and the catch returns without showing
                // anything.
                notifyID = nid < 1 ? 1 : nid;
            } catch (Throwable ex) {
                return;
            }
            if (data.containsKey("icon") && !StringUtils.isBlank(iconUrl)) {
                if (handler != null) {
                    // Glide's into() has to be called on the main thread. Posting to the service's
                    // handler moves the load off the message-delivery thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            Glide.with(context)
                                    .load(Uri.parse(iconUrl))
                                    .asBitmap().dontAnimate()
                                    .into(new SimpleTarget<Bitmap>(72, 72) {
                                        @Override
                                        public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                            showNotification(context, contentIntent, resource, title, messageBody, notifyID);
                                        }

                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            showNotification(context, contentIntent, null, title, messageBody, notifyID);
                                        }
                                    });
                        }
                    });
                } else {
                    // When no handler is given, the load is started on the calling thread, so this
                    // path needs a caller already on the main thread.
                    Glide.with(context).load(Uri.parse(iconUrl)).asBitmap().dontAnimate().into(new SimpleTarget<Bitmap>(72, 72) {
                        @Override
                        public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            showNotification(context, contentIntent, resource, title, messageBody, notifyID);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            showNotification(context, contentIntent, null, title, messageBody, notifyID);
                        }
                    });
                }
            } else {
                showNotification(context, pendingIntent, null, title, messageBody, notifyID);
            }
        }
    }

    /**
     * Sets the same small icon in both branches; only the large icon depends on the bitmap.
     * DEFAULT_ALL turns on the default sound, vibration and lights. Auto-cancel removes the
     * notification when tapped. Posting with an id already in use replaces that notification
     * instead of adding a second one.
     */
    private static void showNotification(Context context, PendingIntent pendingIntent, Bitmap largetIcon, String title, String message, int id) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

        if (largetIcon != null) {
            notificationBuilder.setLargeIcon(largetIcon);
            notificationBuilder.setSmallIcon(com.technow.tmt.R.mipmap.icon_new);
        } else {
            notificationBuilder.setSmallIcon(com.technow.tmt.R.mipmap.icon_new);
        }
        notificationBuilder.setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL);

        if (pendingIntent != null) {
            notificationBuilder.setContentIntent(pendingIntent);
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(id, notificationBuilder.build());
    }

    /**
     * Function "1" routes by "custom", and each route needs the matching user setting: the
     * system-notify switch for "3", "9", "4", "5" and "7", and the official-notify switch for "6".
     * Custom "8" and any unlisted value leave isOk false. Function "2" goes to handleNewsMessage,
     * which never returns true, so those pushes update state but show nothing. Any exception while
     * building also yields null.
     */
    private static Intent buildIntent(Context context, Map<String, String> map) {
        Intent intent = new Intent();
        boolean isOk = false;

        try {
            String custom = map.get("custom");  //消息推送类型
            String function = map.get("function");  //推送功能类型
            KLog.e(TAG, "custom=" + custom); //消息推送类型
            KLog.e(TAG, "function=" + function); //推送功能类型 1 2
            KLog.e(TAG, "map=" + map.toString());

            // For example, function "1" with custom "5" and a "data" JSON that parses to a
            // MediaEntity gives an intent for MusicRecommandActivity, provided the system-notify
            // switch is on.
            if ("1".equals(function)) {
                if ("3".equals(custom)) {   //个人信息
                    if (UserUtils.getSystemNotifyStatus() && prepareUserIntent(context, intent, custom, map)) {
                        isOk = true;
                    }
                } else if ("9".equals(custom)) {
                    if (UserUtils.getSystemNotifyStatus() && prepareActivityIntent(context, intent, custom, map)) {
                        isOk = true;
                    }
                } else if ("4".equals(custom)) {
                    if (UserUtils.getSystemNotifyStatus() && prepareTopicIntent(context, intent, custom, map)) {
                        isOk = true;
                    }
                } else if ("5".equals(custom)) {    //音乐推送
                    if (UserUtils.getSystemNotifyStatus() && prepareMusicIntent(context, intent, custom, map)) {
                        isOk = true;
                    }
                } else if ("7".equals(custom)) {
                    if (UserUtils.getSystemNotifyStatus() && prepareMainIntent(context, intent, custom, map)) {
                        isOk = true;
                    }
                } else if ("8".equals(custom)) {
                    // custom actions are not opened from a notification
                    isOk = false;
                } else if ("6".equals(custom)) {   //作品推送
                    if (UserUtils.getOfficialNotifyStatus() && prepareWorkIntent(context, intent, custom, map)) {
                        isOk = true;
                    }
                }
            } else if ("2".equals(function)) {
                if (handleNewsMessage(context, intent, map)) {
                    isOk = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            isOk = false;
        }

        // Returning null instead of the partly filled intent is what stops sendNotification; the
        // prepare helpers may already have set a class and extras before failing.
        if (!isOk) {
            intent = null;
        }

        return intent;
    }

    /**
     * A "data" JSON is preferred over "id": the id is consulted only when "data" is absent. An
     * unparsable "data" fails even when an "id" is also present. The "bfrom" and "custom" extras
     * are added on every path, but a false result discards the intent.
     */
    private static boolean prepareWorkIntent(Context context, Intent intent, String custom, Map<String, String> map) {
        boolean isOk = false;
        intent.setClass(context, BBclipDetailsActivity.class);

        Bundle bundle = new Bundle();

        if (map.containsKey("data")) {
            final String workModle_json = map.get("data");
            KLog.e(TAG, "work:" + workModle_json);
            final WorkModel workesModel = ResponseJsonParser.instance().readJsonWorksesModel(workModle_json);

            if (workesModel != null) {
                bundle.putSerializable("workModle", workesModel);
                // This write into the push map is the cover image sendNotification later loads as
                // the large icon.
                map.put("icon", workesModel.getCover());
                isOk = true;
            }
        } else if (map.containsKey("id")) {
            final String workId = map.get("id");
            if (!StringUtils.isBlank(workId)) {
                bundle.putSerializable("workId", workId);
                isOk = true;
            }
        }
        bundle.putString("bfrom", "push");
        bundle.putString("custom", custom);

        intent.putExtras(bundle);

        return isOk;
    }

    /**
     * Always opens MainActivity. The intent counts as ready only if "data" parses into banner
     * data. "action" defaults to "JUMP_FORM" only when the key is missing; a key present with a
     * null value passes null through. The custom type is set both inside the bundle and as a
     * separate extra under the same key.
     */
    private static boolean prepareActivityIntent(Context context, Intent intent, String custom, Map<String, String> map) {
        boolean isOk = false;

        intent.setClass(context, MainActivity.class);
        String action = "JUMP_FORM";
        if(map.containsKey("action")){
            action = map.get("action");
        }

        Bundle bundle = new Bundle();
        if (map.containsKey("data")) {
            final String activityModel_json = map.get("data");
            KLog.e(TAG, "activity:" + activityModel_json);
            final ExploreBannerData activityData = ResponseJsonParser.instance().readJsonExploreBannerData(activityModel_json);
            if (activityData != null) {
                bundle.putSerializable("ExploreBannerData", activityData); //创建活动
                bundle.putString("action", action);
                bundle.putString("custom", custom);
                bundle.putString("bfrom", "push");
                intent.putExtras(bundle);
                intent.putExtra("custom", custom);
                isOk = true;
            }
        }

        return isOk;
    }

    /**
     * The target class is chosen in two steps. First, action "JUMP_FORM" selects
     * ActivitiesActivity and any other action selects MainActivity. Then, banner data without a
     * big-banner URL overrides both with TopicActivity and a TagModel. For example, a banner with
     * id "12", no description and no big banner opens TopicActivity with a tag holding id "12" and
     * description "".
     */
    private static boolean prepareTopicIntent(Context context, Intent intent, String custom, Map<String, String> map) {
        boolean isOk = false;

        String action = "JUMP_FORM";
        if(map.containsKey("action")){
            action = map.get("action");
        }

        if("JUMP_FORM".equals(action)) {
            intent.setClass(context, ActivitiesActivity.class);
        }else{
            intent.setClass(context, MainActivity.class);
        }

        Bundle bundle = new Bundle();

        if (map.containsKey("data")) {
            final String activityModel_json = map.get("data");
            KLog.e(TAG, "activity:" + activityModel_json);
            final ExploreBannerData activityData = ResponseJsonParser.instance().readJsonExploreBannerData(activityModel_json);

            if (activityData != null) {
                if (StringUtils.isBlank(activityData.getBigBannerUrl())) {
                    TagModel tag = new TagModel();
                    tag.setId(activityData.getId());
                    // Empty or null name and description are stored as "" so the tag never carries
                    // null text.
                    if (!TextUtils.isEmpty(activityData.getDescription())) {
                        tag.setDescription(activityData.getDescription());
                    } else {
                        tag.setDescription("");
                    }
                    if (!TextUtils.isEmpty(activityData.getName())) {
                        tag.setName(activityData.getName());
                    } else {
                        tag.setName("");
                    }
                    bundle.putSerializable("TagModel", tag); //进入话题
                    intent.setClass(context, TopicActivity.class);
                }else{
                    bundle.putSerializable("ExploreBannerData", activityData); //进入话题
                }

                bundle.putString("action", action);
                bundle.putString("custom", custom);
                bundle.putString("bfrom", "push");
                //初始化Intent
                intent.putExtras(bundle);
                isOk = true;
            }
        }

        return isOk;
    }


    /**
     * Either a parsed MediaEntity (from "data") or a non-blank "musicId" (from "id") is enough;
     * "data" wins when both keys are present.
     */
    private static boolean prepareMusicIntent(Context context, Intent intent, String custom, Map<String, String> map) {
        boolean isOk = false;

        intent.setClass(context, MusicRecommandActivity.class);

        Bundle bundle = new Bundle();

        if (map.containsKey("data")) {
            final String musicModel_json = map.get("data");
            final MediaEntity musicData = ResponseJsonParser.instance().readJsonMediaEntity(musicModel_json);

            if (musicData != null) {
                bundle.putSerializable("MUSIC_ENTITY", musicData);
                isOk = true;
            }
        } else if (map.containsKey("id")) {
            final String musicId = map.get("id");
            if (!StringUtils.isBlank(musicId)) {
                bundle.putString("musicId", musicId);
                isOk = true;
            }
        }
        bundle.putString("bfrom", "push");
        bundle.putString("custom", custom);

        intent.putExtras(bundle);

        return isOk;
    }

    /**
     * Returns false when the pushed user is the signed-in user, so no notification opens one's own
     * profile. For example, with signed-in id "42", a push for id "42" is dropped while one for
     * "43" opens UserActivity. With only an "id", a bare UserModel holding just that id is passed
     * on.
     */
    private static boolean prepareUserIntent(Context context, Intent intent, String custom, Map<String, String> map) {
        boolean isOk = false;

        intent.setClass(context, UserActivity.class);

        Bundle bundle = new Bundle();

        if (map.containsKey("data")) {
            final String userModel_json = map.get("data");
            final UserModel userData = ResponseJsonParser.instance().readJsonUserModel(userModel_json);

            if (userData != null) {
                //判断是否是当前用户，如果是就不启动了
                String userId = UserUtils.getAuthUserId();
                if (!StringUtils.isBlank(userId) && userId.equals(userData.getId())) {
                    return isOk;
                }
                //初始化Intent
                bundle.putSerializable("userModel", userData);
                isOk = true;
            }
        } else if (map.containsKey("id")) {
            final String userId = map.get("id");
            if (!StringUtils.isBlank(userId)) {
                UserModel userData = new UserModel();
                userData.setId(userId);
                String currentUserId = UserUtils.getAuthUserId();
                if (!StringUtils.isBlank(currentUserId) && currentUserId.equals(userData.getId())) {
                    return isOk;
                }
                //初始化Intent
                bundle.putSerializable("userModel", userData);
                isOk = true;
            }
        }
        bundle.putString("bfrom", "push");
        bundle.putString("custom", custom);

        intent.putExtras(bundle);

        return isOk;
    }


    /**
     * Never fails: MainActivity is opened with only the custom type, the action (default
     * "JUMP_FORM") and the push marker.
     */
    private static boolean prepareMainIntent(Context context, Intent intent, String custom, Map<String, String> map) {
        intent.setClass(context, MainActivity.class);
        String action = "JUMP_FORM";
        if(map.containsKey("action")){
            action = map.get("action");
        }

        Bundle bundle = new Bundle();

        bundle.putString("custom", custom);
        bundle.putString("action", action);
        bundle.putString("bfrom", "push");

        intent.putExtras(bundle);

        return true;
    }

    /**
     * Builds an implicit or explicit intent from raw push fields. It needs either an action, or
     * both pkg and cls; otherwise it returns false and the intent is left untouched. Both pkg and
     * cls make the intent explicit; pkg alone only restricts it to that package. With no category
     * given, CATEGORY_DEFAULT is added.
     */
    private static boolean prepareCustomIntent(Context context, Intent intent, String custom, Map<String, String> map) {
        boolean isOk = false;
        String action = map.get("action");
        String data = map.get("data");
        String pkg = map.get("pkg");
        String cls = map.get("cls");
        String category = map.get("category");

        if (StringUtils.isBlank(action) && (StringUtils.isBlank(pkg) || StringUtils.isBlank(cls))) {

        } else {
            isOk = true;
            if (!StringUtils.isBlank(action)) {
                intent.setAction(action);
            }
            if (!StringUtils.isBlank(data)) {
                intent.setData(Uri.parse(data));
            }
            if (!StringUtils.isBlank(category)) {
                intent.addCategory(category);
            } else {
                intent.addCategory(Intent.CATEGORY_DEFAULT);
            }

            if (!StringUtils.isBlank(pkg) && !StringUtils.isBlank(cls)) {
                intent.setClassName(pkg, cls);
            } else if (!StringUtils.isBlank(pkg)) {
                intent.setPackage(pkg);
            }

            Bundle bundle = new Bundle();
            bundle.putString("action", action);
            bundle.putString("data", data);
            bundle.putString("pkg", pkg);
            bundle.putString("cls", cls);
            bundle.putString("category", category);
            bundle.putString("bfrom", "push");
            bundle.putString("custom", custom);

            intent.putExtras(bundle);

        }
        return isOk;
    }

    /**
     * Records which inbox counters have new items and tells open screens to refresh. Flags are
     * only ever set to true here, never cleared; a missing key counts as false. The event is
     * posted once if any of like, comment or attention is true. The result is always false, so
     * news pushes never become notifications.
     */
    private static boolean handleNewsMessage(Context context, Intent intent, Map<String, String> map) {
        boolean isOk = false;

        if (map.containsKey("data")) {
            final String newsMessage_json = map.get("data");
            KLog.e(TAG, "data=" + newsMessage_json);
            final JSONObject newsMessageData = ResponseJsonParser.instance().readJsonNewsMessage(newsMessage_json);

            if (newsMessageData != null) {
                boolean like = false;
                boolean comment = false;
                boolean attention = false;
                if (newsMessageData.containsKey("like")) {
                    like = newsMessageData.getBooleanValue("like");
                }
                if (newsMessageData.containsKey("comment")) {
                    comment = newsMessageData.getBooleanValue("comment");
                }
                if (newsMessageData.containsKey("attention")) {
                    attention = newsMessageData.getBooleanValue("attention");
                }

                KLog.e(TAG, "likeChanged=" + like);
                KLog.e(TAG, "commentChanged=" + comment);
                KLog.e(TAG, "attentionChanged=" + attention);

                boolean sendRefresh = false;

                if (attention) {
                    sendRefresh = true;
                    UserUtils.setNewAttentionMessage(attention);
                }
                if (comment) {
                    sendRefresh = true;
                    UserUtils.setNewCommentMessage(comment);
                }
                if (like) {
                    sendRefresh = true;
                    UserUtils.setNewLikeMessage(like);
                }
                if (sendRefresh) {
                    EventBus.getDefault().post(
                            new MessageChangedEvent(true, false));
                }
            }
        } else if (map.containsKey("id")) {

        }

        return isOk;
    }

    /**
     * Reads the same "function" and "custom" keys as buildIntent, but from a Bundle, and returns
     * the extras for the target screen or null. Unlike buildIntent, it does not check the
     * notification settings, and it handles custom "8". Function "2", unknown types and any
     * exception all give null.
     */
    public static Bundle parseBundle(Context context, Bundle bundle) {
        try {
            String custom = bundle.getString("custom");  //消息推送类型
            String function = bundle.getString("function");  //推送功能类型

            KLog.e(TAG, "custom=" + custom); //消息推送类型
            KLog.e(TAG, "function=" + function); //推送功能类型 1 2
            if ("1".equals(function)) {
                if ("3".equals(custom)) { //个人信息 需要传入用户ID
                    return parseUserBundle(context, custom, bundle);
                } else if ("5".equals(custom)) {   //音乐推送 需要传入音乐ID
                    return parseMusicBundle(context, custom, bundle);
                } else if ("6".equals(custom)) {   //作品推送 需要传入作品ID
                    return parseWorkBundle(context, custom, bundle);
                } else if ("7".equals(custom)) {   //首页入口
                    return parseMainBundle(context, custom, bundle);
                } else if ("8".equals(custom)) {    //自定义并且带有动作
                    return parseCustomBundle(context, custom, bundle);
                }else if ("4".equals(custom)) {   //标签推送
                    return parseTopicBundle(context, custom, bundle);
                }else if ("9".equals(custom)) {
                    return parseActivityBundle(context, custom, bundle);
                }
            } else if ("2".equals(function)) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Mirrors prepareWorkIntent without the icon side effect: "data" is preferred, "id" is used
     * only when "data" is absent, and null means neither produced a usable value.
     */
    private static Bundle parseWorkBundle(Context context, String custom, Bundle bundle) {
        Bundle bundle2 = new Bundle();
        if (bundle.containsKey("data")) {
            final String workModle_json = bundle.getString("data");
            final WorkModel workesModel = ResponseJsonParser.instance().readJsonWorksesModel(workModle_json);
            if (workesModel != null) {
                bundle2.putSerializable("workModle", workesModel);
                bundle2.putString("custom", custom);
                bundle2.putString("bfrom", "push");
                return bundle2;
            }
        } else if (bundle.containsKey("id")) {
            final String workId = bundle.getString("id");
            if (!StringUtils.isBlank(workId)) {
                bundle2.putSerializable("workId", workId);
                bundle2.putString("custom", custom);
                bundle2.putString("bfrom", "push");
                return bundle2;
            }
        }

        return null;
    }

    /**
     * Mirrors prepareActivityIntent: returns null unless "data" parses into banner data. "action"
     * defaults to "JUMP_FORM" only when the key is absent.
     */
    private static Bundle parseActivityBundle(Context context, String custom, Bundle extras) {
        String action = "JUMP_FORM";
        if(extras.containsKey("action")){
            action = extras.getString("action");
        }
        Bundle bundle = new Bundle();
        if (extras.containsKey("data")) {
            final String activityModel_json = extras.getString("data");
            final ExploreBannerData activityData = ResponseJsonParser.instance().readJsonExploreBannerData(activityModel_json);
            if (activityData != null) {
                bundle.putSerializable("ExploreBannerData", activityData); //创建活动
                bundle.putString("action", action);
                bundle.putString("custom", custom);
                bundle.putString("bfrom", "push");
                return bundle;
            }
        }
        return null;
    }

    /**
     * Applies the same banner-or-tag choice as prepareTopicIntent, but only fills the extras.
     * Choosing between ActivitiesActivity, MainActivity and TopicActivity is left to whoever uses
     * the returned bundle.
     */
    private static Bundle parseTopicBundle(Context context, String custom, Bundle extras) {
        String action = "JUMP_FORM";
        if(extras.containsKey("action")){
            action = extras.getString("action");
        }

        Bundle bundle = new Bundle();
        if (extras.containsKey("data")) {
            final String tagModel_json = extras.getString("data");
            final ExploreBannerData activityData = ResponseJsonParser.instance().readJsonExploreBannerData(tagModel_json);
            if (activityData != null) {
                if (StringUtils.isBlank(activityData.getBigBannerUrl())) {
                    TagModel tag = new TagModel();
                    tag.setId(activityData.getId());
                    if (!TextUtils.isEmpty(activityData.getDescription())) {
                        tag.setDescription(activityData.getDescription());
                    } else {
                        tag.setDescription("");
                    }
                    if (!TextUtils.isEmpty(activityData.getName())) {
                        tag.setName(activityData.getName());
                    } else {
                        tag.setName("");
                    }
                    bundle.putSerializable("TagModel", tag); //进入话题
                }else{
                    bundle.putSerializable("ExploreBannerData", activityData); //进入话题
                }

                bundle.putString("action", action);
                bundle.putString("custom", custom);
                bundle.putString("bfrom", "push");

                return bundle;
            }
        }
        return null;
    }

    /**
     * Same rule as prepareMusicIntent: a parsed MediaEntity from "data", or else a non-blank
     * "musicId" from "id"; null when neither works.
     */
    private static Bundle parseMusicBundle(Context context, String custom, Bundle bundle) {
        Bundle bundle2 = new Bundle();
        if (bundle.containsKey("data")) {
            final String musicModel_json = bundle.getString("data");
            final MediaEntity musicData = ResponseJsonParser.instance().readJsonMediaEntity(musicModel_json);
            if (musicData != null) {
                bundle2.putSerializable("MUSIC_ENTITY", musicData);
                bundle2.putString("custom", custom);
                bundle2.putString("bfrom", "push");
                return bundle2;
            }
        } else if (bundle.containsKey("id")) {
            final String musicId = bundle.getString("id");
            if (!StringUtils.isBlank(musicId)) {
                bundle2.putString("musicId", musicId);
                bundle2.putString("custom", custom);
                bundle2.putString("bfrom", "push");
                return bundle2;
            }
        }

        return null;
    }

    /**
     * Returns null for the signed-in user's own id on both the "data" and the "id" path, matching
     * prepareUserIntent.
     */
    private static Bundle parseUserBundle(Context context, String custom, Bundle bundle) {
        Bundle bundle2 = new Bundle();
        if (bundle.containsKey("data")) {
            final String userModel_json = bundle.getString("data");
            final UserModel userData = ResponseJsonParser.instance().readJsonUserModel(userModel_json);
            if (userData != null) {
                //判断是否是当前用户，如果是就不启动了
                String userId = UserUtils.getAuthUserId();
                if (!StringUtils.isBlank(userId) && userId.equals(userData.getId())) {
                    return null;
                }
                //初始化Intent
                bundle2.putSerializable("userModel", userData);
                bundle2.putString("custom", custom);
                bundle2.putString("bfrom", "push");
                return bundle2;
            }
        } else if (bundle.containsKey("id")) {
            final String userId = bundle.getString("id");
            if (!StringUtils.isBlank(userId)) {
                UserModel userData = new UserModel();
                userData.setId(userId);
                String currentUserId = UserUtils.getAuthUserId();
                if (!StringUtils.isBlank(currentUserId) && currentUserId.equals(userData.getId())) {
                    return null;
                }
                //初始化Intent
                bundle2.putSerializable("userModel", userData);
                bundle2.putString("custom", custom);
                bundle2.putString("bfrom", "push");
                return bundle2;
            }
        }

        return null;
    }

    /**
     * Always returns a bundle, even when "action" is missing, in which case it defaults to
     * "JUMP_FORM".
     */
    private static Bundle parseMainBundle(Context context, String custom, Bundle bundle) {

        String action = "JUMP_FORM";
        if(bundle.containsKey("action")){
            action = bundle.getString("action");
        }

        Bundle bundle2 = new Bundle();
        bundle2.putString("custom", custom);
        bundle2.putString("action", action);
        bundle2.putString("bfrom", "push");

        return bundle2;
    }

    /**
     * Copies the raw custom-intent fields into a new bundle without building an intent. Null means
     * there was neither an action nor a complete pkg/cls pair; the other fields may be null inside
     * the returned bundle.
     */
    private static Bundle parseCustomBundle(Context context, String custom, Bundle bundle) {
        String action = bundle.getString("action");
        String data = bundle.getString("data");
        String pkg = bundle.getString("pkg");
        String cls = bundle.getString("cls");
        String category = bundle.getString("category");

        Bundle bundle2 = null;
        if (StringUtils.isBlank(action) && (StringUtils.isBlank(pkg) || StringUtils.isBlank(cls))) {

        } else {
            bundle2 = new Bundle();
            bundle2.putString("action", action);
            bundle2.putString("data", data);
            bundle2.putString("pkg", pkg);
            bundle2.putString("cls", cls);
            bundle2.putString("category", category);
            bundle2.putString("custom", custom);
            bundle2.putString("bfrom", "push");
        }
        return bundle2;
    }
}
