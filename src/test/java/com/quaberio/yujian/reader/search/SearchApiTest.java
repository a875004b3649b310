/*
 * Checks both outcomes that SearchApi.searchBooks hands its callback after asking the test server:
 * a parsed list of books with no toast, or null together with a toast carrying the server's
 * refusal text. The callback arrives asynchronously, so each test collects it in a list and polls
 * with Await.until before reading it.
 */
package com.quaberio.yujian.reader.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quaberio.yujian.reader.Await;
import com.quaberio.yujian.reader.bean.MallSectionBook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchApiTest {
    private Activity activity;

    @Before
    public void setUp() {
        Await.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void searchReachesTheServerAndParsesItsBooks() {
        // A list because the lambda can only capture effectively final locals yet must pass its
        // result out; an empty list also tells "not called yet" apart from "called with null".
        final List<ArrayList<MallSectionBook>> got = new ArrayList<>();
        SearchApi.searchBooks(activity, "剑", books -> got.add(books));
        Await.until(() -> !got.isEmpty());
        ArrayList<MallSectionBook> books = got.get(0);
        assertEquals(1, books.size());
        assertEquals("星河剑尊", books.get(0).book_name);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aRefusedRequestToastsTheServersMessage() {
        final List<ArrayList<MallSectionBook>> got = new ArrayList<>();
        // The empty keyword draws the refusal, so the callback gets null rather than an empty
        // list.
        SearchApi.searchBooks(activity, "", books -> got.add(books));
        Await.until(() -> !got.isEmpty());
        assertNull(got.get(0));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("keyword"));
    }
}
