/*
 * Shows the current account's sent videos, loaded from the database rather than from files, and
 * runs the shared adapter with isCutMode false so publish events update and remove items. Deleting
 * items reports them to callbacks and also removes them from the database.
 */
package com.telvibex.tmt.album;

import android.view.View;

import com.telvibex.tmt.bean.localvideo.LocalAlbum;
import com.telvibex.tmt.db.DBUtils;
import com.telvibex.tmt.utils.UserUtils;

import java.util.List;

public class SendsFragment extends AlbumFragment {


    public SendsFragment() {
    }

    @Override
    public void loadData() {
        List<LocalAlbum> sendsAlbums = DBUtils.getManage().getSendsAlbumsByAccountId(UserUtils.getAccountID());
        user_progress.setVisibility(View.GONE);
        if (sendsAlbums != null && !sendsAlbums.isEmpty())
            adapter.addAll(sendsAlbums);
        onExitEdit();
    }

    @Override
    protected void notifyDraftsDeleted(List<LocalAlbum> delete) {
        if (null != callbacks)
            callbacks.deleteDrafts(delete);
        DBUtils.getManage().deleteSendsAlbums(delete);
    }

    @Override
    public void onDataRemoveAll() {
        onExitEdit();
    }

    @Override
    protected boolean isCutMode(){
        return false;
    }

}
