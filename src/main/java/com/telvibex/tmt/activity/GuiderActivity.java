/*
 * Shows a three-page intro that the user swipes through, with a row of dots and a separate marker
 * view that slides along the dots as the pages scroll. onCreate binds the views and then builds
 * everything in setupViews. The dots are added first, and a layout listener measures how far apart
 * they sit. The page-scroll listener uses that spacing to move the marker. A left swipe on the
 * last page opens MainActivity and finishes this screen.
 */
package com.telvibex.tmt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telvibex.tmt.adapter.ViewPagerAdapter;
import com.telvibex.tmt.utils.ScreenUtils;
import com.bravetra.fine.utils.klog.KLog;
import com.technow.tmt.R;

import java.util.ArrayList;
import java.util.List;

public class GuiderActivity extends BaseActivity {

    @Bind(R.id.viewpager_guide) ViewPager viewPager;
    @Bind(R.id.guide_current) View guide_current;
    @Bind(R.id.guide_point_layout) LinearLayout guide_point_layout;

    /**
     * Assigned at the start of setupViews, and createGuideViews depends on it, so that method must
     * run after this field is set.
     */
    private LayoutInflater inflater = null;
    private ViewPagerAdapter pagerAdapter;
    /**
     * Distance in pixels between the left edges of the first two dots, which is one dot's width
     * plus the 30 px margin. It stays 0 until the first layout pass, so any scroll before then
     * leaves the marker at margin 0.
     */
    private int pointSpacing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ButterKnife.bind(this);
        setupViews();
    }

    private void setupViews() {
        inflater = LayoutInflater.from(this);

        // The loop count of 3 matches the three pages that createGuideViews returns, so each page
        // has one dot.
        for (int i = 0; i < 3; i ++){
            ImageView points = new ImageView(this);
            points.setImageResource(R.mipmap.other);
            LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i > 0){
                // Only dots after the first get a left margin, so the row starts flush and the
                // dots are spaced evenly.
                lllp.leftMargin = 30;
            }
            points.setLayoutParams(lllp);
            guide_point_layout.addView(points);
        }

        // Child positions are only known after layout, so the spacing is read here rather than
        // right after addView. The listener stays registered and recomputes the value on each
        // layout pass.
        guide_current.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                pointSpacing = guide_point_layout.getChildAt(1).getLeft() - guide_point_layout.getChildAt(0).getLeft();
            }
        });

        List<View> views = createGuideViews();
        pagerAdapter = new ViewPagerAdapter(views);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Places the marker at the page index plus the scroll fraction, times the dot
                // spacing. For example, with spacing 60, page 1 and offset 0.5, the left margin is
                // 60*0.5 + 60*1 = 90, halfway between the second and third dots.
                int width = (int) (pointSpacing * arg1 + pointSpacing * arg0);
                // The cast assumes guide_current sits inside a RelativeLayout in activity_guide.
                RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) guide_current.getLayoutParams();
                rllp.leftMargin = width;
                guide_current.setLayoutParams(rllp);
            }
            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });

        // Keeps the down position between events so that the up event can measure the whole
        // gesture.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            float downX, downY, upX, upY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        upX = event.getX();
                        upY = event.getY();
                        float dy = downY - upY;
                        float dx = downX - upX;
                        KLog.i(dy + "   " + dx);
                        // The exit gesture is only checked on the last page. On earlier pages the
                        // same swipe just changes pages.
                        if (viewPager.getCurrentItem() == pagerAdapter.getCount() - 1){
                            // dx is positive when the finger moves left. The swipe must exceed |dy|
                            // and be longer than 50dp.
                            if (dx > Math.abs(dy) && dx > ScreenUtils.dip2px(GuiderActivity.this, 50.0F)){
                                openMainActivity();
                                overridePendingTransition(R.anim.guide_slide_in_right, R.anim.guide_slide_in_left);
                            }
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the ViewPager still receives it
                // and paging keeps working.
                return false;
            }
        });
    }

    private List<View> createGuideViews(){
        List<View> views = new ArrayList<>();
        View layout_guide_1 = inflater.inflate(R.layout.layout_guide_1, null);
        View layout_guide_2 = inflater.inflate(R.layout.layout_guide_2, null);
        View layout_guide_3 = inflater.inflate(R.layout.layout_guide_3, null);

        views.add(layout_guide_1);
        views.add(layout_guide_2);
        views.add(layout_guide_3);
        return views;
    }

    /**
     * Calling finish after starting MainActivity removes the intro from the back stack, so Back
     * does not return to it.
     */
    private void openMainActivity(){
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

}
