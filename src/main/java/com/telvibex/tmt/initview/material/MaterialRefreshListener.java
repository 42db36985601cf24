package com.telvibex.tmt.initview.material;

/**
 * Callbacks of MaterialRefreshLayout.
 */
public abstract class MaterialRefreshListener {

    /**
     * The user pulled down far enough, or autoRefresh was called. The caller loads and then calls
     * finishRefresh.
     */
    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    /**
     * The user pulled up at the bottom far enough. The caller loads and then calls
     * finishRefreshLoadMore.
     */
    public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
    }

    /**
     * A refresh or load-more has finished and the layout is back at rest.
     */
    public void onfinish() {
    }
}
