/*
 * Wraps one Apache DefaultHttpClient, built with connect and read timeouts, a redirect switch and,
 * on request, a fixed proxy on mobile networks, and forwards each request call to a static
 * HttpHelper method. The factories pick which of these settings a caller controls, and the private
 * constructor applies them once. Calls that hand over the shared client get those settings. Calls
 * that don't hand it over leave the request to HttpHelper alone. close shuts the client down when
 * the caller is finished.
 */
package com.quaberio.yujian.reader.net;

import android.content.Context;

import com.quaberio.yujian.reader.utils.NetworkUtils;

import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetClient {
    /**
     * The only connection state, built once in the constructor and shared by every call that
     * passes it to HttpHelper.
     */
    private DefaultHttpClient client;

    /**
     * HttpConnectionParams takes both timeouts in milliseconds: the first limits setting up a
     * connection, the second limits the wait for data on an open socket.
     */
    private NetClient(Context context, int connectTimeout, int readTimeout, boolean redirects, boolean isProxy) {
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
        HttpConnectionParams.setSoTimeout(httpParams, readTimeout);
        httpParams.setBooleanParameter("http.protocol.handle-redirects", redirects);
        client = new DefaultHttpClient(httpParams);
        // The network type is checked only here, at construction, so a later switch between mobile
        // and other networks does not add or remove the proxy. With isProxy false, requests always
        // go direct.
        if (isProxy && NetworkUtils.isMobileNetwork(context)) {
            HttpHost proxy = new HttpHost("10.0.0.172", 80);
            client.getParams().setParameter("http.route.default-proxy", proxy);
        }
    }

    /**
     * Uses HttpHelper's default timeouts, with redirects off and no proxy.
     */
    public static NetClient create(Context context) {
        return new NetClient(context, HttpHelper.CONNECT_TIMEOUT, HttpHelper.SOCKET_TIMEOUT, false, false);
    }

    /**
     * Same defaults as create, but the caller chooses whether the client follows redirects itself.
     */
    public static NetClient createWithRedirects(Context context, boolean redirects) {
        return new NetClient(context, HttpHelper.CONNECT_TIMEOUT, HttpHelper.SOCKET_TIMEOUT, redirects, false);
    }

    /**
     * Custom timeouts with redirects off and no proxy.
     */
    public static NetClient createWithTimeouts(Context context, int connectTimeout, int readTimeout) {
        return new NetClient(context, connectTimeout, readTimeout, false, false);
    }

    /**
     * The only factory that can turn the proxy on, and it still needs a mobile network to take
     * effect.
     */
    public static NetClient createWithProxy(Context context, int connectTimeout, int readTimeout, boolean isProxy) {
        return new NetClient(context, connectTimeout, readTimeout, false, isProxy);
    }

    /**
     * The form calls from here through the second post pass this instance's client, so its
     * timeouts, redirect setting and proxy apply to them.
     */
    public NetResponse put(Context context, String url, Map<String, String> headers, Map<String, String> params, String enc) throws Exception {
        return HttpHelper.putForm(context, url, headers, params, enc, client);
    }

    public NetResponse delete(Context context, String url, Map<String, String> headers, Map<String, String> params, String enc) throws Exception {
        return HttpHelper.deleteForm(context, url, headers, params, enc, client);
    }

    public NetResponse get(Context context, String url, Map<String, String> headers, Map<String, String> params, String enc) throws Exception {
        return HttpHelper.getFormWithClient(context, url, headers, params, enc, client);
    }

    public NetResponse get(Context context, String url, Map<String, String> headers, Map<String, String> params, String enc, boolean signed) throws Exception {
        return HttpHelper.getFormWithClientSigned(context, url, headers, params, enc, client, signed);
    }

    public NetResponse getTolerant404(Context context, String url, Map<String, String> headers, Map<String, String> params, String enc, boolean signed) throws Exception {
        return HttpHelper.getFormTolerant404(context, url, headers, params, enc, client, signed);
    }

    public NetResponse post(Context context, String url, Map<String, String> headers, Map<String, String> params, String enc) throws Exception {
        return HttpHelper.postFormWithClient(context, url, headers, params, enc, client);
    }

    public NetResponse post(Context context, String url, Map<String, String> headers, Map<String, String> params, String enc, boolean signed) throws Exception {
        return HttpHelper.postFormWithClientSigned(context, url, headers, params, enc, client, signed);
    }

    /**
     * This call, postBytes, postForm and postJson do not pass the client, so none of this
     * instance's settings reach HttpHelper.
     */
    public NetResponse postText(Context context, String url, Map<String, String> headers, String body) throws Exception {
        return HttpHelper.postRaw(context, url, headers, body);
    }

    public NetResponse postBytes(Context context, String url, Map<String, String> headers, byte[] bytes) throws Exception {
        return HttpHelper.postBytes(context, url, headers, bytes);
    }

    public NetResponse getRaw(Context context, String url, Map<String, String> headers, String json, boolean gzip) throws Exception {
        // Unlike the raw-body posts around it, this call passes the client, with a fixed false as
        // HttpHelper's last argument.
        return HttpHelper.getRaw(context, url, headers, json, client, false);
    }

    public NetResponse postForm(Context context, String url, Map<String, String> headers, Map<String, String> params) throws Exception {
        return HttpHelper.postFormUtf8(context, url, headers, params);
    }

    public NetResponse postJson(Context context, String url, Map<String, String> headers, String json) throws Exception {
        return HttpHelper.postJson(context, url, headers, json);
    }

    /**
     * Shutting down the connection manager closes its pooled connections, so calls that pass this
     * client should not be made after close.
     */
    public void close() {
        if (client != null) {
            client.getConnectionManager().shutdown();
        }
    }
}
