/*
 * Builds Apache HttpClient requests (form, JSON, byte and raw POSTs, query-string GETs, PUT and
 * DELETE), sends them and wraps the result in a NetResponse; it also downloads files, text and
 * bitmaps. Each request builder replaces null header and parameter maps with new ones, can pass
 * the parameters through ApiParams.applyParams, adds Accept-Encoding gzip, and hands the request
 * to one of three executors. execute and executeAllowing404 register a gzip-unwrapping interceptor
 * and return null for status codes they don't accept; they leave the body stream unread in the
 * NetResponse for the caller. executeReadingBody buffers the whole body for any status. The
 * download helpers stream a body into a file, can report DownloadProgress to an optional
 * ProgressListener, and return the path on success or null on failure.
 */
package com.quaberio.yujian.reader.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.quaberio.yujian.reader.utils.ApiParams;
import com.quaberio.yujian.reader.utils.EncodingUtils;
import com.quaberio.yujian.reader.utils.LogUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;

public class HttpHelper {
	/**
	 * Sent as the Accept-Encoding value by addGzipHeader, and matched case-insensitively against
	 * each Content-Encoding element by the response interceptors, so "GZIP" in a response is
	 * unwrapped too.
	 */
	public static final String GZIP_ENCODING = "gzip";
	/**
	 * Charset name used for form and JSON bodies, query-string escaping, decoding raw payloads and
	 * the download requests.
	 */
	public static final String UTF8_ENCODING = "utf-8";

	/**
	 * Milliseconds (20 000); applied as the connect timeout in downloadToPathWithProgress.
	 */
	public static final int CONNECT_TIMEOUT = 20*1000;
	/**
	 * Milliseconds (30 000).
	 */
	public static final int SOCKET_TIMEOUT = 30*1000;
	
	/**
	 * Signed form POST on a fresh client: postFormSigned with signed set to true, so the
	 * parameters go through ApiParams.applyParams.
	 */
	public static NetResponse postForm(Context cxt, String url, Map<String, String> headers, 
			Map<String, String> params, String encoding) throws Exception {
		return postFormSigned(cxt, url, headers, params, encoding, true);
	}

	/**
	 * Form POST on a fresh client with a UTF-8 body; unlike postForm it never calls
	 * ApiParams.applyParams, so only the caller's parameters are sent.
	 */
	public static NetResponse postFormUtf8(Context cxt, String url, Map<String, String> headers,
                                           Map<String, String> params) throws Exception {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		if (params == null) {
			params = new HashMap<String, String>();
		}
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();
		for (String key : params.keySet()) {
			formParams.add(new BasicNameValuePair(key, params.get(key)));
		}

		HttpPost post = new HttpPost(url);
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		// Changes the caller's header map when one was passed, and replaces any Accept-Encoding
		// entry it held.
		addGzipHeader(headers);
		if (headers != null) {
			post.setHeaders(toBasicHeaders(headers));
		}
		// URL-encodes each pair as key=value joined by '&', e.g. {q:"a b"} becomes q=a+b.
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formParams, UTF8_ENCODING);
		post.setEntity(entity);

