/*
 * Lets the user pick a region from a list sorted by letter, with a side bar of letters, a search
 * box that filters as they type, and a header grid of hot cities. Choosing a row or a hot city
 * returns its name under EXTRA_CITY with RESULT_OK and finishes. onCreate binds views and
 * registers with EventBus, then initView sets the title and wires the side bar and listeners. It
 * then builds the list, and that step also fills the side bar's letter index. A DismissEvent
 * posted on EventBus closes the screen, and the activity unregisters in onDestroy.
 */
package com.telvibex.tmt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telvibex.tmt.activity.other.IndiaProvenceSortAdapter;
import com.telvibex.tmt.activity.other.IndiaProvenceSortAdapter.IndiaProvence;
import com.telvibex.tmt.activity.other.TextArrayAdapter;
import com.telvibex.tmt.eventbus.DismissEvent;
import com.telvibex.tmt.utils.KeyboardUtils;
import com.telvibex.tmt.utils.ProvinceManager;
import com.telvibex.tmt.view.EditTextWithDel;
import com.telvibex.tmt.view.MainRelativeLayout;
import com.telvibex.tmt.view.PinyinComparator;
import com.telvibex.tmt.view.SideBar;
import com.technow.tmt.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IndiaProvenceLocateActivity extends BaseActivity {

    /**
     * Key of the result Intent extra that carries the chosen name, used by both the list and the
     * hot-city grid.
     */
    public static final String EXTRA_CITY = "city";

    @Bind(R.id.country_lvcountry)  protected ListView sortListView;
    @Bind(R.id.sidrbar)            protected SideBar sideBar;
    @Bind(R.id.dialog)             protected TextView dialog;
    @Bind(R.id.bbclip_title)       protected TextView bbclip_title;
    @Bind(R.id.et_search)          protected EditTextWithDel mEtCityName;
    @Bind(R.id.statusbar_color_view)   View mStatusbarColorView;
    @Bind(R.id.navbar_color_view)      View mNavbarColorView;
    @Bind(R.id.main_rel_layout)
    protected MainRelativeLayout main_rel_layout;

    private IndiaProvenceSortAdapter sortAdapter;
    /**
     * Full sorted list. The search filter always starts from this list, so clearing the search
     * restores it.
     */
    private List<IndiaProvence> sortedCities;
    /**
     * Kept so the search listener can detach the hot-city header while filtering and attach it
     * again when the box is empty.
     */
    private View headerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_locate);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean initView() {
        super.initView();

        bbclip_title.setText(getString(R.string.city_locate_title));
        // The null check means a layout without the root layout just skips the tap handler, whose
        // action is in onMainLayoutTouch.
        if (main_rel_layout != null) { main_rel_layout.setOnClickListener(mainLayoutClickListener); }
        setupSideBar();
        setupListeners();
        setupCityList();
        return true;
    }

    private void setupCityList() {
        // buildSortedList also pushes the letter index to the side bar, so setupSideBar must
        // already have run. It has, because initView calls it first.
        sortedCities = buildSortedList(ProvinceManager.getInstance().getCitys());

        // 根据a-z进行排序
        Collections.sort(sortedCities, new PinyinComparator());
        sortAdapter = new IndiaProvenceSortAdapter(this, sortedCities);
        headerView = createHotCityHeader();
        sortListView.addHeaderView(headerView);
        sortListView.setAdapter(sortAdapter);
    }

    private void setupListeners() {
        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = sortAdapter.getPositionForSection(s.charAt(0));
                // A result of -2 from the adapter skips scrolling.
                if (position != -2) {
                    // Adding the header count steps over the hot-city header row when it is shown.
                    sortListView.setSelection(position + sortListView.getHeaderViewsCount());
                }
            }
        });

        // ListView的点击事件
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 选择完城市
                Intent data = new Intent();
                // ListView positions count header rows, so the header count is subtracted to index
                // the adapter. For example, with the header shown, tapping position 1 gives item
                // 0.
                data.putExtra(EXTRA_CITY,
                        ((IndiaProvence) sortAdapter.getItem(position - sortListView.getHeaderViewsCount())).title);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });

        // 根据输入框输入值的改变来过滤搜索
        mEtCityName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterCities(s.toString());

                // Filtering runs before the header change, so the adapter already holds the
                // filtered list when the header is removed or restored.
                if (TextUtils.isEmpty(s)) {
                    sortListView.addHeaderView(headerView);
                } else {
                    sortListView.removeHeaderView(headerView);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setupSideBar() {
        // 设置选中字母的提示框
        sideBar.setTextView(dialog);
    }

    private View createHotCityHeader() {
        View headView = getLayoutInflater().inflate(R.layout.india_locate_headview, null);
        GridView mGvCity = (GridView) headView.findViewById(R.id.gv_hot_city);

        // 设置热门城市布局
        String[] datas = getResources().getStringArray(R.array.india_hot_city_array);
        final ArrayList<String> cityList = new ArrayList<String>();
        for (int i = 0; i < datas.length; i++) {
            cityList.add(datas[i]);
        }

        // 添加热门城市item数据
        final TextArrayAdapter adapter = new TextArrayAdapter(getApplicationContext(), R.layout.item_hot_city, cityList);
        mGvCity.setAdapter(adapter);

        // 热门城市item点击
        mGvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // Hot-city picks return the plain string from the array resource, not an
                // IndiaProvence title.
                data.putExtra(EXTRA_CITY, (String) adapter.getItem(position));
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        return headView;
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterCities(String filterStr) {
        List<IndiaProvence> mSortList = new ArrayList<IndiaProvence>();
        if (TextUtils.isEmpty(filterStr)) {
            // An empty filter passes the full sortedCities list itself, which is sorted again in
            // place below.
            mSortList = sortedCities;
        } else {
            mSortList.clear();
            for (IndiaProvence sortModel : sortedCities) {
                String name = sortModel.title;
                // Matching is a case-insensitive substring test. For example, "pur" matches
                // "Jaipur" because both sides are upper-cased first.
                if (name.toUpperCase().indexOf(filterStr.toString().toUpperCase()) != -1) {
                    mSortList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(mSortList, new PinyinComparator());
        sortAdapter.updateListView(mSortList);
    }

    /**
     * 按title首字母设置排序字母并建立<strong>索引字典表</strong>
     */
    private List<IndiaProvence> buildSortedList(List<IndiaProvence> list) {
        // Builds new IndiaProvence objects that carry only the title and sort letter, not the ones
        // passed in.
        List<IndiaProvence> mSortList = new ArrayList<IndiaProvence>();

        // 存在的字母list
        ArrayList<String> indexString = new ArrayList<>();
        // "#" is always part of the index, even when every title starts with a letter.
        indexString.add("#");
        for (int i = 0; i < list.size(); i++) {
            IndiaProvence sortModel = new IndiaProvence();
            sortModel.title = list.get(i).title;

            String sortString = list.get(i).title.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
                if (!indexString.contains(sortString)) {
                    indexString.add(sortString);
                }
            }
            mSortList.add(sortModel);
        }
        // sideBar添加索引字典表
        Collections.sort(indexString);
        sideBar.setIndexText(indexString);
        return mSortList;
    }

    @Override
    protected View getImmersiveTopView() { return mStatusbarColorView; }

    @Override
    protected View getImmersiveBottomView() { return mNavbarColorView; }

    @Override
    public void onMainLayoutTouch() {
        // Hides the keyboard for whichever view holds focus when the root layout is tapped.
        KeyboardUtils.hideSoftInput(getCurrentFocus(), this);
    }

    // Event
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLoginExpiredEvent(DismissEvent event) {
        finish();
    }

}
