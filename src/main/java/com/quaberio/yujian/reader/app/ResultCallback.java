/*
 * Implemented by callers of requestWithToast and requestRaw. callBack runs once for each request.
 */
package com.quaberio.yujian.reader.app;

import com.quaberio.yujian.reader.bean.BaseResult;

/**
 * Answer of one ApiRequest call, delivered on the UI thread. result is null when the request
 * failed (no network, no answer or an answer that is not the {code, msg, data} envelope).
 */
public interface ResultCallback {
    void callBack(BaseResult result);
}
