/*
 * Drives a comment list: initComments builds the adapter that renders each comment and wires the
 * row clicks, and the remaining methods edit or read that adapter. Network work is handed to a
 * CommentsListener using numeric action codes: 1 to load, 9 to like, 10 to delete. Login problems
 * are reported through onStatusChange with status 1 (no token) or 4 (not logged in). Likes are
 * remembered locally under a per-comment preference flag, so a comment can be liked only once on
 * this device. initComments must run before getComments, which uses the adapter without a null
 * check.
 */
package com.telvibex.tmt.activity.other;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.baseAdapter.CommonAdapter;
import com.telvibex.tmt.baseAdapter.ViewHolder;
import com.telvibex.tmt.bean.comment.CommentContent;
import com.telvibex.tmt.bean.comment.CommentPage;
import com.telvibex.tmt.bean.user.UserModel;
import com.telvibex.tmt.http.HttpUtils;
import com.telvibex.tmt.http.json.ResponseJsonParser;
import com.telvibex.tmt.utils.DateUtils;
import com.telvibex.tmt.utils.PreferenceHelper;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.wedget.swiptlistview.SwipeListView;
import com.technow.tmt.R;

import java.util.Iterator;
import java.util.List;

/**
 * 评论管理类
 */
public class CommentsController {
    /**
     * Sent as the status to onStatusChange, together with the comment's author, when the avatar or
     * author area is tapped.
     */
    public static final int OPEN_PROFILE = 11;
    private Context context;
    private CommonAdapter<CommentContent> adapter;
    private CommentsListener listener;

