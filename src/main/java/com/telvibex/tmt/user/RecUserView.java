/*
 * Displays one row of recommended users as a grid whose column count and width match the list
 * size, each cell with a level badge and a follow toggle. The constructors inflate the layout and
 * bind the views. initRecUser must run next to build the adapter and store the list and the
 * listener. A follow tap only flips the icon and notifies the listener; the model's attention
 * status changes later through changeAttention or notifyDataSetChanged, which then redraw.
 */
package com.telvibex.tmt.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.baseAdapter.CommonAdapter;
import com.telvibex.tmt.baseAdapter.ViewHolder;
import com.telvibex.tmt.bean.user.RecUserModel;
import com.telvibex.tmt.eventbus.AttentionEvent;
import com.telvibex.tmt.eventbus.UserEvent;
import com.telvibex.tmt.utils.UserUtils;
import com.technow.tmt.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RecUserView extends FrameLayout {

    @Bind(R.id.rec_user)
    GridView mRecUserList;
    @Bind(R.id.rec_user_close) ImageView rec_user_close;

    private CommonAdapter<RecUserModel> adapter;
    private ArrayList<Integer> selectedPositions = new ArrayList<>();
    /**
     * The same list that was passed to initRecUser. changeAttention and notifyDataSetChanged
     * search it by user id, so both rely on initRecUser having run.
     */
    private List<RecUserModel> userModels;

    public RecUserView(Context context) {
        this(context, null);
    }

    public RecUserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecUserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        inflate(context, R.layout.rec_user_view, this);
        ButterKnife.bind(this);
    }

    public void initRecUser(final List<RecUserModel> recUserModels, final RecUserListener listener) {

        adapter = new CommonAdapter<RecUserModel>(getContext(), R.layout.item_rec_user) {

            @Override
            protected void convert(final ViewHolder helper, final RecUserModel user) {
                if(user != null) {
                    helper.setImageUrl(R.id.user_head, user.getHeadUrl(), R.drawable.default_round_head);
                    // -1 means no badge. Levels ONE, TWO and THREE pick bronze, silver and gold,
                    // and any other level hides the badge view.
                    int user_weight_img = -1;
                    if("ONE".equals(user.getLevel())) {
                        user_weight_img = R.mipmap.rec_user_bronze;
                    } else if("TWO".equals(user.getLevel())) {
                        user_weight_img = R.mipmap.rec_user_silver;
                    } else if("THREE".equals(user.getLevel())) {
                        user_weight_img = R.mipmap.rec_user_gold;
                    }

                    if(user_weight_img != -1) {
                        helper.setVisible(R.id.user_weight_img, true);
                        helper.setImageUrl(R.id.user_weight_img, "", user_weight_img);
                    } else {
                        helper.setVisible(R.id.user_weight_img, false);
                    }

                    // Status -1 counts as not yet resolved and is filled in once from the
                    // isIsAttention flag. Statuses 0 and 1 are kept, so later changes made by
                    // changeAttention win over that flag.
                    if (user.getAttentionStatus() == -1) {
                        if (user.isIsAttention()) {
                            user.setAttentionStatus(1);
                        } else {
                            user.setAttentionStatus(0);
                        }
                    }

                    // Any status other than 1 shows as not followed.
                    boolean isAttention = false;
                    if (user.getAttentionStatus() == 1) {
                        isAttention = true;
                    } else if (user.getAttentionStatus() == 0) {
                        isAttention = false;
                    }

                    if(isAttention) {
                        helper.setImageResource(R.id.item_user_follow, R.mipmap.icon_followed);
                    } else {
                        helper.setImageResource(R.id.item_user_follow, R.mipmap.icon_not_followed);
                    }

                    final boolean isAttention2 = isAttention;

                    // The tap flips only the icon, based on the status captured when the row was
                    // bound. The model stays unchanged until changeAttention or
                    // notifyDataSetChanged updates it and the row is rebound.
                    helper.setOnClickListener(R.id.item_user_follow, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isAttention2) {
                                helper.setImageResource(R.id.item_user_follow, R.mipmap.icon_not_followed);
                            } else {
                                helper.setImageResource(R.id.item_user_follow, R.mipmap.icon_followed);
                            }
                            listener.onItemFollowClick(user);
                        }
                    });
                }
            }

            @Override
            protected void convert(ViewHolder helper, RecUserModel user, int position) {
                selectedPositions.add(position);
            }
        };
        mRecUserList.setAdapter(adapter);

        userModels = recUserModels;
        adapter.addAll(recUserModels);
        this.listener = listener;
        // The grid is laid out as one row whose width is n item widths plus n-1 gaps. Example: 3
        // users, 80px items and 10px gaps give 3*80 + 2*10 = 260px.
        mRecUserList.setNumColumns(recUserModels.size());
        ViewGroup.LayoutParams params = mRecUserList.getLayoutParams();
        params.width = getContext().getResources().getDimensionPixelSize(R.dimen.rec_user_item_width)
                * recUserModels.size() + getContext().getResources().
                getDimensionPixelSize(R.dimen.rec_user_item_padding) * (recUserModels.size() - 1);
        mRecUserList.setLayoutParams(params);
        mRecUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes straight into recUserModels, the same list handed to the
                // adapter.
                listener.onRecUserClicked(recUserModels.get(position));
            }
        });
    }

    /**
     * Set by initRecUser. CloseClick checks it for null because the close button is bound in the
     * constructor, before any listener exists.
     */
    private RecUserListener listener;

    /**
     * Callbacks the host supplies to react to taps on a user, on the follow icon and on the close
     * button.
     */
    public interface RecUserListener {
        void onRecUserClicked(RecUserModel user);

        void onItemClose(RecUserModel user);

        void onItemFollowClick(RecUserModel user);

        void closeClick();
    }

    @OnClick(R.id.rec_user_close)
    void CloseClick() {
        if(listener != null)
            listener.closeClick();
    }

    /**
     * Toggles the followed state of the first user whose id equals the JSON userId. Status 0
     * becomes 1 and posts an AttentionEvent with method 1; status 1 becomes 0 with method 2; any
     * other status is left unchanged and posts no AttentionEvent. A UserEvent is posted for any
     * match, and only that row is redrawn; with no match or a null userId, nothing happens.
     */
    public void changeAttention(JSONObject content) {
        String attentionUserID = content.getString("userId");
        Integer removeIndex = -1;
        if (attentionUserID != null) {
            for (int i = 0; i < userModels.size(); i++) {
                RecUserModel userModel = userModels.get(i);
                if (attentionUserID.equals(userModel.getId())) {
                    int method = -1;
                    if (userModel.getAttentionStatus() == 0) {
                        // 从未关注改为关注
                        userModel.setAttentionStatus(1);
                        method = 1;
                    } else if (userModel.getAttentionStatus() == 1) {
                        userModel.setAttentionStatus(0);
                        method = 2;
                    }
                    removeIndex = i;
                    if (method != -1) {
                        EventBus.getDefault().post(new AttentionEvent(UserUtils.getAuthUserId(), attentionUserID, method));
                    }
                    EventBus.getDefault().post(new UserEvent(userModel));
                    break;
                }
            }
            if (removeIndex > -1) {
                adapter.notifyDataSetChanged(mRecUserList, removeIndex);
            }
        }
    }

    /**
     * Sets the status on the first user with the given id and redraws; an unmatched id changes
     * nothing and redraws nothing. An empty id redraws all rows without changing any model, and
     * nothing happens before initRecUser has built the adapter.
     */
    public void notifyDataSetChanged(String id, int attentionStatus) {
        if (adapter != null) {
            if (!"".equals(id)) {
                for(RecUserModel user : userModels) {
                    if(id.equals(user.getId())) {
                        user.setAttentionStatus(attentionStatus);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
