/*
 * Lists reward transaction records in a RecyclerView, one row per record showing its time, a label
 * and a signed amount. onCreateViewHolder inflates the row and caches its three TextViews in a
 * RewardViewHolder. onBindViewHolder formats the record's creation time and picks the label, sign
 * and colour from the record's type. setListData swaps in a new backing list and redraws every
 * row.
 */
package com.telvibex.tmt.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvibex.tmt.bean.RewardInfoBean;
import com.technow.tmt.R;
import com.tencent.rtmp.TXLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 打赏记录页面RecyclerView Adapter
 */
public class RewardRecordAdapter extends RecyclerView.Adapter<RewardRecordAdapter.RewardViewHolder> {

    private List<RewardInfoBean.TransactionRecords> records;

    private Context context;
    public RewardRecordAdapter(Context context, List<RewardInfoBean.TransactionRecords> datas) {
        records = datas;
        this.context = context;
    }
    @Override
    public void onBindViewHolder(RewardViewHolder holder, int position) {
        // A new formatter is built on each bind. new Date(long) reads createdAt as epoch
        // milliseconds, and the result is printed in the default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String timeString = sdf.format(new Date(records.get(position).getCreatedAt()));
        holder.timeText.setText(timeString);
        TXLog.e("xxx","id= "+records.get(position).getId());
        // Only CASH_OUT is treated as a withdrawal: a value of 5 shows as -5 in the withdrawal
        // colour. Any other type is labelled as a sharing reward and shows +5 in the balance
        // colour.
        if (records.get(position).getType().equals("CASH_OUT")) {
            holder.messageText.setText(context.getString(R.string.withdraw_cash));
            holder.amountText.setText("-" + records.get(position).getValue());
            holder.amountText.setTextColor(context.getResources().getColor(R.color.publish_dialog_save_text_color));
        } else {
            holder.messageText.setText(context.getString(R.string.sharing_rewards));
            holder.amountText.setText("+" + records.get(position).getValue());
            holder.amountText.setTextColor(context.getResources().getColor(R.color.cash_out_balance_detail_color));
        }
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public RewardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_reward_info_item, parent, false);
        RewardViewHolder vh = new RewardViewHolder(v);
        return vh;
    }

    public class RewardViewHolder extends RecyclerView.ViewHolder{

        public TextView timeText;
        public TextView messageText;
        public TextView amountText;

        public RewardViewHolder(View v) {
            super(v);
            timeText = (TextView) v.findViewById(R.id.tv_time);
            messageText = (TextView) v.findViewById(R.id.tv_message);
            amountText = (TextView) v.findViewById(R.id.tv_amount);
        }
    }

    /**
     * Replaces the list reference instead of merging into it, then notifyDataSetChanged rebinds
     * all visible rows. It must be called on the main thread, like any RecyclerView adapter
     * notification.
     */
    public void setListData(List<RewardInfoBean.TransactionRecords> datas) {
        records = datas;
        notifyDataSetChanged();
    }
}
