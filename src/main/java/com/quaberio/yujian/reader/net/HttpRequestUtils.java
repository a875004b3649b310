/*
 * Static helpers that each run one HTTP request through a NetClient and hand back the response
 * text or the whole NetResponse. Every method follows the same path: log the URL, return null at
 * once when NetworkUtils reports no network, build a fresh client, send the request, then close
 * the client in a finally block whether the call succeeded or threw. Any exception is printed and
 * turned into a null result, so callers cannot tell a failed request from a missing network.
 * Several variants add an "x-ext" entry from ApiParams.encryptedLocation() to the query or header
 * map before sending.
 */
package com.quaberio.yujian.reader.net;

import android.content.Context;

import com.quaberio.yujian.reader.utils.ApiParams;
import com.quaberio.yujian.reader.utils.LogUtils;
import com.quaberio.yujian.reader.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;

/**
 * Holds no state; each call creates and disposes of its own NetClient, so calls do not share
 * connections or settings.
 */
public class HttpRequestUtils {

    /**
     * Posts a raw byte body and returns the response text; unlike the other String-returning
     * helpers, a null response gives back an empty string rather than null, while offline or an
     * exception still gives null.
     */
    public static String postStream(Context context,final String url, final Map<String, String> query, byte[] body) {
        LogUtils.logError("dalongTest", "http post stream request url:" + url);
        // Starts empty, not null, so a request that yields no NetResponse still returns a non-null
        // value to the caller.
        String result = "";
        // The network check comes before any client is built, so an offline call never opens or
        // closes a NetClient.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LogUtils.logError("dalongTest", "net error");
            return null;
        }

