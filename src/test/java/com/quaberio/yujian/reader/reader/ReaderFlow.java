/*
 * Walks the app from a bare host screen through the book page into the reader, and reads the
 * reader's private state by reflection. host() must open every flow: it starts the server and
 * clears the running download keys and the static controllers map, so nothing from an earlier test
 * leaks in. reader() keeps each reader's ActivityController in that map so leave() can later run
 * the rest of its lifecycle. readFromBookPage chains bookPage, a click on tvRead, started and
 * reader. tap and swipe synthesize touch sequences on the reader's page view.
 */
package com.quaberio.yujian.reader.reader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.quaberio.yujian.reader.Await;
import com.quaberio.yujian.reader.app.QReaderBaseActivity;
import com.quaberio.yujian.reader.bookstore.BookInfoActivity;
import com.quaberio.yujian.reader.download.DownloadRegistry;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Test helper: walks the app's own screens (a host screen, the book page, the reader) against the
 * stub server, and reads the reader's page.
 */
public final class ReaderFlow {
    private ReaderFlow() {
    }

    /** Any screen of the app that opens another one (QReaderBaseActivity is abstract). */
    public static class Host extends QReaderBaseActivity {
    }

    /** Starts the stub server and forgets the downloads and readers an earlier test left. */
    public static Host host() {
        // Order matters: the server must be up before any screen loads, and the static registry
        // and map outlive each test, so both are emptied before the new host is built.
        Await.server();
        DownloadRegistry.runningKeys.clear();
        controllers.clear();
        return Robolectric.buildActivity(Host.class).setup().get();
    }

    /** The book page of a stub book, opened as the mall, search and the other lists open it. */
    public static BookInfoActivity bookPage(String bookId, String name) {
        Host host = host();
        BookInfoActivity.starActivity(host, bookId, name);
        // Builds the book page from the intent that starActivity recorded on the host's shadow.
        return Robolectric.buildActivity(BookInfoActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /** Waits until the screen starts an activity of that class, and returns its intent. */
    public static Intent started(Activity from, Class<?> cls) {
        // peekNextStartedActivity leaves the intent queued while polling; the get below then
        // removes it, so a second call waits for the next start.
        Await.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test when another screen started first.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Keyed by reader instance: reader() adds an entry, leave() removes it, and host() empties the
     * map.
     */
    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    /** The reader the intent opens, once it has laid its first page out. */
    public static HReaderBookActivity reader(Intent intent) {
        ActivityController<HReaderBookActivity> controller = Robolectric.buildActivity(HReaderBookActivity.class, intent).setup();
        HReaderBookActivity reader = controller.get();
        controllers.put(reader, controller);
        // The reader counts as ready once its readerView field is set, which the tests treat as
        // the first page being laid out.
        Await.until(() -> field(reader, "readerView") != null);
        return reader;
    }

    /** Ends the reader's life as leaving it does (after it finished itself). */
    public static void leave(HReaderBookActivity reader) {
        // A reader not built through reader(), or one already left, has no entry, and remove then
        // returns null, so this line throws NullPointerException.
        controllers.remove(reader).pause().stop().destroy();
    }

    /** "read" on the book page, then the reader it opens. */
    public static HReaderBookActivity readFromBookPage(String bookId, String name) {
        BookInfoActivity page = bookPage(bookId, name);
        page.fView("tvRead").performClick();
        return reader(started(page, HReaderBookActivity.class));
    }

    public static BookPager pager(HReaderBookActivity reader) {
        return (BookPager) field(reader, "pageManager");
    }

    public static int chapterId(HReaderBookActivity reader) {
        // The cast unboxes, so a null field throws NullPointerException.
        return (Integer) field(reader, "chapterId");
    }

    /** A tap on the page at that fraction of its width (left third, middle, right third). */
    public static void tap(HReaderBookActivity reader, float fraction) {
        View page = (View) field(reader, "readerView");
        // x is taken from the page's measured width: on a page 1000 px wide, a fraction of 0.9
        // gives x = 900 in the right third; y is always the vertical middle.
        float x = page.getWidth() * fraction;
        float y = page.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The UP event carries the same position 50 ms after DOWN, so it reads as a tap, not a
        // drag.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Await.until(() -> true);
    }

    /** A horizontal swipe over the page from one fraction of its width to another. */
    public static void swipe(HReaderBookActivity reader, float from, float to) {
        View page = (View) field(reader, "readerView");
        float y = page.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, page.getWidth() * from, y, 0));
        for (int i = 1; i <= 5; i++) {
            // Five evenly spaced MOVE events 20 ms apart; from 0.9 to 0.1 they land at 0.74, 0.58,
            // 0.42, 0.26 and 0.10 of the width.
            float x = page.getWidth() * (from + (to - from) * i / 5);
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The UP event lands exactly at the target fraction, 120 ms after DOWN.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, page.getWidth() * to, y, 0));
        Await.until(() -> true);
    }

    /**
     * Reads a field declared on HReaderBookActivity itself (inherited fields are not found). Any
     * reflection failure, such as a renamed field, is rethrown as IllegalStateException so the
     * test fails at once.
     */
    static Object field(HReaderBookActivity reader, String name) {
        try {
            Field f = HReaderBookActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(reader);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
