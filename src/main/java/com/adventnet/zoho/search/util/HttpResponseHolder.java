/*
 * Holds an HTTP status code with an optional response body string. The body stays null when the
 * one-argument constructor is used, and neither value changes after construction.
 */
package com.adventnet.zoho.search.util;

public class HttpResponseHolder
{
    private int responseCode;
    private String resJSONStr = null;

    public HttpResponseHolder(int responseCode) throws Exception {
        this.responseCode = responseCode;
    }
    public HttpResponseHolder(int responseCode, String resJSONStr) throws Exception {
        this.responseCode = responseCode;
        this.resJSONStr = resJSONStr;
    }

    public int getResponseCode()
    {
        return this.responseCode;
    }

    public String getResJSONStr()
    {
        return this.resJSONStr;
    }
}
