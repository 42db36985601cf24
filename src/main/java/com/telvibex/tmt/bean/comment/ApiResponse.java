package com.telvibex.tmt.bean.comment;

/**
 * The outcome of a comment post, for the analytics loggers: the response code, the error text (if
 * any) and the raw response.
 */
public class ApiResponse {

    private String code;
    private String error;
    private String response;

    public ApiResponse() {
    }

    public String getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    public String getResponse() {
        return response;
    }
}
