/*
 * Shows country names from a string array resource, sorted, with a letter side bar for jumping and
 * a search box that filters by case-insensitive substring. Tapping an entry hands its name back to
 * the caller under EXTRA_COUNTRY_CODE with RESULT_OK and closes the screen. onCreate sets the
 * layout, which binds the views and applies immersive mode, then registers with EventBus and
 * builds listeners, side bar letters and adapter in initView. A DismissEvent on EventBus also
 * closes the screen.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telvibex.tmt.activity.other.CitySortAdapter;
import com.telvibex.tmt.eventbus.DismissEvent;
import com.telvibex.tmt.utils.KeyboardUtils;
import com.telvibex.tmt.view.EditTextWithDel;
import com.telvibex.tmt.view.MainRelativeLayout;
import com.telvibex.tmt.view.SideBar;
import com.telvibex.tmt.view.SortModelComparator;
import com.technow.tmt.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 国家代码选择
 */

public class CountryCodeActivity extends BaseActivity {

    /**
     * Extra key under which the chosen entry's name is returned to the calling activity.
     */
    public static final String EXTRA_COUNTRY_CODE = "country_code";

    @Bind(R.id.country_lvcountry)
    protected ListView sortListView;
    @Bind(R.id.sidrbar)
    protected SideBar sideBar;
    @Bind(R.id.dialog)
    protected TextView dialog;
    @Bind(R.id.bbclip_title)
    protected TextView bbclip_title;

    @Bind(R.id.et_search)
    protected EditTextWithDel mEtCityName;
    @Bind(R.id.main_rel_layout)
    protected MainRelativeLayout main_rel_layout;

    /**
     * Fed the full list in initAdapter; filterCountries later swaps its data through
     * updateListView.
     */
    private CitySortAdapter adapter;

    /**
     * Master list built once in initAdapter; each filter pass reads from it.
     */
    private List<CitySortAdapter.CityItem> countryCodes;

    @Bind(R.id.statusbar_color_view)
    View mStatusbarColorView;
    @Bind(R.id.navbar_color_view)
    View mNavbarColorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_countrycode);
        // Registered before initView and paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding right after inflation makes the @Bind fields usable by initView, which onCreate
        // calls next.
        onViewChanged();
    }

    @Override
    public void onViewChanged() {
        ButterKnife.bind(this);
        applyImmersiveMode();
    }

    @Override
    public boolean initView() {
        super.initView();
        bbclip_title.setText(getString(R.string.select_country_code));
        if (null != main_rel_layout) {
            main_rel_layout.setOnClickListener(mainLayoutClickListener);
        }
        setupSideBar();
        // The listeners only read adapter when the user acts, which happens after initAdapter
        // below has set it.
        initListeners();
        initAdapter();
        return true;
    }

    private void initAdapter() {
        // buildSortModels also pushes the index letters into sideBar, so views must already be
        // bound.
        countryCodes = buildSortModels(getResources().getStringArray(R.array.country_code_array));
        Collections.sort(countryCodes, new SortModelComparator());
        adapter = new CitySortAdapter(this, countryCodes);
        sortListView.setAdapter(adapter);
    }

    private void initListeners() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // The touched letter's first character selects the section; a result of -1 is
                // treated as no entry and leaves the list where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });

        sortListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position is resolved through the adapter's current data, so after filtering it
                // picks from the filtered list, not countryCodes.
                String countryCode = ((CitySortAdapter.CityItem) adapter.getItem(position)).getName();
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putString(EXTRA_COUNTRY_CODE, countryCode);
                intent.putExtras(b);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        mEtCityName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterCountries(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setupSideBar() {
        // The side bar displays the touched letter in this dialog view.
        sideBar.setTextView(dialog);
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterCountries(String filterStr) {
        // Keeps entries whose name contains filterStr ignoring case, e.g. "an" keeps "Japan"
        // because "JAPAN".indexOf("AN") is 3.
        List<CitySortAdapter.CityItem> mSortList = new ArrayList<>();

        if (TextUtils.isEmpty(filterStr)) {
            // An empty or null query reuses countryCodes itself, so the sort below re-sorts the
            // master list in place.
            mSortList = countryCodes;
        } else {
            mSortList.clear();
            for (CitySortAdapter.CityItem sortModel : countryCodes) {
                String name = sortModel.getName();
                if (name.toUpperCase().indexOf(
                        filterStr.toString().toUpperCase()) != -1) {
                    mSortList.add(sortModel);
                }
            }
        }

        /**
         * 根据a-z进行排序
         */
        Collections.sort(mSortList, new SortModelComparator());
        // The adapter shows this list until the next text change.
        adapter.updateListView(mSortList);
    }

    /**
     * Wraps each name in a CityItem; sortLetters is set only when the first character uppercases
     * to A-Z, so "Chad" gets "C" while "Åland" gets none.
     */
    private List<CitySortAdapter.CityItem> buildSortModels(String[] countryNames) {
        List<CitySortAdapter.CityItem> mSortList = new ArrayList<CitySortAdapter.CityItem>();
        ArrayList<String> indexString = new ArrayList<String>();

        for (int i = 0; i < countryNames.length; i++) {
            CitySortAdapter.CityItem sortModel = new CitySortAdapter.CityItem();
            sortModel.setName(countryNames[i]);
            String sortString = countryNames[i].substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
                // Each letter enters the side bar index once, however many names start with it.
                if (!indexString.contains(sortString)) {
                    indexString.add(sortString);
                }
            }
            mSortList.add(sortModel);
        }

        // 排序
        Collections.sort(indexString);
        // The side bar gets the sorted, distinct letters, e.g. names "Chad", "Benin", "Cuba" give
        // B, C.
        sideBar.setIndexText(indexString);
        return mSortList;
    }

    @Override
    protected View getImmersiveTopView() {
        // Status bar area view used by the base class for immersive mode.
        return mStatusbarColorView;
    }

    @Override
    protected View getImmersiveBottomView() {
        // Navigation bar area view used the same way.
        return mNavbarColorView;
    }

    @Override
    public void onMainLayoutTouch(){
        // Touching the main layout hides the soft keyboard for the focused view.
        KeyboardUtils.hideSoftInput(getCurrentFocus(), this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLoginExpiredEvent(DismissEvent event) {
        // Delivered on the main thread; any DismissEvent closes this screen without setting a
        // result.
        finish();
    }
}
