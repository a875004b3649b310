/*
 * Test helper that starts the stub server and launches the app's launcher activity through
 * Robolectric. mineTab goes on from there to open the mine tab.
 */
package com.quaberio.yujian.reader.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quaberio.yujian.reader.Await;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: starts the app as Android does, with the stub server running: the launcher
 * activity the manifest names (looked up through the package manager), with the application
 * Robolectric made from the manifest.
 */
public final class HomeScreen {
    private HomeScreen() {
    }

    public static Activity launch() {
        // The server starts first, so the requests made while the activity is set up reach it.
        Await.server();
        Context app = RuntimeEnvironment.getApplication();
        // Asks the package manager for the launcher intent, so the test follows the manifest
        // instead of naming the activity class.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() drives the activity through create, start and resume, as a launch would.
            return Robolectric.buildActivity(launcher, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launches the app and taps the mine tab; its fragment (FmMine) is added at once. */
    public static QReaderHomeActivity mineTab() {
        QReaderHomeActivity home = (QReaderHomeActivity) launch();
        home.findViewById(home.fID("rlMine")).performClick();
        // Runs the fragment transaction the click started at once, so callers can query the
        // fragment's views straight away.
        home.getSupportFragmentManager().executePendingTransactions();
        return home;
    }
}
