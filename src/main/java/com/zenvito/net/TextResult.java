package com.zenvito.net;

/**
 * Returns a string containing the request response
 */
public class TextResult {
    /**
     * Same shape as StringResult, filled by postFormText; status 0 means no response.
     */
    public int statusCode = 0;
    public String message = "";
    public String body = "";
    public boolean success = false;
}
