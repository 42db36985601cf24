// Stand-in for Umeng Share's com.umeng.socialize.utils.ShareBoardlistener (Umeng Share is not served by any registry).
// Written from this project's callers; not the SDK's source.
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

/**
 * Called when an item of the share board is tapped. For a button added with
 * ShareAction.addButton, media is null and snsPlatform.mKeyword is the button's keyword.
 */
public interface ShareBoardlistener {
    void onclick(SnsPlatform snsPlatform, SHARE_MEDIA media);
}
