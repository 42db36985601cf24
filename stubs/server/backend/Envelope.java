/*
 * Part of the local stand-in for the app's own backend (see BackendServer): what a handler returns
 * when its answer has parts beside "data" at the top level of the envelope (the work click's
 * "other" and "music", the launch sync's "bannerInfo", "notify" and "exitVideo"). Api.dispatch
 * puts these fields next to "code" instead of wrapping them in "data".
 */
package backend;

import com.alibaba.fastjson.JSONObject;

final class Envelope extends JSONObject {
    Envelope() {
        super(true);
    }

    Envelope with(String key, Object value) {
        put(key, value);
        return this;
    }
}
