/*
 * Lists wallet transactions in a RecyclerView, reusing the same row layout and view ids as the
 * reward record list. Each bind formats the record's creation time and maps its type string to a
 * label and a formatted amount. The amount is built from a minus or plus string resource, and a
 * colour is set per type. setListData replaces the whole list and redraws every row.
 */
package com.telvibex.tmt.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvibex.tmt.bean.wallet.WalletBean;
import com.technow.tmt.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WalletRecordAdapter extends RecyclerView.Adapter<WalletRecordAdapter.WalletViewHolder> {

    private List<WalletBean.WalletRecords> records;

    private Context context;
    public WalletRecordAdapter(Context context, List<WalletBean.WalletRecords> datas) {
        records = datas;
        this.context = context;
    }
    @Override
    public void onBindViewHolder(WalletViewHolder holder, int position) {
        // createdAt is read as epoch milliseconds and shown in the default time zone in the format
        // yyyy-MM-dd HH:mm:ss.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String timeString = sdf.format(new Date(records.get(position).getCreatedAt()));
        holder.timeText.setText(timeString);
        String type = records.get(position).getType();
        // A switch on a String compares with equals, so the match is exact and case-sensitive.
        // Only the four listed types get a label and amount.
        switch (type) {
            case "CASH_OUT":
                holder.messageText.setText(context.getString(R.string.withdraw_cash));
                // The value is passed as a format argument to the wallet_less resource, so the
                // sign and layout of the amount come from that string resource. The three credit
                // types below use wallet_plus in the same way.
                holder.amountText.setText(context.getString(R.string.wallet_less,records.get(position).getValue()));
                holder.amountText.setTextColor(context.getResources().getColor(R.color.publish_dialog_save_text_color));
                break;
            case "SIGN_AWARD":
                holder.messageText.setText(context.getString(R.string.wallet_sign_in));
                holder.amountText.setText(context.getString(R.string.wallet_plus,records.get(position).getValue()));
                holder.amountText.setTextColor(context.getResources().getColor(R.color.cash_out_balance_detail_color));
                break;
            case "POST_AWARD":
                holder.messageText.setText(context.getString(R.string.wallet_lottery));
                holder.amountText.setText(context.getString(R.string.wallet_plus,records.get(position).getValue()));
                holder.amountText.setTextColor(context.getResources().getColor(R.color.cash_out_balance_detail_color));
                break;
            case "ACTIVITY":
                holder.messageText.setText(context.getString(R.string.sharing_rewards));
                holder.amountText.setText(context.getString(R.string.wallet_plus,records.get(position).getValue()));
                holder.amountText.setTextColor(context.getResources().getColor(R.color.cash_out_balance_detail_color));
                break;
            // An unrecognised type leaves both label and amount blank, but the timestamp set above
            // still shows.
            default:
                holder.messageText.setText("");
                holder.amountText.setText("");
                break;
        }
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public WalletViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This is the same item layout RewardRecordAdapter inflates, so both adapters depend on
        // tv_time, tv_message and tv_amount existing in it.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_reward_info_item, parent, false);
        WalletViewHolder vh = new WalletViewHolder(v);
        return vh;
    }

    public class WalletViewHolder extends RecyclerView.ViewHolder{

        public TextView timeText;
        public TextView messageText;
        public TextView amountText;

        public WalletViewHolder(View v) {
            super(v);
            timeText = (TextView) v.findViewById(R.id.tv_time);
            messageText = (TextView) v.findViewById(R.id.tv_message);
            amountText = (TextView) v.findViewById(R.id.tv_amount);
        }
    }

    public void setListData(List<WalletBean.WalletRecords> datas) {
        records = datas;
        notifyDataSetChanged();
    }
}
