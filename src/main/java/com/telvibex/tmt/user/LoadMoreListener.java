/*
 * Callback contract invoked with a view when a list should load its next batch of items.
 */
package com.telvibex.tmt.user;

import android.view.View;

public interface LoadMoreListener {

    /**
     * 当加载更多时，该接口被回调
     */
    void onLoadMore(View view);
}
