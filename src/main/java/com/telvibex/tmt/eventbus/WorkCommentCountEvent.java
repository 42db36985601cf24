/*
 * Pairs a WorkModel with its comment count as a long; both are stored as given.
 */
package com.telvibex.tmt.eventbus;

import com.telvibex.tmt.bean.work.WorkModel;

public class WorkCommentCountEvent {

    public WorkModel work;
    public long commentsCount;

    public WorkCommentCountEvent(WorkModel worksesModel, long commentsCount) {
        work = worksesModel;
        this.commentsCount = commentsCount;
    }
}