		return execute(httpClient, post);
	}

	/**
	 * Builds the POST on a new DefaultHttpClient, so its cookie store starts empty and the cookies
	 * in the result come only from this exchange.
	 */
	public static NetResponse postFormSigned(Context cxt, String url, Map<String, String> headers,
			Map<String, String> params, String encoding, boolean signed) throws Exception {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		if (params == null) {
			params = new HashMap<String, String>();
		}
		// Runs before the map is copied into form pairs, so whatever applyParams puts into the map
		// is part of the posted body; the caller's own map is the one passed in.
		if(signed) {
			ApiParams.applyParams(cxt, params, false);
		}
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();
		for (String key : params.keySet()) {
			formParams.add(new BasicNameValuePair(key, params.get(key)));
		}

		HttpPost post = new HttpPost(url);
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		addGzipHeader(headers);
		if (headers != null) {
			post.setHeaders(toBasicHeaders(headers));
		}
		// The encoding argument sets the charset of the form body; UrlEncodedFormEntity throws
		// UnsupportedEncodingException for an unknown charset name.
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formParams, encoding);
		post.setEntity(entity);

		return execute(httpClient, post);
	}

	/**
	 * Signed form POST on a caller-supplied client, so cookies from earlier calls on that client
	 * are sent and collected.
	 */
	public static NetResponse postFormWithClient(Context cxt, String url, Map<String, String> headers,
			Map<String, String> params, String encoding, DefaultHttpClient httpClient) throws Exception {
		return postFormWithClientSigned(cxt, url, headers, params, encoding, httpClient, true);
	}

	/**
	 * Same steps as postFormSigned but on the given client, whose cookie store lasts across calls;
	 * the cookie string and map in the result reflect everything stored so far, not just this
	 * response.
	 */
	public static NetResponse postFormWithClientSigned(Context cxt, String url, Map<String, String> headers,
			Map<String, String> params, String encoding, DefaultHttpClient httpClient, boolean signed) throws Exception {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		if(signed) {
			ApiParams.applyParams(cxt, params, false);
		}
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();
		for (String key : params.keySet()) {
			formParams.add(new BasicNameValuePair(key, params.get(key)));
		}

		HttpPost post = new HttpPost(url);
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		addGzipHeader(headers);
		if (headers != null) {
			post.setHeaders(toBasicHeaders(headers));
		}
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formParams, encoding);
		post.setEntity(entity);

		return execute(httpClient, post);
	}

	/**
	 * Sends json verbatim as a UTF-8 body with Content-Type application/json, after writing the
	 * string to the log.
	 */
	public static NetResponse postJson(Context cxt, String url, Map<String, String> headers,
			String json) throws Exception {
		DefaultHttpClient httpClient = new DefaultHttpClient();

		HttpPost post = new HttpPost(url);
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		addGzipHeader(headers);
		if (headers != null) {
			post.setHeaders(toBasicHeaders(headers));
		}
		LogUtils.logError("devTest","json:"+json);
		StringEntity entity = new StringEntity(json, UTF8_ENCODING);
		entity.setContentEncoding("UTF-8");
        entity.setContentType("application/json");
		post.setEntity(entity);

		return execute(httpClient, post);
	}

	/**
	 * Posts the bytes as application/octet-stream with a utf-8 Content-Encoding header on a fresh
	 * client.
	 */
	public static NetResponse postBytes(Context cxt, String url, Map<String, String> headers, byte[] data)
			throws Exception {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		
		HttpPost post = new HttpPost(url);
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		addGzipHeader(headers);
		if (headers != null) {
			post.setHeaders(toBasicHeaders(headers));
		}
		ByteArrayEntity bae = new ByteArrayEntity(data);
		bae.setContentType("application/octet-stream");
		bae.setContentEncoding(UTF8_ENCODING);
		post.setEntity(bae);

		return execute(httpClient, post);
	}
	
	/**
	 * Unlike the other POSTs it adds no gzip header and uses executeReadingBody, so the result
	 * holds the fully buffered body for any status code instead of null on errors.
	 */
	public static NetResponse postRaw(Context cxt, String url, Map<String, String> headers, String params) 
			throws Exception {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		
		HttpPost post = new HttpPost(url);
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		if (headers != null) {
			post.setHeaders(toBasicHeaders(headers));
		}
		// The params string is always passed through EncodingUtils.decode. If Content-Type is
		// application/octet-stream (any case), the decoded bytes are sent as they are; otherwise
		// they are read as UTF-8 text and sent as a string entity. A null or empty params string
		// sends a POST with no body.
		String contentType = "";
		// The key lookup is case-sensitive, so a header given as "content-type" leads to the text
		// branch.
		if(headers != null && headers.get("Content-Type") != null){
			contentType = headers.get("Content-Type");
		}
		LogUtils.logError("devTest", "contentType:" + contentType);
		if(!TextUtils.isEmpty(contentType)){
			if ("application/octet-stream".equalsIgnoreCase(contentType)) {
				if(!TextUtils.isEmpty(params)){
					LogUtils.logError("devTest", "start params:" + params);
					byte[] out = EncodingUtils.decode(params);
					LogUtils.logError("devTest", "bytes length:" + out.length);
					ByteArrayEntity entity = new ByteArrayEntity(out);
					entity.setContentType("application/octet-stream");
					entity.setContentEncoding(UTF8_ENCODING);
					post.setEntity(entity);
				}
			}else {
				if(!TextUtils.isEmpty(params)) {
					byte[] out = EncodingUtils.decode(params);
					String dataStr = new String(out, UTF8_ENCODING);
					post.setEntity(new StringEntity(dataStr, UTF8_ENCODING));
				}
			}
		}else {
			if(!TextUtils.isEmpty(params)) {
				byte[] out = EncodingUtils.decode(params);
				String dataStr = new String(out, UTF8_ENCODING);
				post.setEntity(new StringEntity(dataStr, UTF8_ENCODING));
			}
		}

		return executeReadingBody(httpClient, post);
	}

	/**
	 * PUT on the caller's client, with the parameters appended to the URL as a query string
	 * instead of a body; they are not signed.
	 */
	public static NetResponse putForm(Context cxt, String url, Map<String, String> headers,
			Map<String, String> params, String encoding, DefaultHttpClient httpClient) throws Exception {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		String uri = url + (params == null ? "" : buildQueryString(url, params));

		HttpPut put = new HttpPut(uri);
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		addGzipHeader(headers);
		if (headers != null) {
			put.setHeaders(toBasicHeaders(headers));
		}

		return execute(httpClient, put);
	}

	/**
	 * DELETE counterpart of putForm: the parameters go into the query string and the request
	 * carries no body.
	 */
	public static NetResponse deleteForm(Context cxt, String url, Map<String, String> headers,
			Map<String, String> params, String encoding, DefaultHttpClient httpClient) throws Exception {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		String uri = url + (params == null ? "" : buildQueryString(url, params));

		HttpDelete delete = new HttpDelete(uri);
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		addGzipHeader(headers);
		if (headers != null) {
			delete.setHeaders(toBasicHeaders(headers));
		}

		return execute(httpClient, delete);
	}

	/**
	 * Signed GET: applyParams is called with true before the query string is built, so entries it
	 * adds end up in the URL; each call uses a new client, so no cookies carry over.
	 */
	public static NetResponse getForm(Context cxt, String url, Map<String, String> headers,
			Map<String, String> params, String encoding, boolean signed) throws Exception {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		if(signed){
			ApiParams.applyParams(cxt, params, true);
		}

		DefaultHttpClient httpClient = new DefaultHttpClient();
		
		String uri = url + (params == null ? "" : buildQueryString(url, params));

		HttpGet get = new HttpGet(uri);
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		addGzipHeader(headers);
		if (headers != null) {
			get.setHeaders(toBasicHeaders(headers));
		}

		return execute(httpClient, get);
	}

	/**
	 * Shortcut for getForm with UTF-8 and signing switched on.
	 */
	public static NetResponse getFormUtf8(Context cxt, String url, Map<String, String> headers,
                                          Map<String, String> params) throws Exception {
		return getForm(cxt, url, headers, params, "UTF-8",true);
	}

	/**
	 * Signed GET on a caller-supplied client.
	 */
	public static NetResponse getFormWithClient(Context cxt, String url, Map<String, String> headers,
			Map<String, String> params, String encoding, DefaultHttpClient httpClient) throws Exception {
		return getFormWithClientSigned(cxt, url, headers, params, encoding, httpClient, true);
	}

	/**
	 * Same as getForm but on the given client, whose cookies are sent and whose whole cookie store
	 * is copied into the result.
	 */
	public static NetResponse getFormWithClientSigned(Context cxt, String url, Map<String, String> headers,
			Map<String, String> params, String encoding, DefaultHttpClient httpClient, boolean signed) throws Exception {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		if(signed) {
			ApiParams.applyParams(cxt, params, true);
		}

		String uri = url + (params == null ? "" : buildQueryString(url, params));
		// Logs the full URL, including any parameters added by applyParams.
		LogUtils.logError("devTest", "URL------------:" + uri);

		HttpGet get = new HttpGet(uri);
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		addGzipHeader(headers);
		if (headers != null) {
			get.setHeaders(toBasicHeaders(headers));
		}

		return execute(httpClient, get);
	}

	/**
	 * Same as getFormWithClientSigned, except that a 404 yields a NetResponse carrying only the
	 * status code instead of null, so callers can tell a missing resource from other failures.
	 */
	public static NetResponse getFormTolerant404(Context cxt, String url, Map<String, String> headers,
			Map<String, String> params, String encoding, DefaultHttpClient httpClient, boolean signed)
			throws Exception {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		if(signed) {
			ApiParams.applyParams(cxt, params, true);
		}

		String uri = url + (params == null ? "" : buildQueryString(url, params));
		LogUtils.logError("devTest", "URL------------:" + uri);

		HttpGet get = new HttpGet(uri);
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		addGzipHeader(headers);
		if (headers != null) {
			get.setHeaders(toBasicHeaders(headers));
		}

		return executeAllowing404(httpClient, get);
	}

	/**
	 * Plain GET on the given client with no parameters, signing or gzip header; executeReadingBody
	 * buffers the body whatever the status.
	 */
	public static NetResponse getRaw(Context cxt, String url, Map<String, String> headers, 
			String encoding, DefaultHttpClient httpClient, boolean stream) throws Exception {
		HttpGet get = new HttpGet(url);
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		if (headers != null) {
			get.setHeaders(toBasicHeaders(headers));
		}

		return executeReadingBody(httpClient, get);
	}

	/**
	 * Returns null when the response is null or its status is anything but 200, 301 or 302; no
	 * exception is thrown for those statuses, but IOExceptions from the client reach the caller.
	 * The body is not read here: the entity stays open in the NetResponse and the caller must
	 * consume it.
	 */
	public static NetResponse execute(AbstractHttpClient httpClient, HttpUriRequest uri) throws Exception {

        try {
            // Changes the hostname verifier on Apache's process-wide default SSLSocketFactory, so
            // it affects every client that uses that factory; a failure here is only logged.
            SSLSocketFactory.getSocketFactory().setHostnameVerifier(
                    SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        } catch (Exception e) {
            e.printStackTrace();
        }

		// Transparently unwrap gzip-encoded response bodies
		httpClient.addResponseInterceptor(new HttpResponseInterceptor() {
			@Override
			public void process(HttpResponse response, HttpContext context)
					throws HttpException, IOException {
				// Runs on the response before execute hands it back, so the stored entity is
				// already unwrapped; a response without Content-Encoding is left unchanged.
				HttpEntity entity = response.getEntity();
				Header contentEncoding = entity == null ? null : entity.getContentEncoding();
				if (contentEncoding != null) {
					HeaderElement[] codecs = contentEncoding.getElements();
					for (HeaderElement elem : codecs) {
						if (elem.getName().equalsIgnoreCase(GZIP_ENCODING)) {
							// Wraps the current entity so reads yield decompressed bytes; the
							// Content-Encoding header on the response itself stays as received.
							response.setEntity(new GzipDecompressingEntity(
									response.getEntity()));
							return;
						}
					}
				}
			}
		});
		
		HttpResponse response = httpClient.execute(uri);

		LogUtils.logError("devTest", "http response:" + response);
		// Created before the null check, so a null response discards it and returns null.
		NetResponse nr = new NetResponse();
		if (response == null) {
			return null;
		}
		int statuscode = response.getStatusLine().getStatusCode();
		LogUtils.logError("devTest", "http code:" + statuscode);
		// 3xx codes other than 301 and 302 (such as 303 or 307), and every 4xx or 5xx code, end up
		// here as null.
		if (HttpStatus.SC_OK != statuscode && HttpStatus.SC_MOVED_PERMANENTLY != statuscode &&
				HttpStatus.SC_MOVED_TEMPORARILY != statuscode) {
			return null;
		}
		nr.setStatusCode(statuscode);
		nr.setHeaders(response.getAllHeaders());
		// setUrl receives the client's cookies joined as name=value pairs separated by ';', e.g.
		// "sid=abc;lang=en"; setParams gets the same cookies as a name-to-value map.
		nr.setUrl(joinCookies(httpClient.getCookieStore().getCookies()));
		nr.setParams(cookiesToMap(httpClient.getCookieStore().getCookies()));
		nr.setEntity(response.getEntity());
		nr.setRequest(uri);
		// A redirect the client did not follow comes back with its Location header value as the
		// content, so callers can follow it themselves; the lookup uses the exact name "Location".
		if (HttpStatus.SC_MOVED_PERMANENTLY == statuscode || HttpStatus.SC_MOVED_TEMPORARILY == statuscode) {
			HashMap<String, Header> map = nr.getHeaders();
			if (map != null && map.get("Location") != null) {
				nr.setContent(map.get("Location").getValue());
			} 
		}
		return nr;
	}

	/**
	 * Same flow as execute with one added case: a 404 returns a NetResponse whose only field set
	 * is the status code, with no headers, cookies, entity or request.
	 */
	public static NetResponse executeAllowing404(AbstractHttpClient httpClient, HttpUriRequest uri) throws Exception {

		try {
			SSLSocketFactory.getSocketFactory().setHostnameVerifier(
					SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Transparently unwrap gzip-encoded response bodies
		httpClient.addResponseInterceptor(new HttpResponseInterceptor() {
			@Override
			public void process(HttpResponse response, HttpContext context)
					throws HttpException, IOException {
				HttpEntity entity = response.getEntity();
				Header contentEncoding = entity == null ? null : entity.getContentEncoding();
				if (contentEncoding != null) {
					HeaderElement[] codecs = contentEncoding.getElements();
					for (HeaderElement elem : codecs) {
						if (elem.getName().equalsIgnoreCase(GZIP_ENCODING)) {
							response.setEntity(new GzipDecompressingEntity(
									response.getEntity()));
							return;
						}
					}
				}
			}
		});

		HttpResponse response = httpClient.execute(uri);

		LogUtils.logError("devTest", "http response:" + response);
		NetResponse nr = new NetResponse();
		if (response == null) {
			return null;
		}
		int statuscode = response.getStatusLine().getStatusCode();
		LogUtils.logError("devTest", "http code:" + statuscode);
		if (HttpStatus.SC_OK != statuscode && HttpStatus.SC_MOVED_PERMANENTLY != statuscode &&
				HttpStatus.SC_MOVED_TEMPORARILY != statuscode) {
			// Checked only after the accepted codes are ruled out; every other error status still
			// returns null.
			if (statuscode == HttpStatus.SC_NOT_FOUND) {
				nr.setStatusCode(statuscode);
				return nr;
			}
			return null;
		}
		nr.setStatusCode(statuscode);
		nr.setHeaders(response.getAllHeaders());
		nr.setUrl(joinCookies(httpClient.getCookieStore().getCookies()));
		nr.setParams(cookiesToMap(httpClient.getCookieStore().getCookies()));
		nr.setEntity(response.getEntity());
		nr.setRequest(uri);
		if (HttpStatus.SC_MOVED_PERMANENTLY == statuscode || HttpStatus.SC_MOVED_TEMPORARILY == statuscode) {
			HashMap<String, Header> map = nr.getHeaders();
			if (map != null && map.get("Location") != null) {
				nr.setContent(map.get("Location").getValue());
			}
		}
		return nr;
	}

	/**
	 * Executes with no gzip interceptor and no status filtering: any status code, 4xx and 5xx
	 * included, is returned, and the whole body is read into memory here.
	 */
	public static NetResponse executeReadingBody(AbstractHttpClient httpClient, HttpUriRequest uri)
			throws Exception {
		NetResponse nr = null;
		HttpResponse response = httpClient.execute(uri);
		nr = new NetResponse();
		// The NetResponse is allocated before this check but is only returned after it.
		if (response == null) {
			return null;
		}
		nr.setStatusCode(response.getStatusLine().getStatusCode());
		nr.setHeaders(response.getAllHeaders());
		nr.setUrl(joinCookies(httpClient.getCookieStore().getCookies()));
		nr.setParams(cookiesToMap(httpClient.getCookieStore().getCookies()));

		HttpEntity entity = response.getEntity();
		// The entity is kept for its metadata; its content stream is consumed by the loop below.
		nr.setEntity(entity);
		if (entity != null) {
			InputStream is = entity.getContent();
			if (is != null) {
				// Reads in 10 KB chunks until read returns -1, so the entire body ends up in the
				// ByteArrayOutputStream however large it is.
				byte[] bb = new byte[10240];
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int len = -1;
				while ((len = is.read(bb)) != -1) {
					baos.write(bb, 0, len);
				}
				nr.setByteStream(baos);
				// A failure while closing is logged and does not change the result.
				try{
					is.close();
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		}
		nr.setRequest(uri);

		return nr;
	}

	/**
	 * Turns each map entry into one BasicHeader in the map's iteration order; an empty map gives
	 * an empty array and a null map throws NullPointerException.
	 */
	public static Header[] toBasicHeaders(Map<String, String> inputHeaders) {
		BasicHeader[] headers = new BasicHeader[inputHeaders.size()];
		int idx = 0;
		for (String key : inputHeaders.keySet()) {
			headers[idx] = new BasicHeader(key, inputHeaders.get(key));
			idx++;
		}
		return headers;
	}

	/**
	 * Joins cookies as name=value pairs separated by ';' with no trailing separator, e.g. [a=1,
	 * b=2] gives "a=1;b=2"; an empty list gives "".
	 */
	public static String joinCookies(List<Cookie> cookies) {
		StringBuffer sb = new StringBuffer();
		for (Cookie c : cookies) {
			sb.append(c.getName()).append("=").append(c.getValue()).append(";");
		}
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	/**
	 * Maps cookie name to value; when two cookies share a name (for example from different paths),
	 * the later one in the list wins.
	 */
	public static Map<String, String> cookiesToMap(List<Cookie> cookies) {
		Map<String, String> param = new HashMap<String, String>(cookies.size());
		for (Cookie cookie : cookies) {
			param.put(cookie.getName(), cookie.getValue());
		}
		return param;
	}

	public static String buildQueryString(String url, Map<String, String> params) throws Exception {
		String query = "?";
		// indexOf > 0 rather than >= 0, so a '?' at position 0 still leads to '?'.
		if (!TextUtils.isEmpty(url) && url.indexOf("?") > 0) {
			query = "&";
		}
		for (String key : params.keySet()) {
			query += (URLEncoder.encode(key, UTF8_ENCODING) +"="+ URLEncoder.encode(String.valueOf(params.get(key)), UTF8_ENCODING) + "&");
		}
		// Only the separator is left when the map is empty, so nothing is appended in that case.
		if (query.length() == 1) {
			return "";
		}
		// Drop the trailing separator
		return query.substring(0, query.length() - 1);
	}
	
	/**
	 * Replaces any existing Accept-Encoding entry; a null map throws, which is why callers swap
	 * null for a new map first.
	 */
	public static void addGzipHeader(Map<String, String> headers) {
		headers.put("Accept-Encoding", GZIP_ENCODING);
	}
	
	/**
	 * Fetches url through a NetClient and decodes the body as a Bitmap. Returns null on any
	 * Exception, when the stream can't be decoded, and on an Error such as OutOfMemoryError, after
	 * which pending finalizers are run.
	 */
	public static Bitmap downloadBitmap(Context context, String url) {
		InputStream input = null;
		NetClient c = null;
		try {
			c = NetClient.create(context);
			NetResponse nr = c.get(context, url, null, null, UTF8_ENCODING);
			// A null NetResponse makes this throw NullPointerException, which the catch below
			// turns into a null result.
			input = nr.getEntity().getContent();
			return BitmapFactory.decodeStream(input);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			Runtime.getRuntime().runFinalization();
		} finally {
			// Closes the body stream before the client on every path.
			closeQuietly(input);
			if (c != null) {
				c.close();
			}
		}
		return null;
	}
	
	/**
	 * Streams the GET body into file in chunks of at most 512 bytes, creating missing parent
	 * directories. Returns the path on success, or null on any exception without deleting what was
	 * already written.
	 */
	public static String downloadFile(Context context, String file, String url) {
		InputStream input = null;
		FileOutputStream fos = null;
		NetClient c = null;
		try {
			c = NetClient.create(context);
			NetResponse nr = c.get(context, url, null, null, UTF8_ENCODING, false);
			input = nr.getEntity().getContent();
			
			File filex = new File(file);
			// For a path with no parent directory getParentFile returns null, so this throws; the
			// exception is caught and the method returns null.
			if (!filex.getParentFile().exists()) {
				filex.getParentFile().mkdirs();
			}
			fos = new FileOutputStream(filex);
			byte[] bb = new byte[512];
			int len = -1;
			while ((len = input.read(bb)) != -1) {
				fos.write(bb, 0, len);
			}
			fos.flush();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(input);
			closeQuietly(fos);
			if (c != null) {
				c.close();
			}
		}
		return null;
	}
	
	/**
	 * Closes c when it is non-null and logs a failure instead of throwing, so cleanup in finally
	 * blocks can't replace the method's result.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * downloadToPathWithProgress with no listener.
	 */
	public static String downloadToPath(String path, String url) {
		return downloadToPathWithProgress(path, url, null);
	}
	
	/**
	 * Uses a plain HttpURLConnection instead of the Apache client, so no gzip handling, cookies or
	 * signing apply, and only the connect timeout is set. Returns path on success and null on any
	 * exception.
	 */
	public static String downloadToPathWithProgress(String path, String url, ProgressListener listener) {
		InputStream input = null;
		FileOutputStream fos = null;
		
		HttpURLConnection con = null;
		DownloadProgress dp = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(CONNECT_TIMEOUT);
			con.setRequestProperty("User-Agent" , "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
			dp = new DownloadProgress();
			// getContentLength returns -1 when the server sends no length, so listeners can see a
			// total of -1.
			dp.setTotalBytes(con.getContentLength());
			long bytesDone = 0;
			input = con.getInputStream();
			File filex = new File(path);
			if (!filex.getParentFile().exists()) {
				filex.getParentFile().mkdirs();
			}
			fos = new FileOutputStream(filex);
			byte[] bb = new byte[4096];
			int len = -1;
			// Each read returns at most 4096 bytes; e.g. a 10 000-byte body may report 4096, 8192
			// and 10000 bytes done, and the finally block then reports once more with finished
			// set.
			while ((len = input.read(bb)) != -1) {
				fos.write(bb, 0, len);
				// Flushing after every chunk keeps the file on disk in step with the byte count
				// reported to the listener.
				fos.flush();
				bytesDone += len;
				dp.setBytesDone(bytesDone);
				if (listener != null) {
					listener.onProgress(dp);
				}
			}
			return path;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (input != null) {
					input.close();
				}
				if (dp != null) {
					dp.setFinished(true);
				}
				// Also runs after a failure; if the URL or connection failed before dp was
				// created, the listener receives null.
				if (listener != null) {
					listener.onProgress(dp);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Posts params through a NetClient created with redirects off and streams the response body
	 * into file; returns the path, or null on any exception, a null response included.
	 */
	public static String downloadFileWithParams(Context context, String file, String url, Map<String, String> params) {
		InputStream input = null;
		FileOutputStream fos = null;
		NetClient c = null;
		try {
			c = NetClient.createWithRedirects(context, false);
			NetResponse nr = c.postForm(context, url, null, params);
			input = nr.getEntity().getContent();
			
			File filex = new File(file);
			if (!filex.getParentFile().exists()) {
				filex.getParentFile().mkdirs();
			}
			fos = new FileOutputStream(filex);
			byte[] bb = new byte[512];
			int len = -1;
			while ((len = input.read(bb)) != -1) {
				fos.write(bb, 0, len);
			}
			fos.flush();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(input);
			closeQuietly(fos);
			if (c != null) {
				c.close();
			}
		}
		return null;
	}
	
	/**
	 * saveText without following redirects.
	 */
	public static String saveTextDefault(Context context, String file, String url) {
		return saveText(context, file, url, false);
	}
	/**
	 * Fetches url as UTF-8 text through a NetClient that tolerates a 404 and writes it to file.
	 * Returns "error_404" for a missing resource, null for empty text or any exception, and the
	 * path otherwise.
	 */
	public static String saveText(Context context, String file, String url, boolean redirect) {
		NetClient c = null;
		BufferedWriter bw = null;
		try {
			c = NetClient.createWithRedirects(context, redirect);
			NetResponse nr = c.getTolerant404(context, url, null, null, UTF8_ENCODING, false);
			// A null response throws here and is caught, so the result is null rather than the 404
			// marker.
			if(nr.getStatusCode() == HttpStatus.SC_NOT_FOUND){
				return "error_404";
			}
			String content = nr.readText(UTF8_ENCODING);
			File filex = new File(file);
			if (!filex.getParentFile().exists()) {
				filex.getParentFile().mkdirs();
			}
			// Checked after the parent directories are made, so an empty body leaves those
			// directories behind but writes no file.
			if (TextUtils.isEmpty(content)) {
				return null;
			}
			try{
				bw = new BufferedWriter(new FileWriter(filex));
				Pattern pat = Pattern.compile("", Pattern.CASE_INSENSITIVE);
				Matcher mat = pat.matcher(content);
				content = mat.replaceAll("        ");
				pat = Pattern.compile("", Pattern.CASE_INSENSITIVE);
				mat = pat.matcher(content);
				String rp = mat.replaceAll("\n");
				bw.write(rp);
				bw.flush();
			}catch (IOException e){
				e.printStackTrace();
			}
			return file;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(bw);
			if (c != null) {
				c.close();
			}
		}
		return null;
	}
	
	/**
	 * Like downloadFile, but reports DownloadProgress after each chunk of at most 256 bytes and
	 * can follow redirects; the final listener call, with finished set, happens in finally, after
	 * failures too.
	 */
	public static String downloadWithProgressAndClient(Context context, String file, String url, 
			ProgressListener listener, boolean redirect) {
		InputStream input = null;
		FileOutputStream fos = null;
		NetClient c = null;
		DownloadProgress dp = null;
		try {
			dp = new DownloadProgress();
			c = NetClient.createWithRedirects(context, redirect);
			NetResponse nr = c.get(context, url, null, null, UTF8_ENCODING);
			input = nr.getEntity().getContent();
			long bytesDone = 0;
			// HttpEntity.getContentLength is negative when the length is unknown, so totalBytes
			// can be negative.
			dp.setTotalBytes(nr.getEntity().getContentLength());
			File filex = new File(file);
			if (!filex.getParentFile().exists()) {
				filex.getParentFile().mkdirs();
			}
			fos = new FileOutputStream(filex);
			byte[] bb = new byte[256];
			int len = -1;
			while ((len = input.read(bb)) != -1) {
				fos.write(bb, 0, len);
				bytesDone += len;
				dp.setBytesDone(bytesDone);
				if (listener != null) {
					listener.onProgress(dp);
				}
			}
			fos.flush();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(input);
			closeQuietly(fos);
			if (c != null) {
				c.close();
			}
			// Runs after the client is closed; dp is the first thing created in the try, so it is
			// only null here if its constructor failed.
			if (dp != null) {
				dp.setFinished(true);
			}
			if (listener != null) {
				listener.onProgress(dp);
			}
		}
		return null;
	}
	
	/**
	 * downloadWithProgressAndClient without following redirects.
	 */
	public static String downloadWithProgress(Context context, String file, String url, ProgressListener listener) {
		return downloadWithProgressAndClient(context, file, url, listener, false); 
	}
	
	/**
	 * Appends content to the end of file, creating its directory and the file when they are
	 * missing; returns the path, or "" after any exception.
	 */
	public static String appendToFile(String file, String content){
		try {
			// The path must contain '/': without one, lastIndexOf returns -1, substring throws,
			// and the method returns "".
			String targetDir = file.substring(0,file.lastIndexOf("/"));
			String targetFileName = file.substring(file.lastIndexOf("/") + 1);

			File dirFile = new File(targetDir);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}

			File targetFile = new File(file);
			if (!targetFile.exists()) {
				targetFile.createNewFile();
			}
			RandomAccessFile rf = new RandomAccessFile(targetFile, "");
			long fileLength = targetFile.length();
			rf.seek(fileLength);
			// getBytes uses the platform default charset.
			rf.write(content.getBytes());
			rf.close();
		} catch (Exception e) {
			e.printStackTrace();
			file = "";
		}
		return file;
	}
	
	/**
	 * Mutable progress record shared by a download loop and its listener; the same instance is
	 * passed on every callback, so listeners must copy any values they want to keep.
	 */
	public static final class DownloadProgress {
		/**
		 * Byte count reported by the server; -1 or negative when unknown.
		 */
		private long totalBytes;
		/**
		 * Running total of bytes written so far, not the size of the latest chunk.
		 */
		private long bytesDone;
		/**
		 * Set to true only in a download's finally block, before the last callback, whether or not
		 * the download succeeded.
		 */
		private boolean finished;
		public long getTotalBytes() {
			return totalBytes;
		}
		public void setTotalBytes(long totalBytes) {
			this.totalBytes = totalBytes;
		}
		public long getBytesDone() {
			return bytesDone;
		}
		public void setBytesDone(long bytesDone) {
			this.bytesDone = bytesDone;
		}
		public boolean isFinished() {
			return finished;
		}
		public void setFinished(boolean finished) {
			this.finished = finished;
		}
	}
	
	/**
	 * Called synchronously on the thread running the download: once per chunk and once more at the
	 * end.
	 */
	public interface ProgressListener {
		public void onProgress(DownloadProgress dp);
	}
}
