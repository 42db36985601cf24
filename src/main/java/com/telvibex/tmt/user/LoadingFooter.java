/*
 * A list footer that shows one of four states: Normal with every part hidden, Loading, TheEnd or
 * NetWorkError. The child views come from view stubs, fetched on the first switch to each state
 * and shown or hidden on later switches. The showView flag lets a caller enter a state while
 * keeping its view hidden. A call that repeats the current state returns at once and changes
 * nothing.
 */
package com.telvibex.tmt.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.technow.tmt.R;

public class LoadingFooter extends RelativeLayout {
    /**
     * Starts as Normal, so the setState(Normal, true) call in init returns at once.
     */
    protected State state = State.Normal;

    private View loadingView, networkErrorView, endView;
    private ProgressBar progressBar;
    private TextView loadingText;

    public LoadingFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public LoadingFooter(Context context) {
        this(context, null);
    }

    public LoadingFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void init(Context context) {
        inflate(context, R.layout.view_recycler_footer, this);
        // Passing null still makes an Android view clickable, so taps on the footer are taken with
        // no action.
        setOnClickListener(null);
        setState(State.Normal, true);
    }


    public State getState() {
        return state;
    }

    public void setState(State status) {
        setState(status, true);
    }

    public void setState(State status, boolean showView) {
        // A repeated state is ignored, so entering NetWorkError with false and then calling
        // setState(NetWorkError) leaves the view hidden.
        if (state == status) {
            return;
        }
        state = status;
        switch (status) {
            case Normal:
                setOnClickListener(null);
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                if (endView != null) {
                    endView.setVisibility(View.GONE);
                }
                if(networkErrorView != null){
                    networkErrorView.setVisibility(GONE);
                }
                break;
            case Loading:
                setOnClickListener(null);
                if (endView != null) {
                    endView.setVisibility(View.GONE);
                }
                if (networkErrorView != null) {
                    networkErrorView.setVisibility(GONE);
                }
                if (loadingView == null) {
                    // The first Loading inflates the stub and finds the progress bar and text
                    // inside it; later calls only show the view again.
                    ViewStub viewStub = (ViewStub) findViewById(R.id.loading_viewstub);
                    loadingView = viewStub.inflate();
                    progressBar = (ProgressBar) loadingView.findViewById(R.id.pg_loading);
                    loadingText = (TextView) loadingView.findViewById(R.id.tv_loaddata);
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                }
                // The showView flag overrides the VISIBLE set just above, so passing false hides
                // the loading view.
                loadingView.setVisibility(showView ? VISIBLE : GONE);
                progressBar.setVisibility(VISIBLE);
                break;
            case TheEnd:
                setOnClickListener(null);
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                if (networkErrorView != null) {
                    networkErrorView.setVisibility(GONE);
                }
                if (endView == null) {
                    ViewStub viewStub = (ViewStub) findViewById(R.id.end_viewstub);
                    // Holds the stub itself; setting a stub VISIBLE inflates its layout the first
                    // time and later applies to the inflated view.
                    endView = viewStub;
                } else {
                    endView.setVisibility(View.VISIBLE);
                }
                endView.setVisibility(showView ? VISIBLE : GONE);
                break;
            // Unlike the other states, this one leaves the click listener as it was.
            case NetWorkError:
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                if (endView != null) {
                    endView.setVisibility(View.GONE);
                }
                if (networkErrorView == null) {
                    ViewStub viewStub = (ViewStub) findViewById(R.id.network_error_viewstub);
                    networkErrorView = viewStub;
                } else {
                    networkErrorView.setVisibility(View.VISIBLE);
                }
                // The same stub handling as TheEnd: showing it the first time inflates the error
                // layout.
                networkErrorView.setVisibility(showView ? VISIBLE : GONE);
                break;
        }
    }


    public enum State {
        Normal, TheEnd, Loading, NetWorkError
    }

}
