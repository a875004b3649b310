/*
 * Checks that the screen builds and that its "ll" view sits directly in the content frame, so its
 * layout is the one that was set as content.
 */
package com.quaberio.yujian.reader.reader;

import static org.junit.Assert.assertSame;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestReaderActivityTest {

    @Test
    public void opensWithItsLayout() {
        TestReaderActivity screen = Robolectric.buildActivity(TestReaderActivity.class).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        assertSame(screen.fView("ll"), content.getChildAt(0));
    }
}
