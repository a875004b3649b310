/*
 * Exercises the app settings screen against the test server: the version check that finds a newer
 * build, downloads its package and starts the installer; the not-newer case; cache clearing behind
 * a confirm dialog; and the shelf check that stores new chapter counts. The settings field is
 * shared with the text and button helpers, so each test sets it first, through the mine tab or
 * through open().
 */
package com.quaberio.yujian.reader.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.quaberio.yujian.reader.Await;
import com.quaberio.yujian.reader.HttpClientRunner;
import com.quaberio.yujian.reader.app.HomeScreen;
import com.quaberio.yujian.reader.app.QReaderApplication;
import com.quaberio.yujian.reader.app.QReaderHomeActivity;
import com.quaberio.yujian.reader.bean.CheckVersion;
import com.quaberio.yujian.reader.bean.QReaderBookInfo;
import com.quaberio.yujian.reader.bean.Version;
import com.quaberio.yujian.reader.config.AppPreferences;
import com.quaberio.yujian.reader.db.BookDao;
import com.quaberio.yujian.reader.utils.DeviceInfo;
import com.quaberio.yujian.reader.utils.PathUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The version check goes over https to the address the code names (api.example, which the test
 * JVM maps to the stub server): HttpClientRunner gives the sandbox one consistent httpclient, and
 * the JDK's own TLS (not Conscrypt) trusts the stub's certificate (src/test/truststore.p12).
 */
@RunWith(HttpClientRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HReaderSettingActTest {
    /**
     * Set by each test before any helper runs; text and button read their views from it.
     */
    private HReaderSettingAct settings;

    @Test
    public void versionCheckFindsTheNewerBuildAndInstallsItsDownloadedPackage() throws Exception {
        // Reached as a user reaches it, from the home screen's mine tab, so the page is built from
        // the intent llSet started.
        QReaderHomeActivity home = HomeScreen.mineTab();
        home.fView("llSet").performClick();
        settings = Robolectric.buildActivity(HReaderSettingAct.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("设置", text("hreader_tv_title"));
        settings.fView("switch_auto_buy").performClick();
        assertTrue(AppPreferences.isAutoBuy());

        settings.fView("rlVersion").performClick();
        Await.until(() -> "发现新版本".equals(text("tvVersion")));
        // The server offers build 2, which the check stores on the application while the row turns
        // to 发现新版本.
        assertEquals(2, QReaderApplication.instance.checkVersion.hd.build);
        // ApkDownloader fetches the package the version names and hands it to the installer.
        Intent[] install = new Intent[1];
        // The lambda cannot assign a local, so the one-slot array holds the intent;
        // getNextStartedActivity removes what it returns, so the first non-null one must be kept.
        Await.until(() -> (install[0] = shadowOf(settings).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The package is saved as update_ plus the build number, here update_2.apk, and its bytes
        // are the text served for that build.
        File apk = new File(PathUtils.getUpdatePackageDir() + "update_2.apk");
        assertEquals("update 1.1.0 build 2 channel xysg01", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aBuildThatIsNotNewerShowsLatestAndStartsNothing() {
        open();
        CheckVersion same = new CheckVersion();
        same.hd = new Version();
        // Offering the installed build itself makes the equal case, which must count as latest.
        same.hd.build = DeviceInfo.getAppVersionCode(settings);
        same.hd.downloadUrl = "https://api.example/apk";
        QReaderApplication.instance.checkVersion = same;
        // The assertions follow the click with no Await, so the row decides at once from the check
        // result preset on the application.
        settings.fView("rlVersion").performClick();
        assertEquals("已是最新版", text("tvVersion"));
        assertFalse(settings.fView("rlVersion").isClickable());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void clearingTheCacheEmptiesItsFoldersOnlyAfterConfirming() throws Exception {
        // Written before the page opens; every file sits in a folder the cleaning covers except
        // kept, in the update package folder.
        File book = file(PathUtils.getBooksDir() + "7/1.txt");
        File cover = file(PathUtils.getCoverDir() + "7.png");
        File tmp = file(PathUtils.getTmpDir() + "7/chapterInfo.json");
        File kept = file(PathUtils.getUpdatePackageDir() + "update_9.apk");
        open();

        settings.fView("ll_clean_cache").performClick();
        button("hreader_btn_cancel").performClick();
        assertTrue(book.exists() && cover.exists() && tmp.exists());

        settings.fView("ll_clean_cache").performClick();
        button("hreader_btn_confirm").performClick();
        Await.until(() -> "缓存清理成功".equals(ShadowToast.getTextOfLatestToast()));
        for (String dir : new String[]{PathUtils.getBooksDir(), PathUtils.getCoverDir(), PathUtils.getTmpDir()}) {
            // list() would be null for a missing folder, so a zero length shows the folders stay
            // and only their contents go.
            assertEquals(dir, 0, new File(dir).list().length);
        }
        assertTrue(kept.exists());
    }

    @Test
    public void theShelfCheckStoresNewChapterCountsOrSaysTheShelfIsEmpty() {
        open();
        settings.fView("ll_update_shelf_book").performClick();
        // No book has been inserted yet, so the shelf is empty and the check only toasts.
        Await.until(() -> "书架没有图书,请添加书籍阅读吧".equals(ShadowToast.getTextOfLatestToast()));

        // The server's book 1 has 4 chapters.
        QReaderBookInfo info = new QReaderBookInfo();
        // mExtR1 holds the stored chapter count: 2 here, below the server's 4, so the check has a
        // newer count to store.
        info.mBookId = "1";
        info.mBookName = "星河剑尊";
        info.mExtR1 = "2";
        BookDao.insertBook(info);
        settings.fView("ll_update_shelf_book").performClick();
        Await.until(() -> "图书已更新".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("4", BookDao.getBook("1").mExtR1);
    }

    private void open() {
        Await.server();
        settings = Robolectric.buildActivity(HReaderSettingAct.class).setup().get();
    }

    private String text(String name) {
        return ((TextView) settings.fView(name)).getText().toString();
    }

    private android.view.View button(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirms the dialog is the cache one before handing out its button, so a different
        // latest dialog fails here rather than at the click.
        assertEquals("您确定要删除缓存文件吗?", ((TextView) dialog.findViewById(settings.fID("hreader_tv_show_msg"))).getText().toString());
        return dialog.findViewById(settings.fID(name));
    }

    private static File file(String path) throws Exception {
        File f = new File(path);
        // Creates the folder chain first, since Files.write does not create missing parents; one
        // byte is enough for the file to exist.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[]{1});
        return f;
    }
}
