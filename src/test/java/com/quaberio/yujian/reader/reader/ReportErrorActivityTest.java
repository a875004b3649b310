/*
 * Opens the error report screen from the reader's top menu and checks both what it sends to the
 * server and how it checks its input. A grid pick chooses the report type, and row 6 is the manual
 * type, which reveals a text box whose content replaces the type description. Each report is read
 * back as the last element of the server's held "reports" array.
 */
package com.quaberio.yujian.reader.reader;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quaberio.yujian.reader.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;


@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ReportErrorActivityTest {

    /** The report screen as the reader's top menu opens it, on chapter 1 of book 1. */
    private static ReportErrorActivity openFromReader() {
        HReaderBookActivity reader = ReaderFlow.readFromBookPage("1", "星河剑尊");
        // The menu key shows the top menu, whose fvError button starts the report screen; the
        // screen is then built from that recorded intent.
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ReaderSettingsTest.find((View) ReaderFlow.field(reader, "topMenuView"), "fvError").performClick();
        return Robolectric.buildActivity(ReportErrorActivity.class,
                ReaderFlow.started(reader, ReportErrorActivity.class)).setup().get();
    }

    private static void pick(ReportErrorActivity report, int position) {
        GridView grid = report.fView("gv");
        // The row view itself is passed as the clicked view, and the position serves as both
        // position and id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** The last report the server holds. */
    private static JsonObject lastReport() throws Exception {
        JsonArray reports = Await.held("reports").getAsJsonArray();
        // The newest report is the last element; with no report held, get(-1) throws.
        return reports.get(reports.size() - 1).getAsJsonObject();
    }

    @Test
    public void theChosenTypeIsReportedForTheReadersChapter() throws Exception {
        ReportErrorActivity report = openFromReader();
        assertEquals("第一章 残剑", ((TextView) report.fView("tvChaptName")).getText().toString());
        // Row 1 is sent as type "2" with that row's description, and the text box stays hidden.
        pick(report, 1);
        assertEquals(View.GONE, report.fView("llInput").getVisibility());
        report.fView("tvSub").performClick();
        Await.until(() -> "提交成功，我们会尽快处理您的问题！".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject sent = lastReport();
        assertEquals("1", sent.get("bookid").getAsString());
        assertEquals("1", sent.get("chapterId").getAsString());
        assertEquals("2", sent.get("type").getAsString());
        assertEquals("章节重复", sent.get("typeDesc").getAsString());
    }

    @Test
    public void theManualTypeNeedsTextAndSendsIt() throws Exception {
        ReportErrorActivity report = openFromReader();
        // With no type picked, submitting only shows a toast and nothing is sent.
        report.fView("tvSub").performClick();
        assertEquals("请选择要提交的反馈类型", ShadowToast.getTextOfLatestToast());

        // Row 6 shows the text box, and submitting with it empty is refused with a second toast.
        pick(report, 6);
        assertEquals(View.VISIBLE, report.fView("llInput").getVisibility());
        report.fView("tvSub").performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        ((EditText) report.fView("etContent")).setText("第三段重复了两次");
        // The counter shows the text's length: this text is 8 characters.
        assertEquals("8", ((TextView) report.fView("tvNums")).getText().toString());
        report.fView("tvSub").performClick();
        Await.until(() -> "提交成功，我们会尽快处理您的问题！".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject sent = lastReport();
        // The manual type is sent as "0", with the typed text as its description.
        assertEquals("0", sent.get("type").getAsString());
        assertEquals("第三段重复了两次", sent.get("typeDesc").getAsString());
    }
}