    public CommentsController(Context context, CommentsListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Clears the footer's "no more" text and attaches a new adapter, replacing any earlier one and
     * the data it held.
     */
    public void initComments(SwipeListView commentListView, final UserModel meModel) {
        commentListView.setFooterNoMoreText("");
        adapter = new CommonAdapter<CommentContent>(context, R.layout.comment_item) {
            @Override
            protected void convert(ViewHolder helper, final CommentContent comment) {
                if (comment != null) {

                    //评论时间
                    String fitTime = DateUtils.getFitTimeSpanByNow2(comment.getCreatedAt());
                    helper.setText(R.id.time, fitTime);
                    //评论内容
                    helper.setText(R.id.comment_content, comment.getRaw_message());
                    //点赞数目
                    if (comment.getLikes() < 0) {
                        comment.setLikes(0);
                    }
                    helper.setText(R.id.number_of_like, comment.getLikes() + "");

                    bindItemClicks(helper, comment);

                    if (comment.getAuthor() != null) {
                        // The returned array holds a code in [0], a display name in [1] and an
                        // avatar URL in [2]. Codes "0" and "1" show the delete button, and "1"
                        // loads the avatar through setMyHeadUrl. Code "2" hides the delete button.
                        // Any other code leaves the recycled row's author views unchanged.
                        String[] nameHead = UserUtils.getRealNameHead(context, meModel, comment);
                        if ("0".equals(nameHead[0])) {
                            helper.setVisible(R.id.reply_delete, true);
                            helper.setText(R.id.author, nameHead[1], context.getString(R.string.circuit));
                            helper.setImageUrl(R.id.avatar, nameHead[2], R.drawable.default_round_head);
                        } else if ("1".equals(nameHead[0])) {
                            helper.setVisible(R.id.reply_delete, true);
                            helper.setText(R.id.author, nameHead[1], context.getString(R.string.circuit));
                            helper.setMyHeadUrl(R.id.avatar, nameHead[2], R.drawable.default_round_head);
                        } else if ("2".equals(nameHead[0])) {
                            helper.setVisible(R.id.reply_delete, false);
                            helper.setText(R.id.author, nameHead[1], context.getString(R.string.circuit));
                            helper.setImageUrl(R.id.avatar, nameHead[2], R.drawable.default_round_head);
                        }
                    }
                    // The else branch is needed because rows are recycled and a previous comment's
                    // liked state would otherwise remain.
                    if (comment.getId() != null && PreferenceHelper.getInstance().getBoolean("key_comment_like", comment.getId(), false)) {
                        helper.setImageSelected(R.id.like_image, true);
                    } else {
                        helper.setImageSelected(R.id.like_image, false);
                    }
                }
            }

        };

        commentListView.setAdapter(adapter);
    }

    protected void bindItemClicks(ViewHolder helper, final CommentContent comment) {
        // Anonymous or missing authors get their click listeners cleared, so a recycled row does
        // not open the previous author's profile.
        if (comment.getAuthor() != null && !comment.getAuthor().isAnonymous()) {
            helper.setOnClickListener(R.id.image_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onStatusChange(OPEN_PROFILE, comment.getAuthor());
                }
            });

            helper.setOnClickListener(R.id.author_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onStatusChange(OPEN_PROFILE, comment.getAuthor());
                }
            });
        } else {
            helper.setOnClickListener(R.id.image_layout, (View.OnClickListener) null);
            helper.setOnClickListener(R.id.author_layout, (View.OnClickListener) null);
        }


        helper.setOnClickListener(R.id.reply_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order of checks: network first (toast if absent), then an empty app token
                // (status 1), then login (status 4). Only a logged-in user reaches doRequest with
                // action 10; the 10 passed as the object tells the listener which action was
                // blocked.
                if (HttpUtils.isNetworkAvailable(context)) {
                    if (TextUtils.isEmpty(UserUtils.getAppToken())) {
                        listener.onStatusChange(1, 10);
                    } else if (!UserUtils.isLogin()) {
                        listener.onStatusChange(4, 10);
                    } else {
                        listener.doRequest(10, comment);
                    }
                } else {
                    ToastUtils.showMessage(context, R.string.toast_not_network);
                }
            }
        });
        helper.setOnClickListener(R.id.like_image, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gate as delete, using 9 to identify the like action.
                if (HttpUtils.isNetworkAvailable(context)) {
                    if (TextUtils.isEmpty(UserUtils.getAppToken())) {
                        listener.onStatusChange(1, 9);
                    } else if (!UserUtils.isLogin()) {
                        listener.onStatusChange(4, 9);
                    } else {
                        // 点赞状态保存在本地偏好设置中
                        boolean isLike = PreferenceHelper.getInstance().getBoolean("key_comment_like", comment.getId(), false);
                        int likeCount = comment.getLikes();
                        if (isLike) {
                            ToastUtils.showMessage(context, R.string.already_like);
                        } else {

                            // The update is applied before the request: for example, 3 likes
                            // becomes 4 on screen and in the model, and the local flag is saved,
                            // then action 9 is sent. The flag is not cleared here if the request
                            // later fails.
                            likeCount++;
                            helper.setImageSelected(R.id.like_image, true);
                            if (likeCount >= 0) {
                                helper.setText(R.id.number_of_like, likeCount + "");
                            }

                            comment.setLikes(likeCount);
                            PreferenceHelper.getInstance().putBoolean("key_comment_like", comment.getId(), true);
                            listener.doRequest(9, comment);
                        }
                    }
                } else {
                    ToastUtils.showMessage(context, R.string.toast_not_network);
                }
            }
        });
    }

    /**
     * Checks connectivity through the listener rather than HttpUtils, and asks it to load with
     * action 1 and no comment.
     */
    public void loadComments(String contentId) {
        if (listener.hasNetWork()) {
            listener.doRequest(1, null);
        } else {
            listener.showShortToast(context.getString(R.string.toast_not_network));
        }
    }

    /**
     * Appends, never replaces, so successive pages accumulate in the list. The parsed page is
     * returned even when it has no content; it is null if the parser returns null.
     */
    public CommentPage getComments(JSONObject result, String contentId) {
        CommentPage data = ResponseJsonParser.instance().readCommentListJson(result);
        if (data != null) {
            List<CommentContent> responses = data.getContent();
            if (responses != null && responses.size() > 0) {
                adapter.addAll(responses);
            }
        }
        return data;
    }

    /**
     * Removes by the adapter's own matching of the object; delete below matches by id instead.
     */
    public void deleteComment(CommentContent res) {
        if (adapter != null) {
            adapter.remove(res);
        }
    }

    public void addCommentFirst(CommentContent res) {
        if (adapter != null) {
            adapter.addFirst(res);
        }
    }

    public int getCommentSize() {
        return adapter != null ? adapter.getCount() : 0;
    }

    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Finds the first adapter item whose id equals the given comment's id and removes only that
     * one. It returns quietly when the id is empty or nothing matches.
     */
    public void delete(CommentContent comment) {
        if (adapter != null && !TextUtils.isEmpty(comment.getId())) {
            List<CommentContent> datas = adapter.getData();
            Iterator<CommentContent> iterator = datas.iterator();
            CommentContent CommentContent;
            do {
                if (!iterator.hasNext()) {
                    return;
                }
                CommentContent = iterator.next();
            } while (!comment.getId().equals(CommentContent.getId()));
            adapter.remove(CommentContent);
        }
    }

    /**
     * Uses the same first-match-by-id search as delete, then copies the like count onto the stored
     * item and redraws the list.
     */
    public void changeLike(CommentContent comment) {
        if (adapter != null && !TextUtils.isEmpty(comment.getId())) {
            List<CommentContent> datas = adapter.getData();
            Iterator<CommentContent> iterator = datas.iterator();
            CommentContent CommentContent;
            do {
                if (!iterator.hasNext()) {
                    return;
                }
                CommentContent = iterator.next();
            } while (!comment.getId().equals(CommentContent.getId()));
            CommentContent.setLikes(comment.getLikes());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Implemented by the screen that owns the list. It performs requests, reacts to status codes,
     * shows toasts and reports connectivity.
     */
    public interface CommentsListener {

        void doRequest(int action, CommentContent comment);

        void onStatusChange(int status, Object obj);

        void showShortToast(String toastMessage);

        boolean hasNetWork();

        Handler getHandler();
    }

    /**
     * Empties the adapter but keeps it attached, so later calls still find a non-null adapter.
     */
    public void detroy() {
        if (adapter != null) {
            adapter.clear();
        }
    }
}
