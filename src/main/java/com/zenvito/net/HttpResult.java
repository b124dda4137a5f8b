/*
 * Raw outcome of one request: status, body bytes, error message and success flag.
 */
package com.zenvito.net;

public class HttpResult {
    public int statusCode = 0;
    public byte[] body = null;
    public String message = "";
    public boolean success = false;
}
