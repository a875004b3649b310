/*
 * Holds the result of one HTTP request: its status code, its headers keyed by name and its
 * response entity. It can also carry a buffered byte copy, a separate text field, and the request,
 * url and params that produced it. Every field is set through plain setters, and text is read from
 * the entity only when asked for.
 */
package com.quaberio.yujian.reader.net;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

public class NetResponse {
    private int statusCode;
    /**
     * Null until setHeaders runs. Keys are the header names exactly as received, so a lookup for
     * "content-type" misses a header sent as "Content-Type".
     */
    private HashMap<String, Header> headers;
    /**
     * Stays null unless a caller stores a buffered copy of the body.
     */
    private ByteArrayOutputStream byteStream = null;
    private HttpUriRequest request;
    private Map<String, String> params;
    private String url;
    private HttpEntity entity;

    public HttpUriRequest getRequest() {
        return request;
    }

    public void setRequest(HttpUriRequest request) {
        this.request = request;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setByteStream(ByteArrayOutputStream byteStream) {
        this.byteStream = byteStream;
    }

    public ByteArrayOutputStream getByteStream() {
        return byteStream;
    }

    public HashMap<String, Header> getHeaders() {
        return headers;
    }

    /**
     * Each call builds a new map. A name that appears twice keeps only its last header: of two
     * Set-Cookie headers, only the second remains.
     */
    public void setHeaders(Header[] headers) {
        this.headers = new HashMap<String, Header>();
        for (Header h : headers) {
            this.headers.put(h.getName(), h);
        }
    }

    public HttpEntity getEntity() {
        return entity;
    }

    public void setEntity(HttpEntity entity) {
        this.entity = entity;
    }

    /**
     * Reads the entity with UTF-8 as the charset to use when the response declares none.
     */
    public String getText() {
        return readText("UTF-8");
    }

    /**
     * EntityUtils.toString reads the whole entity stream. A non-repeatable entity can be read only
     * once, so a second call then fails and returns null. Any other failure also prints its stack
     * trace and returns null.
     */
    public String readText(String enc) {
        try {
            return EntityUtils.toString(entity, enc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Separate from the entity text: only setContent fills it, and getText and readText never do.
     */
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
