/*
 * Shows a dialog pinned to the bottom of the screen that lists a video's comments, each with an
 * inline reply list that can be expanded, and turns taps into requests sent to the hosting
 * activity. Every load, like and delete goes out through Callbacks.doRequest with an integer code.
 * Results come back through the public methods bindCommentsData, bindCommentsBottomData,
 * onReplysSuccess, deleteComment, addCommentFirst and addSubCommentsLast, which change the
 * adapter's data. Expansion state and reply page numbers are kept per comment id in maps, because
 * the reply adapter is rebuilt on every row bind. The host must implement Callbacks, and the
 * fragment must be created through newInstance so that onViewCreated finds its UserModel argument.
 */
package com.telvibex.tmt.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.telvibex.tmt.activity.BBclipDetailsActivity;
import com.telvibex.tmt.baseAdapter.CommonAdapter;
import com.telvibex.tmt.baseAdapter.ViewHolder;
import com.telvibex.tmt.bean.comment.CommentContent;
import com.telvibex.tmt.bean.comment.SubComment;
import com.telvibex.tmt.bean.user.UserModel;
import com.telvibex.tmt.utils.DateUtils;
import com.telvibex.tmt.utils.PreferenceHelper;
import com.telvibex.tmt.utils.ScreenUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.wedget.swiptlistview.SwipeListView;
import com.bravetra.fine.utils.klog.KLog;
import com.technow.tmt.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频详情 评论
 */
