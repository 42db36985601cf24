/*
 * Pairs a WorkModel with its liked state, both stored by the constructor as given.
 */
package com.telvibex.tmt.eventbus;

import com.telvibex.tmt.bean.work.WorkModel;

public class WorkLikeEvent {

    public WorkModel work;
    public boolean liked;

    public WorkLikeEvent(WorkModel work, boolean isLiked) {
        this.work = work;
        liked = isLiked;
    }
}
