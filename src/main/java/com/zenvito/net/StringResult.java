/*
 * Outcome of one request, with the response body decoded to text.
 */
package com.zenvito.net;

public class StringResult {
    public int statusCode = 0;
    public String message = "";
    public String body = "";
    public boolean success = false;
}
