/*
 * Exercises the exam-result screens under Robolectric. It opens a stored result from the My tab,
 * types queries that are validated first on the device and then by the stub server, and scans a QR
 * code from a picked photo. Helpers read text, test visibility with isShown, fill and submit the
 * query form, and fetch over HTTP the report URL the app passes on. Several tests borrow HrTest's
 * home and text helpers, so changes there reach these tests. A query that finds a result starts
 * ExamResultActivity, whose detail button opens ExamDetailActivity with the report URL.
 */
package com.dorrofen.arya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorrofen.arya.ui.activity.exam.ExamActivity;
import com.dorrofen.arya.ui.activity.exam.ExamDetailActivity;
import com.dorrofen.arya.ui.activity.exam.ExamResultActivity;
import com.dorrofen.arya.widget.zxing.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;


/** 体检查询: the stored result, the query form (typed or scanned), the result, its report and confirmation. */
public class ExamTest extends AppTestCase {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        // Unlike EntryTest.shown, a missing view counts as not shown here, and isShown also needs
        // every ancestor visible up to the window.
        View v = a.findViewById(id);
        return v != null && v.isShown();
    }

    static String fetch(String url) throws Exception {
        // The "\A" delimiter matches only at the start of input, so next() returns the whole body
        // as one token; an empty body makes next() throw NoSuchElementException.
        try (java.util.Scanner sc = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
            return sc.useDelimiter("\\A").next();
        }
    }

    /**
     * Fills both fields and presses query in one step, replacing whatever the previous call typed;
     * errors found before any request show as a toast right after idle().
     */
    static void query(Activity a, String code, String card) {
        ((TextView) a.findViewById(R.id.examquery_input_code)).setText(code);
        ((TextView) a.findViewById(R.id.examquery_input_card)).setText(card);
        a.findViewById(R.id.examquery_query).performClick();
        idle();
    }

    @Test
    public void storedResultFromMyTabThenQueryAgain() throws Exception {
        // Tab index 2 holds the exam entry; for the employee account the exam screen opens
        // straight on the stored result view.
        Activity main = HrTest.home(HrTest.EMPLOYEE);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        idle();
        main.findViewById(R.id.myfragmentnew_exam_mgr_lay).performClick();
        Activity exam = next(main);
        waitUntil(() -> shown(exam, R.id.examresult_name));
        assertEquals("张晓明 2016-03-01 2016030100012 合格", text(exam, R.id.examresult_name) + " " + text(exam, R.id.examresult_time)
                + " " + text(exam, R.id.examresult_code) + " " + text(exam, R.id.examresult_result));
        exam.findViewById(R.id.examresult_detail).performClick();
        Intent detail = shadowOf(exam).getNextStartedActivity();
        assertEquals(ExamDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("exam_detail_url_intent").endsWith("/blueku/page/exam?exam_id=E1"));
        // The report page is fetched for real from the stub server, so its contents are checked,
        // not just the link.
        String page = fetch(detail.getStringExtra("exam_detail_url_intent"));
        assertTrue(page.contains("胸片") && page.contains("未见异常"));

        // The requery link is found by its text under the title bar; clicking it switches this
        // same activity to the query form and hides the link.
        TextView again = HrTest.text(exam.findViewById(R.id.exam_title), "重新查询");
        again.performClick();
        idle();
        assertTrue(shown(exam, R.id.examquery_query));
        assertTrue(!again.isShown());
    }

    @Test
    public void typedQueryIsCheckedFoundAndConfirmed() throws Exception {
        Activity main = HrTest.home("13800138000");
        main.findViewById(R.id.onekeyentryyesheader_no_exam_lay).performClick();
        Activity exam = next(main);
        waitUntil(() -> shown(exam, R.id.examquery_query));

        // The four queries each fail a different check, in order: the form number must be all
        // digits, the id number must pass its check, the server must have a result, and only the
        // last pair finds one.
        query(exam, "20160415A", "320505198803152033");
        assertEquals("体检单号为数字", ShadowToast.getTextOfLatestToast());
        query(exam, "2016041500007", "320505198803152034");
        assertEquals("身份证号不正确", ShadowToast.getTextOfLatestToast());
        query(exam, "2016041500008", "320505198803152033");
        waitUntil(() -> "未查到体检结果，请核对体检单号和身份证号".equals(ShadowToast.getTextOfLatestToast()));
        query(exam, "2016041500007", "320505198803152033");
        waitUntil(() -> shadowOf(exam).peekNextStartedActivity() != null);
        Activity result = next(exam);
        // Here the result opens as a separate ExamResultActivity, not as the in-place view of the
        // stored-result test.
        assertTrue(result instanceof ExamResultActivity);
        assertEquals("李娜 合格", text(result, R.id.examresult_name) + " " + text(result, R.id.examresult_result));

        result.findViewById(R.id.examresult_detail).performClick();
        ExamDetailActivity detail = (ExamDetailActivity) next(result);
        WebView web = (WebView) detail.findViewById(R.id.examdetail_webview);
        // This result's report is E2, where the stored-result test used E1, so the URL tells the
        // two apart.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("exam_id=E2"));
        detail.findViewById(R.id.examdetail_commit).performClick();
        waitUntil(() -> "体检结果确认成功".equals(ShadowToast.getTextOfLatestToast()));

        // On a separate result screen the requery link only finishes it; reopening ExamActivity
        // then shows the just-confirmed result as the stored one.
        HrTest.text(result.findViewById(R.id.examresult_title), "重新查询").performClick();
        assertTrue(result.isFinishing());
        Activity again = start(ExamActivity.class);
        waitUntil(() -> shown(again, R.id.examresult_name));
        assertEquals("李娜", text(again, R.id.examresult_name));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scannedCodeFindsTheResult() throws Exception {
        loginAs("13800138000", "123456");
        Activity exam = start(ExamActivity.class);
        waitUntil(() -> shown(exam, R.id.examquery_menu_scan_but));
        exam.findViewById(R.id.examquery_menu_scan_but).performClick();
        exam.findViewById(R.id.examquery_scan_txt).performClick();
        Intent scan = shadowOf(exam).getNextStartedActivity();
        Activity capture = start(CaptureActivity.class, scan);
        assertEquals("扫描二维码", text(capture, R.id.capture_advise_txt));

        // Encodes the text into a 300x300 module matrix, then paints it pixel by pixel, black for
        // set modules and white otherwise, before compressing it to PNG bytes.
        BitMatrix m = new QRCodeWriter().encode("BKEXAM-E1", BarcodeFormat.QR_CODE, 300, 300);
        Bitmap qr = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                qr.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        qr.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The content-resolver shadow serves the PNG for this URI, and the supplier makes a new
        // stream on every call, so the image can be opened more than once.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(photo,
                () -> new java.io.ByteArrayInputStream(png.toByteArray()));
        capture.findViewById(R.id.capture_pick_photo).performClick();
        // Answers the photo-picker request with RESULT_OK and the photo URI; decoding the image is
        // expected to finish the capture activity.
        shadowOf(capture).receiveResult(shadowOf(capture).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(photo));
        assertTrue(capture.isFinishing());
        // The capture's result code and intent are passed to the exam activity by hand, matched to
        // the scan intent it was started with; this decoded code finds the stored result.
        shadowOf(exam).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        waitUntil(() -> shadowOf(exam).peekNextStartedActivity() != null);
        Activity result = next(exam);
        assertEquals("张晓明", text(result, R.id.examresult_name));
    }
}