        NetClient client = null;
        try {
            // Created inside the try so a failure in create() is caught like any other; client
            // then stays null and the finally block skips close().
            client = NetClient.create(context);
            NetResponse response = client.postBytes(context, url, query, body);
            // A null response leaves result at its empty start value, and that empty value is what
            // gets logged and returned.
            if (response != null) {
                result = response.getText();
            }
            LogUtils.logError("dalongTest", "http postStream result:" + result);
        } catch (Exception e) {
            e.printStackTrace();
            // Returning from the catch still runs the finally block below, so the client is closed
            // on this path too.
            return null;
        } finally {
            // Guards against create() having thrown before assignment; close() is reached on
            // success, on the early return in the catch, and on the normal return.
            if (client != null) {
                client.close();
            }
        }
        return result;
    }

    /**
     * Unlike the String helpers, returns the NetResponse itself so the caller can read the status
     * code and content; null means no network, a null response from postText, or an exception.
     */
    public static NetResponse postBody(Context context, String url, Map<String, String> query, String body) {
        LogUtils.logError("dalongTest", "http post pj request url:" + url);
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LogUtils.logError("dalongTest", "net error");
            return null;
        }
        // Kept outside the try so the value assigned there is still in scope for the return after
        // the finally block.
        NetResponse response = null;
        NetClient client = null;
        try {
            client = NetClient.create(context);
            // The response object is returned after close() has run, so anything a caller reads
            // from it must not depend on the client still being open.
            response = client.postText(context, url, query, body);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (client != null) {
                client.close();
            }
        }
        return response;
    }

    /**
     * Returns the raw NetResponse of a GET; no "x-ext" entry is added here, unlike get() and
     * getWithFlag().
     */
    public static NetResponse getResponse(Context context,String url, final Map<String, String> query) {
        NetResponse response = null;
        LogUtils.logError("dalongTest", "http get pj request url:" + url);
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LogUtils.logError("dalongTest", "net error");
            return null;
        }

        NetClient client = null;
        try {
            client = NetClient.create(context);
            // Passes null in the slot that get() and getWithFlag() fill with their header map, and
            // a fixed false for the trailing flag.
            response = client.get(context, url, null, query, "utf-8", false);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (client != null) {
                client.close();
            }
        }
        return response;
    }

    /**
     * Posts the query map with a utf-8 encoding and returns the response text, or null when
     * offline, on an exception, or when postText yields no response.
     */
    public static String post(Context context, String url, final Map<String, String> query) {
        String result = null;
        LogUtils.logError("dalongTest", "http post request url:" + url);
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LogUtils.logError("dalongTest", "net error");
            return null;
        }
        NetResponse response = null;
        NetClient client = null;
        try {
            client = NetClient.create(context);
            // Uses the five-argument post overload with null in the third slot; postWithFlag and
            // postFollowRedirect call the six-argument form instead.
            response = client.post(context, url, null, query, "utf-8");
            if (response != null) {
                result = response.getText();
            }
            LogUtils.logError("dalongTest", "http request result:" + result);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (client != null) {
                client.close();
            }
        }
        return result;
    }

    /**
     * Same as post() except the caller's flag is passed through as the last argument to
     * client.post.
     */
    public static String postWithFlag(Context context, String url, final Map<String, String> query, boolean flag) {
        String result = null;
        LogUtils.logError("dalongTest", "http post request url:" + url);
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LogUtils.logError("dalongTest", "net error");
            return null;
        }
        NetResponse response = null;
        NetClient client = null;
        try {
            client = NetClient.create(context);
            // With flag set to false this sends the same arguments as post() apart from choosing
            // the six-argument overload.
            response = client.post(context, url, null, query, "utf-8", flag);
            if (response != null) {
                result = response.getText();
            }
            LogUtils.logError("dalongTest", "http request result:" + result);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (client != null) {
                client.close();
            }
        }
        return result;
    }

    /**
     * Sends the query map through client.postForm rather than client.post and returns the response
     * text.
     */
    public static String post2(Context context, String url, Map<String, String> query) {
        String result = null;
        LogUtils.logError("dalongTest", "http post2 request url:" + url);
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LogUtils.logError("dalongTest", "net error");
            return null;
        }
        NetResponse response = null;
        NetClient client = null;
        try {
            client = NetClient.create(context);
            // Null sits in the third slot here, while post2WithParams puts the query map in that
            // slot and the header map last.
            response = client.postForm(context, url, null, query);
            if (response != null) {
                result = response.getText();
            }
            LogUtils.logError("dalongTest", "http request2 result:" + result);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (client != null) {
                client.close();
            }
        }
        return result;
    }

    /**
     * Form-post variant that adds the "x-ext" entry to the query map before sending with the
     * caller's headers.
     */
    public static String post2WithParams(Context context, String url, Map<String, String> query, Map<String, String> headers) {
        String result = null;
        LogUtils.logError("dalongTest", "http post2 request url:" + url);
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LogUtils.logError("dalongTest", "net error");
            return null;
        }
        NetResponse response = null;
        NetClient client = null;
        try {
            // A null query is replaced with a new map so the put below cannot fail; a non-null map
            // passed by the caller is changed in place and keeps the "x-ext" entry after the call
            // returns.
            if (query == null) {
                query = new HashMap<String, String>();
            }
            // Runs inside the try, so an exception from encryptedLocation() ends the call with
            // null, and because it runs before create() no client exists yet to close.
            query.put("x-ext", ApiParams.encryptedLocation());
            client = NetClient.create(context);
            // Argument order differs from post2: the query map is third and the header map fourth.
            response = client.postForm(context, url, query, headers);
            if (response != null) {
                result = response.getText();
            }
            LogUtils.logError("dalongTest", "http request2 result:" + result);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (client != null) {
                client.close();
            }
        }
        return result;
    }

    /**
     * Posts a caller-built string body through client.postJson with no query or header map and
     * returns the response text.
     */
    public static String postString(Context context, String url, String body) {
        String result = null;
        LogUtils.logError("dalongTest", "http post request url:" + url);
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LogUtils.logError("dalongTest", "net error");
            return null;
        }
        NetResponse response = null;
        NetClient client = null;
        try {
            client = NetClient.create(context);
            // Null occupies the third slot, so only url and body describe the request from this
            // helper.
            response = client.postJson(context, url, null, body);
            if (response != null) {
                result = response.getText();
            }
            LogUtils.logError("dalongTest", "http request result:" + result);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (client != null) {
                client.close();
            }
        }
        return result;
    }

    /**
     * 200 时返回响应内容，301/302 时返回 getContent()，其他情况返回 null
     */
    public static String postFollowRedirect(Context context, String url, final Map<String, String> query, boolean signed) {
        // Result stays null unless a response arrives with one of the three handled status codes.
        String result = null;
        LogUtils.logError("dalongTest", "http postContainRedirect request url:" + url);
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LogUtils.logError("dalongTest", "net error");
            return null;
        }
        NetResponse response = null;
        NetClient client = null;
        try {
            client = NetClient.create(context);
            // The signed flag is forwarded as the last argument, in the same position that
            // postWithFlag uses for its flag.
            response = client.post(context, url, null, query, "utf-8", signed);
            if (response != null) {
                // The status is read only after the null check; with no response the method logs
                // and returns null.
                int statusCode = response.getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    result = response.getText();
                } else if (statusCode == HttpStatus.SC_MOVED_PERMANENTLY || statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {
                    // For example a 302 response returns getContent(), while a 303, 307 or 404
                    // matches neither branch and the method returns null without an exception.
                    result = response.getContent();
                }
            }
            LogUtils.logError("dalongTest", "http request result:" + result);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (client != null) {
                client.close();
            }
        }
        return result;
    }

    /**
     * GET that always sends an "x-ext" header built from ApiParams.encryptedLocation() alongside
     * the caller's query map.
     */
    public static String get(Context context, String url, final Map<String, String> query) {
        String result = null;
        LogUtils.logError("dalongTest", "http get request url:" + url);
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LogUtils.logError("dalongTest", "net error");
            return null;
        }
        NetResponse response = null;
        NetClient client = null;
        try {
            // A fresh header map is built on each call, so the caller's query map is never
            // modified here.
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("x-ext", ApiParams.encryptedLocation());
            client = NetClient.create(context);
            // The header map goes in the third slot and the query in the fourth, the reverse of
            // the order used by getWithParams.
            response = client.get(context, url, headers, query, "utf-8");
            if (response != null) {
                result = response.getText();
            }
            LogUtils.logError("dalongTest", "http request result:" + result);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (client != null) {
                client.close();
            }
        }
        return result;
    }

    /**
     * GET variant that puts "x-ext" into the query map rather than into headers and forwards the
     * caller's own header map.
     */
    public static String getWithParams(Context context, String url, Map<String, String> query, Map<String, String> headers) {
        String result = null;
        LogUtils.logError("dalongTest", "http get request url:" + url);
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LogUtils.logError("dalongTest", "net error");
            return null;
        }
        NetResponse response = null;
        NetClient client = null;
        try {
            // As in post2WithParams, a null query becomes a new map, and a caller's non-null map
            // is modified in place.
            if (query == null) {
                query = new HashMap<String, String>();
            }
            query.put("x-ext", ApiParams.encryptedLocation());
            client = NetClient.create(context);
            // The query map is third and the headers fourth here, unlike get() and getWithFlag(),
            // which pass their header map third.
            response = client.get(context, url, query, headers, "utf-8");
            if (response != null) {
                result = response.getText();
            }
            LogUtils.logError("dalongTest", "http request result:" + result);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (client != null) {
                client.close();
            }
        }
        return result;
    }

    /**
     * Same as getWithParams but forwards the caller's flag as the final argument to client.get.
     */
    public static String getWithParamsFlag(Context context, String url, Map<String, String> query, Map<String, String> headers, boolean flag) {
        String result = null;
        LogUtils.logError("dalongTest", "http get request url:" + url);
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LogUtils.logError("dalongTest", "net error");
            return null;
        }
        NetResponse response = null;
        NetClient client = null;
        try {
            if (query == null) {
                query = new HashMap<String, String>();
            }
            query.put("x-ext", ApiParams.encryptedLocation());
            client = NetClient.create(context);
            // Chooses the six-argument get overload; passing the same maps with a different flag
            // is the only difference from getWithParams.
            response = client.get(context, url, query, headers, "utf-8", flag);
            if (response != null) {
                result = response.getText();
            }
            LogUtils.logError("dalongTest", "http request result:" + result);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (client != null) {
                client.close();
            }
        }
        return result;
    }

    /**
     * Sends a DELETE through client.delete, adding "x-ext" to the query map exactly as the other
     * WithParams helpers do.
     */
    public static String deleteWithParams(Context context, String url, Map<String, String> query, Map<String, String> headers) {
        String result = null;
        LogUtils.logError("dalongTest", "http get request url:" + url);
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LogUtils.logError("dalongTest", "net error");
            return null;
        }
        NetResponse response = null;
        NetClient client = null;
        try {
            if (query == null) {
                query = new HashMap<String, String>();
            }
            query.put("x-ext", ApiParams.encryptedLocation());
            client = NetClient.create(context);
            // Uses the same argument layout as getWithParams, with the query map third and the
            // header map fourth, and a utf-8 encoding.
            response = client.delete(context, url, query, headers, "utf-8");
            if (response != null) {
                result = response.getText();
            }
            LogUtils.logError("dalongTest", "http request result:" + result);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (client != null) {
                client.close();
            }
        }
        return result;
    }

    /**
     * POST counterpart of getWithParams: "x-ext" is added to the query map and the caller's
     * headers are forwarded.
     */
    public static String postWithParams(Context context, String url, Map<String, String> query, Map<String, String> headers) {
        String result = null;
        LogUtils.logError("dalongTest", "http get request url:" + url);
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LogUtils.logError("dalongTest", "net error");
            return null;
        }
        NetResponse response = null;
        NetClient client = null;
        try {
            if (query == null) {
                query = new HashMap<String, String>();
            }
            query.put("x-ext", ApiParams.encryptedLocation());
            client = NetClient.create(context);
            // A five-argument post call like post(), but with the filled query map in the third
            // slot where post() passes null.
            response = client.post(context, url, query, headers, "utf-8");
            if (response != null) {
                result = response.getText();
            }
            LogUtils.logError("dalongTest", "http request result:" + result);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (client != null) {
                client.close();
            }
        }
        return result;
    }

    /**
     * Same as get() but forwards the caller's flag; the "x-ext" entry goes into a new header map,
     * not the query.
     */
    public static String getWithFlag(Context context, String url, final Map<String, String> query, boolean flag) {
        String result = null;
        LogUtils.logError("dalongTest", "http get request url:" + url);
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LogUtils.logError("dalongTest", "net error");
            return null;
        }
        NetResponse response = null;
        NetClient client = null;
        try {
            Map<String, String> headers = new HashMap<String, String>();
            // The header map is built before the client, so an exception here returns null without
            // creating a client.
            headers.put("x-ext", ApiParams.encryptedLocation());

            client = NetClient.create(context);
            response = client.get(context, url, headers, query, "utf-8", flag);
            if (response != null) {
                result = response.getText();
            }
            LogUtils.logError("dalongTest", "http request result:" + result);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (client != null) {
                client.close();
            }
        }
        return result;
    }

    /**
     * The only helper that builds its client through createWithProxy, passing the two timeout
     * values and filterCheck straight through; the request itself matches getWithFlag.
     */
    public static String getWithTimeout(Context context, String url, final Map<String, String> query, boolean flag, int connectTimeoutSec, int readTimeoutSec, boolean filterCheck) {
        String result = null;
        LogUtils.logError("dalongTest", "http get request url:" + url);
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LogUtils.logError("dalongTest", "net error");
            return null;
        }
        NetResponse response = null;
        NetClient client = null;
        try {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("x-ext", ApiParams.encryptedLocation());

            // The timeouts are not checked or converted here, so whatever unit and range
            // createWithProxy expects must be supplied by the caller.
            client = NetClient.createWithProxy(context, connectTimeoutSec, readTimeoutSec, filterCheck);
            response = client.get(context, url, headers, query, "utf-8", flag);
            if (response != null) {
                result = response.getText();
            }
            LogUtils.logError("dalongTest", "http request result:" + result);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (client != null) {
                client.close();
            }
        }
        return result;
    }

    /**
     * GET counterpart of postFollowRedirect: a 200 returns the text, a 301 or 302 returns
     * getContent(), and any other status returns null.
     */
    public static String getFollowRedirect(Context context, String url, final Map<String, String> query, boolean signed) {
        String result = null;
        LogUtils.logError("dalongTest", "http getContainRedirect request url:" + url);
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LogUtils.logError("dalongTest", "net error");
            return null;
        }
        NetResponse response = null;
        NetClient client = null;
        try {
            client = NetClient.create(context);
            // No "x-ext" entry is added, and null fills the slot where get() passes its header
            // map.
            response = client.get(context, url, null, query, "utf-8", signed);
            if (response != null) {
                int statusCode = response.getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    result = response.getText();
                } else if (statusCode == HttpStatus.SC_MOVED_PERMANENTLY || statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {
                    // For a moved response the content accessor is read instead of the text, so
                    // the caller must handle a different kind of value for 301 and 302 than for
                    // 200.
                    result = response.getContent();
                }
            }
            LogUtils.logError("dalongTest", "http request result:" + result);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (client != null) {
                client.close();
            }
        }
        return result;
    }

}
