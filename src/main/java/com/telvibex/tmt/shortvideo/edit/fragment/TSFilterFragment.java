/*
 * Shows a horizontal list of colour filters. On a tap it decodes the matching filter image and
 * hands it, with its display name, to the host through onSetFilter. The list is built in
 * onViewCreated, and its order must line up with filterIcons, which has no entry for the
 * unfiltered original at the front.
 */
package com.telvibex.tmt.shortvideo.edit.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvibex.tmt.shortvideo.bean.ResourceDesc;
import com.telvibex.tmt.shortvideo.edit.filter.FilterAdapter;
import com.telvibex.tmt.shortvideo.view.adapter.ItemClickContract;
import com.technow.tmt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频特效，滤镜处理
 */
public class TSFilterFragment extends TSBaseEditFragment implements ItemClickContract.OnItemClickListener {

    private RecyclerView recyclerView;
    private FilterAdapter filterAdapter;
    private List<ResourceDesc> filterItems;
    /**
     * Filter images in the same order as filterItems from index 1 on. Index 0 there is the
     * original, which has no entry here, so this array holds 8 images against the list's 9
     * entries.
     */
    private static final int[] filterIcons = new int[]{
            R.mipmap.filter_fennen,
            R.mipmap.filter_huaijiu,
            R.mipmap.filter_landiao,
            R.mipmap.filter_langman,
            R.mipmap.filter_qingliang,
            R.mipmap.filter_qingxin,
            R.mipmap.filter_rixi,
            R.mipmap.filter_weimei
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ts_fragment_filter, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        filterItems = new ArrayList<ResourceDesc>();
        filterItems.add(new ResourceDesc(R.mipmap.original, R.string.filter_desc_original));
        filterItems.add(new ResourceDesc(R.mipmap.fennen, R.string.filter_desc_pink));
        filterItems.add(new ResourceDesc(R.mipmap.huaijiu, R.string.filter_desc_vintage));
        filterItems.add(new ResourceDesc(R.mipmap.landiao, R.string.filter_desc_blue));
        filterItems.add(new ResourceDesc(R.mipmap.langman, R.string.filter_desc_romantic));
        filterItems.add(new ResourceDesc(R.mipmap.qingliang, R.string.filter_desc_cool));
        filterItems.add(new ResourceDesc(R.mipmap.qingxin, R.string.filter_desc_fresh));
        filterItems.add(new ResourceDesc(R.mipmap.rixi, R.string.filter_desc_lovely));
        filterItems.add(new ResourceDesc(R.mipmap.weimei, R.string.filter_desc_beauty));
        recyclerView = view.findViewById(R.id.filter_rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        filterAdapter = new FilterAdapter(filterItems);
        // This fragment receives the adapter's taps through onItemClick.
        filterAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(filterAdapter);
    }

    @Override
    public void onItemClick(View view, final int position) {
        // Position 0 sends a null bitmap for the original, and any other position n uses
        // filterIcons[n - 1]. For example, position 3 gives filter_landiao, which matches the
        // filter_desc_blue entry.
        final Bitmap bitmap = position == 0 ? null : BitmapFactory.decodeResource(getResources(), filterIcons[position - 1]);
        // The highlight moves before the host is told, whether or not a callback is attached.
        filterAdapter.setCurrentSelectedPos(position);
        // The name stays empty only if the list was never built.
        String filterNames = "";
        if (filterItems != null) {
            filterNames = getString(filterItems.get(position).getmDescID());
        }
        if (callbacks != null) {
            callbacks.onSetFilter(bitmap, filterNames);
        }
    }

    @Override
    public float getHeight(Context c) {
        // getDimension returns the size in pixels for the current screen density.
        return c.getResources().getDimension(R.dimen.ts_edit_filter_height);
    }
}
