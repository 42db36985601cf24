// Stand-in for the Tencent LiteAV UGC SDK's com.tencent.ugc.TXUGCPartsManager (the SDK is not served by any
// registry). Written from this project's callers; not the SDK's source.
package com.tencent.ugc;

import java.util.ArrayList;
import java.util.List;

/**
 * The closed parts (segments) of a {@link TXUGCRecord} recording, oldest first. The stand-in recorder's
 * licence check refuses every recording, so there are never any parts.
 */
public class TXUGCPartsManager {
    TXUGCPartsManager() {
    }

    /** A copy of the part file paths, oldest first: always empty. */
    public List<String> getPartsPathList() {
        return new ArrayList<>();
    }

    /** Sum of the parts' lengths in ms: always 0. */
    public int getDuration() {
        return 0;
    }

    /** There is no part to delete. */
    public void deleteLastPart() {
    }

    /** There is no part to delete. */
    public void deleteAllParts() {
    }
}
