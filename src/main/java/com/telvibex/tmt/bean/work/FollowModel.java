package com.telvibex.tmt.bean.work;

/**
 * A work of the follow feed. It adds nothing to WorkModel; the own class gives the follow feed its own
 * cache table (see DBUtils.saveWorks / getFollowWorks).
 */
public class FollowModel extends WorkModel {

    public FollowModel() {
    }
}
