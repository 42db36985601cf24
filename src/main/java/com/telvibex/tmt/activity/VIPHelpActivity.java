/*
 * Shows a VIP help screen for the signed-in user. init reads the UserModel from the intent, and
 * loadVipData parses the VIP content that UserUtils stores. initView fills a privilege grid and
 * the description texts, then bindUserInfo fills the header with the user's avatar, nickname and
 * rank. Tapping a privilege whose description is not blank opens a one-button dialog, kept in
 * descDialog so only one shows at a time. Once the grid is filled, adjustListHeight sets its
 * height from the measured items after layout.
 */
package com.telvibex.tmt.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telvibex.tmt.baseAdapter.CommonAdapter;
import com.telvibex.tmt.baseAdapter.ViewHolder;
import com.telvibex.tmt.bean.user.UserModel;
import com.telvibex.tmt.bean.vipHelp.VipData;
import com.telvibex.tmt.bean.vipHelp.VipInfo;
import com.telvibex.tmt.http.json.ResponseJsonParser;
import com.telvibex.tmt.utils.ScreenUtils;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.bravetra.fine.utils.klog.KLog;
import com.technow.tmt.R;

public class VIPHelpActivity extends BaseActivity {
    private CommonAdapter<VipInfo> privilegeAdapter;
    /**
     * Current description dialog. It is checked so a new one is built only when none is showing,
     * and it is dismissed in onDestroy.
     */
    private Dialog descDialog;
    /**
     * Set only by init. It stays null when any of init's checks fails, and then bindUserInfo
     * leaves the header untouched.
     */
    private UserModel user;
    @Bind(R.id.vip_back)
    ImageView mImageBack;
    @Bind(R.id.vip_help_head)
    ImageView vip_help_head;
    @Bind(R.id.vip_head)
    ImageView vip_head;
    @Bind(R.id.vip_rank)
    ImageView vip_rank;
    @Bind(R.id.vip_privileges_grid)
    GridView vip_privileges_grid;
    @Bind(R.id.vip_name)
    TextView vip_name;
    @Bind(R.id.vip_rank_name)
    TextView vip_rank_name;
    @Bind(R.id.vip_desc)
    TextView vip_desc;
    @Bind(R.id.vip_desc_title)
    TextView vip_desc_title;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init runs before super.onCreate and its boolean result is not used; it only sets user.
        init();
        super.onCreate(savedInstanceState);
        // setContentView also binds the views, which initView needs below.
        setContentView(R.layout.activity_vip_help);
        VipData vip=loadVipData();
        // Without parsed VIP data, the grid and texts stay empty and the header is not filled
        // either, because bindUserInfo is only called from initView.
        if (vip!=null)
            initView(vip);
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Dismissed here so the dialog's window does not outlive the activity.
        if(descDialog!=null&&descDialog.isShowing()){
            descDialog.dismiss();
        }
    }

    private VipData loadVipData(){
        String xml=UserUtils.getVipInfo();
        VipData vip=ResponseJsonParser.instance().readJsonVipDataModel(xml);
        return vip;
    }

    @Override
    public void setContentView(int layoutResID){
        super.setContentView(layoutResID);
        onViewChanged();
    }

    @Override
    public void onViewChanged(){
        ButterKnife.bind(this);
        applyImmersiveMode();
    }

    public boolean initView(final VipData vip){
        privilegeAdapter = new CommonAdapter<VipInfo>(this,
                R.layout.item_vip_privi) {

            @Override
            protected void convert(ViewHolder helper, final VipInfo user) {
                if (user != null) {
                    helper.setImageUrl(R.id.vip_privi_img, user.getIcon(),R.drawable.default_round_head);
                    helper.setText(R.id.vip_privi_img_title, user.getTitle());
                }
            }
        };
        vip_privileges_grid.setAdapter(privilegeAdapter);
        // The adapter gets the same list the click handler indexes, so a grid position maps
        // directly into vip.getArrayData().
        privilegeAdapter.addAll(vip.getArrayData());
        vip_privileges_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VipInfo info=vip.getArrayData().get(position);
                KLog.e("vipdebug","info:desc="+info.getDesc());
                // A blank description opens nothing.
                if(!StringUtils.isBlank(info.getDesc())){
                    showDescDialog(info.getDesc());
                }
            }
        });
        vip_desc.setText(vip.getDesc());
        vip_desc_title.setText(vip.getTitle());
        bindUserInfo();
        // Called last, after the adapter has its items, because the posted measurement reads the
        // adapter's count.
        adjustListHeight(vip_privileges_grid);
        return true;
    }
    
    private void bindUserInfo(){
        if(user!=null){
            if(!TextUtils.isEmpty(user.getHeadUrl())){
                UserUtils.setHeadImage(VIPHelpActivity.this, user.getHeadUrl(), vip_head);
            }
            if(!TextUtils.isEmpty(user.getNickName())){
                vip_name.setText(user.getNickName());
            }else{
                vip_name.setText(getString(R.string.user_unknown));
            }
            // Level strings map to drawable levels: "ONE" to 2, "TWO" to 3, "THREE" to 4, and
            // anything else, including null, to 1. The banner and the rank icon always get the
            // same level.
            if("ONE".equals(user.getLevel())){
                vip_help_head.setImageLevel(2);
                vip_rank.setImageLevel(2);
                vip_rank_name.setText(R.string.vip_rank_name_1);
            }else if("TWO".equals(user.getLevel())){
                vip_help_head.setImageLevel(3);
                vip_rank.setImageLevel(3);
                vip_rank_name.setText(R.string.vip_rank_name_2);
            }else if("THREE".equals(user.getLevel())){
                vip_help_head.setImageLevel(4);
                vip_rank.setImageLevel(4);
                vip_rank_name.setText(R.string.vip_rank_name_3);
            }else{
                vip_help_head.setImageLevel(1);
                vip_rank.setImageLevel(1);
                vip_rank_name.setText(R.string.vip_rank_name_g);
            }
        }
    }

    @Override
    public boolean init() {
        // Each failed check returns false: no intent, no extras, not logged in, no "userModel"
        // key, or a null value.
        if(getIntent()==null){return false;}
        Bundle mBundle = getIntent().getExtras();
        if(mBundle==null){return false;}
        if(!UserUtils.isLogin()){return false;}
        try {
            if(mBundle.containsKey("userModel")){
                user = (UserModel)getIntent().getExtras().getSerializable("userModel");
                if(user!=null){
                    return true;
                }
            }
        } catch (Throwable e) {
            // Any error while reading the extra, including a failed cast, is treated as having no
            // user.
            return false;
        }
        return false;
    }

    private void showDescDialog(String des) {
        // A dialog is only built when none is showing, so repeated taps do not stack dialogs. Each
        // build replaces descDialog.
        if (descDialog == null || !descDialog.isShowing()) {
            View v = LayoutInflater.from(this).inflate(
                    R.layout.des_dialog, null);
            TextView textView=(TextView) v.findViewById(R.id.des_dialog_text);
            textView.setText(des);
            Button positive = (Button) v.findViewById(R.id.des_dialog_positive);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDescDialog();
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            descDialog = builder.create();
            descDialog.show();
            // The custom view goes onto the window after show(), because AlertDialog installs its
            // own content when first shown and would otherwise replace it.
            descDialog.getWindow().setContentView(v);
            descDialog.getWindow().setGravity(Gravity.CENTER);
        }
    }

    private void dismissDescDialog() {
        if (descDialog != null && descDialog.isShowing()) {
            descDialog.dismiss();
        }
    }
    private void adjustListHeight(final AbsListView listView){
       // Posted to the view's queue so the measurement runs later, after the view is attached and
       // its adapter is set.
       listView.post(new Runnable() {
           @Override
           public void run() {

               ListAdapter listAdapter = (ListAdapter) listView.getAdapter();
               if (listAdapter == null) {
                   return;
               }
               int totalHeight = 0;
               ViewGroup.LayoutParams params = listView.getLayoutParams();
               // A list without layout params gets full width and wrap content, and its height is
               // then overwritten below.
               if (params == null)
                   params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                           ViewGroup.LayoutParams.WRAP_CONTENT);

               // Items are measured AT_MOST the screen width minus the list padding, so wide items
               // wrap as they would on screen, and their height is left unconstrained.
               int desiredWidth = View.MeasureSpec.makeMeasureSpec(
                       ScreenUtils.getScreenWidth(VIPHelpActivity.this)-getResources()
                               .getDimensionPixelSize(R.dimen.reply_list_padding),
                       View.MeasureSpec.AT_MOST);
               int count = listAdapter.getCount();
               if(listView instanceof GridView){
                   // three columns per row
                   count =(int)Math.ceil(count/3.0);
               }
               // One item height is added for each counted entry, so for a grid the loop measures
               // items 0 to rows-1. For example, 7 items give ceil(7/3.0) = 3 rows, so items 0, 1
               // and 2 are measured.
               for (int i = 0; i < count; i++) {
                        View listItem = listAdapter.getView(i, null, listView);
                        listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                        int itemHeight = listItem.getMeasuredHeight();
                        totalHeight += itemHeight;
               }
               int listHeight;
               if(listView instanceof GridView){
                   // E.g. 3 rows of 100px with 10px spacing give 300 + 10 * 2 = 320.
                   listHeight = totalHeight + (((GridView) listView).getVerticalSpacing() * (count - 1));
               }else{
                   listHeight = totalHeight + (((ListView) listView).getDividerHeight() * count - 1);
               }
               // The computed height replaces the list's layout height, and requestLayout applies
               // it.
               params.height = listHeight;
               KLog.i("totalHeight:" + totalHeight);
               listView.setLayoutParams(params);
               listView.requestLayout();
           }
       });
    }
}