public class VideoCommentsFragment extends DialogFragment
        implements View.OnClickListener {

    /**
     * Bundle key under which newInstance stores the UserModel and readUserModelArgument reads it
     * back.
     */
    private static final String KEY_USER_MODEL = "user_model";

    /**
     * The host activity, cast in onAttach and set to null in onDetach, so any click handler that
     * uses it only works while the fragment is attached.
     */
    private Callbacks callbacks;

    private SwipeListView commentsList;
    private LinearLayout commentBar;
    private ImageView closeButton;
    private View progressView;
    /**
     * Set from outside through setCommentClickListener; it may still be null when rows are bound,
     * and only the comment bar checks for that.
     */
    private CommentClickListener commentClickListener;
    /**
     * An id that is missing or mapped to false means the replies are collapsed to the first one;
     * cleared when page 0 of comments is bound.
     */
    private Map<String, Boolean> expandedStates = new HashMap<>();  // 回复列表的展开状态
    private CommonAdapter<CommentContent> commentAdapter;
    private UserModel userModel;
    /**
     * A key is created only when "more" is first tapped for a comment, and onReplysSuccess
     * increments only keys that already exist.
     */
    private Map<String, Integer> pageNumbers = new HashMap<>(); // 回复列表分页数量
    /**
     * Zero-based page of top-level comments; page 0 is requested first, and each scroll to the
     * bottom adds one before requesting.
     */
    private int currentPage;

    public static VideoCommentsFragment newInstance(UserModel userModel) {
        VideoCommentsFragment videoCommentsFragment = new VideoCommentsFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_USER_MODEL, userModel);
        videoCommentsFragment.setArguments(args);
        return videoCommentsFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog style must be set here, before the dialog is built, for the no-title style
        // and theme to take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.video_comments_dialog_style);
        currentPage = 0;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog is already non-null here because a DialogFragment creates its dialog before it
        // inflates the content view.
        getDialog().setCanceledOnTouchOutside(true);
        View v = inflater.inflate(R.layout.fragment_video_comments_dialog, container, false);
        Window window = getDialog().getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        window.setBackgroundDrawableResource(android.R.color.transparent); //设置window背景
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;//宽高可设置具体大小
        // Integer math multiplies before it divides, so a 1920-pixel screen gives 1920 * 2 / 3 =
        // 1280 pixels of dialog height.
        wlp.height = ScreenUtils.getScreenHeight(getContext()) * 2 / 3;
        window.setAttributes(wlp);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: userModel must be set before the adapter binds rows, which pass it to
        // getRealNameHead; listeners need the views from initViews; and the request needs
        // callbacks, which onAttach set earlier.
        userModel = readUserModelArgument();
        initViews(view);
        setListeners();
        requestFirstPage();
    }

    private void requestFirstPage() {
        // Code 1 with a null comment asks the host for a page of top-level comments, here page 0.
        callbacks.doRequest(1, null, currentPage);
    }

    private void setListeners() {
        closeButton.setOnClickListener(this);
        // Bumping currentPage before the request means the pages asked for run 0, 1, 2, and the
        // page number stays advanced whatever the outcome.
        commentsList.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage++;
                callbacks.doRequest(1, null, currentPage);
            }
        });
    }

    private void initViews(View view) {
        commentsList = (SwipeListView) view.findViewById(R.id.comments_list);
        commentBar = (LinearLayout) view.findViewById(R.id.comment_bar);
        closeButton = (ImageView) view.findViewById(R.id.iv_close);
        progressView = view.findViewById(R.id.comment_progress);
        commentBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentClickListener != null) {
                    // A null comment with isFirst true tells the listener that the bar was tapped
                    // rather than a particular comment.
                    commentClickListener.onCommentClicked(null, true);
                }
            }
        });
        // Each row bind fills in the comment's fields and then builds a fresh reply adapter for
        // the nested list, so only the expandedStates and pageNumbers maps carry reply state from
        // one bind to the next.
        commentAdapter = new CommonAdapter<CommentContent>(getContext(), R.layout.comment_item) {
            @Override
            protected void convert(final ViewHolder helper, final CommentContent comment) {
                if (comment != null) {
                    String fitTime = DateUtils.getFitTimeSpanByNow2(comment.getCreatedAt());
                    helper.setText(R.id.time, fitTime);
                    helper.setText(R.id.comment_content, comment.getRaw_message());
                    // A negative like count is clamped to zero and written back to the model, so
                    // the like handler always increments from zero or more.
                    if (comment.getLikes() < 0) {
                        comment.setLikes(0);
                    }
                    helper.setText(R.id.number_of_like, "" + comment.getLikes());
                    bindCommentButtons(helper, comment);
                    helper.setOnClickListener(R.id.layout, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            commentClickListener.onCommentClicked(comment, true);
                        }
                    });
                    if (comment.getAuthor() != null) {
                        // The returned array holds a kind code in [0], the display name in [1] and
                        // an avatar source in [2]; kinds "0" and "1" show the delete button, "1"
                        // loads the avatar through setMyHeadUrl, and "2" hides delete. Any other
                        // code leaves those views as they were last bound.
                        String[] nameHead = UserUtils.getRealNameHead(getContext(), userModel,comment);
                        if ("0".equals(nameHead[0])){
                            helper.setVisible(R.id.reply_delete,true);
                            helper.setText(R.id.author,nameHead[1],getContext().getString(R.string.circuit));
                            helper.setImageUrl(R.id.avatar, nameHead[2], R.drawable.default_round_head);
                        }else if ("1".equals(nameHead[0])){
                            helper.setVisible(R.id.reply_delete,true);
                            helper.setText(R.id.author,nameHead[1],getContext().getString(R.string.circuit));
                            helper.setMyHeadUrl(R.id.avatar,nameHead[2], R.drawable.default_round_head);
                        }else if ("2".equals(nameHead[0])){
                            helper.setVisible(R.id.reply_delete,false);
                            helper.setText(R.id.author,nameHead[1],getContext().getString(R.string.circuit));
                            helper.setImageUrl(R.id.avatar, nameHead[2], R.drawable.default_round_head);
                        }
                    }

                    // Whether the user liked a comment is kept on the device in PreferenceHelper
                    // under "key_comment_like", keyed by comment id; a null id always shows as not
                    // liked.
                    if (comment.getId() != null && PreferenceHelper.getInstance().getBoolean("key_comment_like",comment.getId(),false)) {
                        helper.setImageSelected(R.id.like_image, true);
                    } else {
                        helper.setImageSelected(R.id.like_image, false);
                    }
                    SwipeListView subCommentList = helper.getView(R.id.reply_list);
                    // The reply rows reuse the comment's author and avatar rules but have no like
                    // button, because bindCommentActions is called with isReply true.
                    final CommonAdapter<SubComment> subCommentAdapter = new CommonAdapter<SubComment>(getContext(), R.layout.reply_item) {
                        @Override
                        protected void convert(final ViewHolder helper, final SubComment reply) {
                            if (reply != null) {
                                String fitTime = DateUtils.getFitTimeSpanByNow2(reply.getCreatedAt());
                                helper.setText(R.id.time, fitTime);
                                TextView comment_content = helper.getView(R.id.comment_content);
                                bindReplyText(comment_content, reply);
                                // A SubComment can be passed where a CommentContent is expected,
                                // which the compiler allows only because SubComment is a subtype
                                // of CommentContent.
                                bindCommentActions(helper, reply, true);
                                helper.setOnClickListener(R.id.reply_layout, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        commentClickListener.onCommentClicked(reply, false);
                                    }
                                });
                                if (reply.getAuthor() != null) {
                                    String[] nameHead = UserUtils.getRealNameHead(getContext(), userModel,reply);
                                    if ("0".equals(nameHead[0])){
                                        helper.setVisible(R.id.reply_delete,true);
                                        helper.setText(R.id.author,nameHead[1],getContext().getString(R.string.circuit));
                                        helper.setImageUrl(R.id.avatar, nameHead[2], R.drawable.default_round_head);
                                    }else if ("1".equals(nameHead[0])){
                                        helper.setVisible(R.id.reply_delete,true);
                                        helper.setText(R.id.author,nameHead[1],getContext().getString(R.string.circuit));
                                        helper.setMyHeadUrl(R.id.avatar,nameHead[2], R.drawable.default_round_head);
                                    }else if ("2".equals(nameHead[0])){
                                        helper.setVisible(R.id.reply_delete,false);
                                        helper.setText(R.id.author,nameHead[1],getContext().getString(R.string.circuit));
                                        helper.setImageUrl(R.id.avatar, nameHead[2], R.drawable.default_round_head);
                                    }
                                }
                            }
                        }
                    };
                    subCommentList.setAdapter(subCommentAdapter);
                    final List<SubComment> subComments = comment.getSubcomments();
                    // Three cases: no replies hides the controls; exactly one reply shows it
                    // without expand controls; two or more show the first reply or all loaded
                    // replies, depending on expandedStates.
                    if (subComments != null && subComments.size() != 0) {
                        helper.setVisible(R.id.comment_divider, true);
                        final int subCommentsCount = comment.getSubCommentsCount();
                        helper.setText(R.id.total, getString(R.string.comment_reply_count, "" + subCommentsCount));
                        if (subComments.size() > 1) {
                            helper.setVisible(R.id.reply_operate, true);
                            // A row that is rebound after being expanded opens in the expanded
                            // state again, with the collapse action bound instead of the expand
                            // action.
                            if (expandedStates.containsKey(comment.getId()) && expandedStates.get(comment.getId())) {
                                KLog.e("dev_tag", "当前为展开状态");
                                subCommentAdapter.replaceAll(subComments);
                                bindCollapseAction(helper, comment, subCommentList, subCommentAdapter);
                            } else {
                                subCommentAdapter.add(subComments.get(0));
                                bindExpandAction(helper, comment, subCommentList, subCommentAdapter);
                            }
                        } else {
                            helper.setVisible(R.id.reply_operate, false);
                            if (subComments.size() > 0) {
                                subCommentAdapter.add(subComments.get(0));
                            }
                        }
                        KLog.i("Replys:" + comment.getId());
                        // The nested list is sized to the total height of its rows so that every
                        // reply shows inside the outer comment row.
                        calculateListHeight(subCommentList);
                    } else {
                        helper.setVisible(R.id.reply_operate, false);
                        helper.setVisible(R.id.comment_divider, false);
                        // This still runs when there are no replies: the fresh adapter is empty,
                        // so the height becomes 0 and a reused row does not keep an earlier reply
                        // list's height.
                        calculateListHeight(subCommentList);
                    }
                }
            }
        };
        commentsList.setAdapter(commentAdapter);
    }

    /**
     * Binds the collapsed state, where only the total label shows. Tapping it marks the comment as
     * expanded, shows all loaded replies and the fold control, and shows "more" only when the
     * server count is above 10 and above the number loaded. For example, a count of 25 with 3
     * loaded shows "more", while a count of 8 with 3 loaded does not.
     */
    private void bindExpandAction(final ViewHolder helper, final CommentContent comment, final SwipeListView subCommentList, final CommonAdapter<SubComment> subCommentAdapter) {
        final int subCommentsCount = comment.getSubCommentsCount();
        final List<SubComment> subComments = comment.getSubcomments();
        helper.setVisible(R.id.more, false);
        helper.setVisible(R.id.fold, false);
        helper.setVisible(R.id.total, true);
        helper.setVisible(R.id.more_progress, false);
        helper.setOnClickListener(R.id.total, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandedStates.put(comment.getId(), true);
                if (subCommentsCount > 10 && subCommentsCount > subComments.size()) {
                    helper.setVisible(R.id.total, false);
                    helper.setVisible(R.id.more, true);
                    bindMoreAction(helper, comment);
                } else {
                    helper.setVisible(R.id.more, false);
                    helper.setVisible(R.id.total, false);
                }
                helper.setVisible(R.id.fold, true);
                // The collapse handler hangs on fold_layout; it shrinks the adapter back to the
                // first reply and sizes the list again.
                helper.setOnClickListener(R.id.fold_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        expandedStates.put(comment.getId(), false);
                        helper.setVisible(R.id.total, true);
                        helper.setVisible(R.id.fold, false);
                        helper.setVisible(R.id.more, false);
                        subCommentAdapter.clearNonotify();
                        subCommentAdapter.add(subComments.get(0));
                        calculateListHeight(subCommentList);
                    }
                });
                subCommentAdapter.replaceAll(subComments);
                calculateListHeight(subCommentList);
            }
        });
    }

    /**
     * Binds the expanded state used when a row is rebound while open. Tapping fold collapses to
     * the first reply and sets a new listener on total that repeats the expand logic, so the two
     * states keep swapping on the same row.
     */
    private void bindCollapseAction(final ViewHolder helper, final CommentContent comment, final SwipeListView subCommentList, final CommonAdapter<SubComment> subCommentAdapter) {
        final int subCommentsCount = comment.getSubCommentsCount();
        final List<SubComment> subComments = comment.getSubcomments();
        // Same rule as in bindExpandAction: "more" appears only when the server count is above 10
        // and above the number of replies loaded.
        if (subCommentsCount > 10 && subCommentsCount > subComments.size()) {
            helper.setVisible(R.id.more, true);
            bindMoreAction(helper, comment);
        } else {
            helper.setVisible(R.id.more, false);
        }
        helper.setVisible(R.id.total, false);
        helper.setVisible(R.id.fold, true);
        helper.setVisible(R.id.more_progress, false);
        helper.setOnClickListener(R.id.fold, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandedStates.put(comment.getId(), false);
                helper.setVisible(R.id.fold, false);
                helper.setVisible(R.id.more, false);
                helper.setVisible(R.id.total, true);
                helper.setOnClickListener(R.id.total, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        expandedStates.put(comment.getId(), true);
                        KLog.e("dev_tag", "subCommentsCount=" + subCommentsCount);
                        KLog.e("dev_tag", "subComments.size()=" + subComments.size());
                        if (subCommentsCount > 10 && subCommentsCount > subComments.size()) {
                            helper.setVisible(R.id.more, true);
                            helper.setVisible(R.id.total, false);
                            bindMoreAction(helper, comment);
                        } else {
                            helper.setVisible(R.id.more, false);
                            helper.setVisible(R.id.total, false);
                        }
                        helper.setVisible(R.id.fold, true);
                        subCommentAdapter.replaceAll(subComments);
                        calculateListHeight(subCommentList);
                    }
                });
                // clearNonotify empties the adapter before the first reply is added back, leaving
                // one visible reply.
                subCommentAdapter.clearNonotify();
                subCommentAdapter.add(subComments.get(0));
                calculateListHeight(subCommentList);
            }
        });
    }

    /**
     * Hides "more" and fold while a reply page loads, and shows the progress view. The first tap
     * stores page 0 and asks for page 1; after a success, onReplysSuccess stores 1, so the next
     * tap asks for page 2.
     */
    private void bindMoreAction(final ViewHolder helper, final CommentContent comment) {
        helper.setOnClickListener(R.id.more_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.setVisible(R.id.more_progress, true);
                helper.setVisible(R.id.more, false);
                helper.setVisible(R.id.fold, false);
                int page;
                if (!pageNumbers.containsKey(comment.getId())) {
                    page = 0;
                    pageNumbers.put(comment.getId(), page);
                } else {
                    page = pageNumbers.get(comment.getId());
                }
                // Code 2 asks the host for a page of replies to this comment; the answer comes
                // back through onReplysSuccess.
                callbacks.doRequest(2, comment, page + 1);
            }
        });
    }

    private void bindReplyText(TextView tv, final SubComment reply) {
        // A missing reply target counts as anonymous, so the click does nothing and the text is
        // grey.
        boolean isAnonymous = reply.getReplyToUser() == null || reply.getReplyToUser().isAnonymous();
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        int start = getString(R.string.comment_reply).length();
        // A final copy of the anonymity flag, because the anonymous ClickableSpan class can only
        // capture final locals.
        final boolean isAnonymous2;
        int end;
        ForegroundColorSpan foregroundColorSpan;
        if (isAnonymous) {
            spannable.append(getString(R.string.comment_reply) + " " + getContext().getString(R.string.reply_anonymous_user) + ":" + reply.getRaw_message());
            end = start + getContext().getString(R.string.reply_anonymous_user).length() + 2;
            foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#999999"));
            isAnonymous2 = true;
        } else {
            spannable.append(getString(R.string.comment_reply) + "@" + reply.getReplyToUser().getName() + ":" + reply.getRaw_message());
            end = start + reply.getReplyToUser().getName().length() + 2;
            foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#0000FF"));
            isAnonymous2 = false;
        }
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                //去下划线
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View view) {
                if (!isAnonymous2) {
                    // 点击用户名
                    callbacks.onStatusChange(11, reply.getReplyToUser());
                }
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannable);
        // The colour span is added after the first setText, so the second setText is the one that
        // shows both spans.
        spannable.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what sends taps on the TextView to the ClickableSpan; without it
        // the name is not clickable.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(spannable);
    }

    private void bindCommentButtons(final ViewHolder helper, final CommentContent comment) {
        bindCommentActions(helper, comment, false);
    }

    /**
     * Used for both comments and replies. Author taps open user details only for authors that are
     * not anonymous. Delete is offered on both kinds, and like only when isReply is false.
     */
    private void bindCommentActions(final ViewHolder helper, final CommentContent comment, final boolean isReply) {
        if (comment.getAuthor() != null && !comment.getAuthor().isAnonymous()) {
            helper.setOnClickListener(R.id.image_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callbacks.onStatusChange(11, comment.getAuthor()); // 用户详情
                }
            });
            helper.setOnClickListener(R.id.author_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callbacks.onStatusChange(11, comment.getAuthor()); // 用户详情
                }
            });
        } else {
            // Listeners are cleared for anonymous or missing authors so that a reused row does not
            // keep the previous author's tap handler.
            View imageLayout = helper.getView(R.id.image_layout);
            imageLayout.setOnClickListener(null);
            View authorLayout = helper.getView(R.id.author_layout);
            authorLayout.setOnClickListener(null);
        }

        // Delete is gated in this order: network first, then an app token, then login state.
        // Without a token it sends (1, 10), when not logged in (4, 10), and otherwise it sends
        // code 10 with the comment.
        helper.setOnClickListener(R.id.reply_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks.hasNetWork()) {
                    if (TextUtils.isEmpty(UserUtils.getAppToken())) {
                        callbacks.onStatusChange(1, 10); // 去登陆
                    } else {
                        if (!UserUtils.isLogin()) {
                            callbacks.onStatusChange(4, 10); // 去登陆
                        } else {
                            callbacks.doRequest(10, comment, 0);
                        }
                    }
                } else {
                    callbacks.showShortToast(getContext().getString(R.string.toast_not_network));
                }
            }
        });

        if (!isReply) {
            // Likes go through the same network, token and login gates, passing 9 where delete
            // passes 10.
            helper.setOnClickListener(R.id.like_image, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callbacks.hasNetWork()) {
                        if (TextUtils.isEmpty(UserUtils.getAppToken())) {
                            callbacks.onStatusChange(1, 9);
                        } else {
                            if (!UserUtils.isLogin()) {
                                callbacks.onStatusChange(4, 9);
                            } else {
                                // A comment already marked as liked on the device only shows a
                                // toast, so each device sends at most one like per comment id.
                                boolean isLike = PreferenceHelper.getInstance().getBoolean("key_comment_like",comment.getId(),false);
                                int likeCount = comment.getLikes();
                                if (isLike) {
                                    callbacks.showShortToast(getContext().getString(R.string.already_like));
                                } else {
                                    // The count, icon, model and stored flag are all updated
                                    // before code 9 is sent, so the row shows the like without
                                    // waiting for the server.
                                    likeCount++;
                                    helper.setImageSelected(R.id.like_image, true);
                                    if (likeCount >= 0) {
                                        helper.setText(R.id.number_of_like, "" + likeCount);
                                    }
                                    comment.setLikes(likeCount);
                                    PreferenceHelper.getInstance().putBoolean("key_comment_like",comment.getId(), true);
                                    callbacks.doRequest(9, comment, 0);
                                }
                            }
                        }
                    } else {
                        callbacks.showShortToast(getContext().getString(R.string.toast_not_network));
                    }
                }
            });
        }
    }

    private UserModel readUserModelArgument() {
        // Assumes newInstance was used; without arguments getArguments returns null and this call
        // throws.
        return (UserModel) getArguments().getSerializable(KEY_USER_MODEL);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                // Only the close button is registered for this listener, so every other id falls
                // through to the default case.
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (commentAdapter != null) {
            // Clears the comment data when the fragment is destroyed.
            commentAdapter.clear();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast, when the fragment is attached, if the host activity does not implement
        // Callbacks; every request and toast relies on it.
        if (!(context instanceof Callbacks)) {
            throw new IllegalStateException("Fragment所在的Activity必须实现Callbacks接口");
        }
        callbacks = (Callbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    /**
     * Taking the activity type works only because BBclipDetailsActivity implements
     * CommentClickListener, which the assignment requires.
     */
    public void setCommentClickListener(BBclipDetailsActivity commentClickListener) {
        this.commentClickListener = commentClickListener;
    }

    /**
     * Nothing changes on failure, so pageNumbers keeps its value and the next tap on "more" asks
     * for the same page again.
     */
    public void onReplysFail() {

    }

    public void onReplysSuccess(List<SubComment> subComments) {
        // The parent comment is taken from the first reply's parent id. An empty list, a null
        // first item or a parent that is not among the loaded comments changes nothing.
        if (subComments != null && subComments.size() != 0 && subComments.get(0) != null) {
            String mainCommentId = subComments.get(0).getParent();
            if (!TextUtils.isEmpty(mainCommentId)) {
                if (commentAdapter != null) {
                    for (int i = 0; i < commentAdapter.getData().size(); i++) {
                        CommentContent cc = commentAdapter.getData().get(i);
                        if (mainCommentId.equals(cc.getId())) {
                            if (pageNumbers.containsKey(mainCommentId)) {
                                // Only a page seeded by bindMoreAction is advanced, so replies
                                // that arrive without a tap on "more" leave the paging count
                                // unchanged.
                                pageNumbers.put(mainCommentId, pageNumbers.get(mainCommentId) + 1);
                            }
                            cc.addLastSubcommentss(subComments);
                            // Only the matching row is refreshed, and its rebind sizes the reply
                            // list again through calculateListHeight.
                            commentAdapter.notifyDataSetChanged(commentsList, i);
                            break;
                        }
                    }
                }
            }
        }
    }

    public void bindCommentsData(List<CommentContent> commentContents) {
        // Reply paging and expansion state is reset when the first page is bound, before the new
        // comments are appended to the ones already shown.
        if (currentPage == 0) {
            pageNumbers.clear();
            expandedStates.clear();
        }
        // Data that arrives before initViews has created the adapter is dropped.
        if (commentAdapter != null) {
            commentAdapter.addAll(commentContents);
        }
    }

    public void deleteComment(CommentContent res) {
        if (commentAdapter != null) {
            // A non-empty parent id marks a reply, which is removed by id from its parent comment;
            // anything else is a top-level comment and is removed from the adapter.
            if (!TextUtils.isEmpty(res.getParent())) {
                for (int i = 0; i < commentAdapter.getData().size(); i++) {
                    CommentContent cc = commentAdapter.getData().get(i);
                    if (res.getParent().equals(cc.getId())) {
                        cc.removeSubcomments(res.getId());
                        commentAdapter.notifyDataSetChanged(commentsList, i);
                        break;
                    }
                }
            } else {
                commentAdapter.remove(res);
            }
        }
    }

    /**
     * Puts a new top-level comment at the head of the list.
     */
    public void addCommentFirst(CommentContent res) {
        if (commentAdapter != null) {
            commentAdapter.addFirst(res);
            if (commentAdapter.getCount() > 0){
                // The list is no longer empty, so the footer's "no comments" text from
                // bindCommentsBottomData is cleared at once.
                commentsList.setFooterNoMoreTextImmediately("");
            }
        }
    }

    public void addSubCommentsLast(SubComment res) {
        if (commentAdapter != null) {
            for (int i = 0; i < commentAdapter.getData().size(); i++) {
                CommentContent cc = commentAdapter.getData().get(i);
                if (res.getParent().equals(cc.getId())) {
                    cc.addLastSubcomments(res);
                    // The server count is raised with each added reply, for example from 4 to 5,
                    // so the total label and the "more" rule see the new reply.
                    cc.setSubCommentsCount(cc.getSubCommentsCount() + 1);
                    commentAdapter.notifyDataSetChanged(commentsList, i);
                    break;
                }
            }
        }
    }

    /**
     * Called by the host after a page of comments arrives. It hides the first-load progress view,
     * shows the "no comments" footer text only when the adapter is empty, and passes hasMore to
     * the list.
     */
    public void bindCommentsBottomData(boolean hasMore) {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        if (commentsList != null) {
            // commentAdapter is created in the same initViews call that sets commentsList, so a
            // non-null list means the adapter exists too.
            if (commentAdapter.getCount() == 0){
                commentsList.setFooterNoMoreText(getString(R.string.drop_down_list_footer_no_more_text3));
            }else {
                commentsList.setFooterNoMoreText("");
            }
            commentsList.setHasMore(hasMore);
            commentsList.onBottomComplete();
        }
    }

    /**
     * Posted to the view's queue so it runs after the current bind has set the adapter's content.
     * Each row is inflated and measured against the screen width minus reply_list_padding, and the
     * heights are added up with the dividers between rows. Three 60-pixel rows with a 1-pixel
     * divider give 180 + 1 * 2 = 182; an empty adapter gives 0.
     */
    public void calculateListHeight(final SwipeListView listView) {
        listView.post(new Runnable() {
            @Override
            public void run() {
                ListAdapter adapter = listView.getAdapter();
                if (adapter != null) {
                    int totalHeight = 0;
                    ViewGroup.LayoutParams params = listView.getLayoutParams();
                    if (params == null) {
                        params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    final int widthSpec = View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(getContext())
                            - getContext().getResources().getDimensionPixelSize(R.dimen.reply_list_padding), View.MeasureSpec.AT_MOST);
                    for (int i = 0; i < adapter.getCount(); i++) {
                        View listItem = adapter.getView(i, null, listView);
                        // A height spec of 0 is the UNSPECIFIED mode, so each row measures to its
                        // natural height under the AT_MOST width.
                        listItem.measure(widthSpec, 0);
                        totalHeight += listItem.getMeasuredHeight();
                    }
                    KLog.i("totalHeight:" + totalHeight);
                    params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
                    listView.setLayoutParams(params);
                    listView.requestLayout();
                }
            }
        });
    }

    /**
     * Lets the host read the comment page number for the request in progress.
     */
    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Setting this to 0 before the next bindCommentsData makes that call clear the per-comment
     * expansion and paging state.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public interface CommentClickListener {
        /**
         * isFirst is true for a top-level comment or for the comment bar, which passes a null
         * comment, and false for a reply.
         */
        void onCommentClicked(CommentContent comment, boolean isFirst);
    }

    public interface Callbacks {
        /**
         * The codes in use are 1 for a page of comments, 2 for replies to a comment, 9 for a like
         * and 10 for a delete; value carries the page number for 1 and 2 and is 0 for the others.
         */
        void doRequest(int rootId, CommentContent comment, int value);

        boolean hasNetWork();

        void showShortToast(String showTip);

        /**
         * Receives 11 with a user to open, and 1 or 4 with the code 9 or 10 of the like or delete
         * that was blocked by a missing token or login.
         */
        void onStatusChange(int rootId, Object object);
    }

}
