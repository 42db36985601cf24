/*
 * Part of the local stand-in for the app's own backend (see BackendServer): one decoded request
 * (endpoint resource name, parameters, Host header) and the error a handler throws to answer
 * with a status code.
 */
package backend;

import java.util.Map;

public final class Call {
    /** The string-resource name of the endpoint, e.g. BBC_LOGIN. */
    public final String name;
    public final Map<String, String> params;
    /** host:port the client used, for URLs handed back to it. */
    public final String host;

    Call(String name, Map<String, String> params, String host) {
        this.name = name;
        this.params = params;
        this.host = host;
    }

    public boolean has(String key) {
        return params.containsKey(key) && params.get(key) != null;
    }

    /** The value, or null when absent. */
    public String str(String key) {
        return params.get(key);
    }

    /** The trimmed value, or 10001 when absent or blank. */
    public String need(String key) throws ApiError {
        String v = params.get(key);
        if (v == null || v.trim().isEmpty()) {
            throw new ApiError(Api.BAD_PARAM, "missing " + key);
        }
        return v.trim();
    }

    public int integer(String key, int def) throws ApiError {
        String v = params.get(key);
        if (v == null || v.trim().isEmpty()) {
            return def;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(Api.BAD_PARAM, "bad " + key);
        }
    }

    public long number(String key) throws ApiError {
        try {
            return Long.parseLong(need(key));
        } catch (NumberFormatException e) {
            throw new ApiError(Api.BAD_PARAM, "bad " + key);
        }
    }

    /** Answered as {"code": code, "msg": message}. */
    public static class ApiError extends Exception {
        public final String code;

        public ApiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }
}
