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

    public void setCode(String code) {
        this.code = code;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
