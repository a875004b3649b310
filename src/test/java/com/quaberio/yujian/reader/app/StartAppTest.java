/*
 * Launches the app through HomeScreen.launch with two books stored in BookDao and a last-read
 * record, then waits for the shelf grid to show both covers loaded from the stub server. It then
 * draws the window's decor view into a bitmap and writes it out as a PNG. Native graphics mode and
 * the fixed 360x640 dp xhdpi qualifiers make the drawing real and its size known.
 */
package com.quaberio.yujian.reader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.quaberio.yujian.reader.Await;
import com.quaberio.yujian.reader.bean.QReaderBookInfo;
import com.quaberio.yujian.reader.db.BookDao;
import com.quaberio.yujian.reader.db.LastReadDao;
import com.quaberio.yujian.reader.reader.ChapterCacheUtils;
import com.quaberio.yujian.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): starts the app as Android does (QReaderApplication and the
 * manifest's launcher activity) against the stub server, with two books on the shelf, and writes
 * the home screen to target/screenshots/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {

    @Test
    public void startsOnTheShelfAndWritesAScreenshot() throws Exception {
        // Book 1 has the later open time, 2000 against 1000.
        store("1", "星河剑尊", 2000);
        store("7", "晴天的约定", 1000);
        // Records book 1 as last read at chapter 2 with offset 0, so the shelf has a reading
        // record to draw.
        LastReadDao.saveLastRead("1", ChapterCacheUtils.chapterFilePath("1", "2"), "第二章", 2, 0);

        Activity home = HomeScreen.launch();
        // launch returns a plain Activity, so it is cast to QReaderBaseActivity to reach fID.
        final GridView grid = home.findViewById(((QReaderBaseActivity) home).fID("gv"));
        // Two books and the "add book" tile, with the covers the server draws.
        Await.until(() -> grid.getChildCount() == 3 && cover(grid, 0) && cover(grid, 1));
        // Lets Picasso's fade-in finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // The decor view covers the whole window, so the bitmap takes its laid-out size.
        View decor = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/home.png");
        // mkdirs creates the folder if it is missing; its result is not checked because the folder
        // may already exist.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        // 360 dp at xhdpi's factor of 2 gives 720 pixels, which shows the qualifiers took effect.
        assertEquals(720, bitmap.getWidth());
    }

    /** Whether the cell's cover is the image Picasso loaded rather than its placeholder. */
    private static boolean cover(GridView grid, int i) {
        // The cell's context is the activity, cast to reach fID. The drawable is matched by its
        // class's simple name rather than by type.
        ImageView image = grid.getChildAt(i).findViewById(((QReaderBaseActivity) grid.getContext()).fID("imgPic"));
        return image.getDrawable() != null && image.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    private static void store(String id, String name, long opened) {
        QReaderBookInfo book = new QReaderBookInfo();
        book.mBookId = id;
        book.mBookName = name;
        // mExtR1 and mChapIdlast are both 3, so the stored chapter count agrees with the last
        // chapter number.
        book.mExtR1 = "3";
        book.mChapIdlast = 3;
        book.mCoverURL = "http://127.0.0.1:" + StubServer.PORT + "/cover/" + id + ".png";
        // One time value serves as both the added time and the last-opened time.
        book.mAddTime = book.mLastOpenTime = opened;
        BookDao.insertBook(book);
    }
}
