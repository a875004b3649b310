/*
 * A Robolectric runner with a different class-loader configuration; tests opt into it by naming it
 * in @RunWith.
 */
package com.quaberio.yujian.reader;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Test runner for tests whose requests go over https through DefaultHttpClient (HttpHelper). The
 * sandbox takes a class from android-all before the class path, and android-all keeps a few of the
 * platform's old org.apache.http classes (SSLSocketFactory among them) that don't fit the
 * httpclient 4.5 the app is built with: its https scheme then fails with IncompatibleClassChangeError.
 * This runner loads all of org.apache.http from the class path (httpclient), as the one library a
 * device gives the app.
 */
public class HttpClientRunner extends RobolectricTestRunner {
    /**
     * Takes the test class like the standard runner; only the class-loader configuration differs.
     */
    public HttpClientRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The class named as well: sandboxes are reused by a configuration key that leaves out
        // the packages but counts the classes, so this one gets a sandbox of its own.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory")
                .build();
    }
}
