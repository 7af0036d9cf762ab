/*
 * Runs the entry steps that need a camera, scanner or card reader by writing images into the cache
 * dir and starting the device activities directly. handOver takes the intent that a page started,
 * adds the extras a device would return, runs the child, and passes its result back to the page.
 * The card and face tests share the static card path and the login from cardToFace, while the
 * experience tests work popups, dialogs, list pickers and date pickers. Native graphics mode lets
 * bitmaps be encoded and decoded with real pixels, which the QR and face checks read.
 */
package com.dorrofen.arya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.dorrofen.arya.ui.activity.entry.other.EntryStartActivity;
import com.dorrofen.arya.ui.activity.entry.process.CardScanActivity;
import com.dorrofen.arya.ui.activity.entry.process.EnterpriseActivity;
import com.dorrofen.arya.ui.activity.entry.process.FaceVerifiActivity;
import com.dorrofen.arya.widget.cardocr.CardOcrCaptureActivity;
import com.dorrofen.arya.widget.zxing.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import com.dorrofen.arya.ui.activity.entry.process.EducExperienceActivity;
import com.dorrofen.arya.ui.activity.entry.process.WorkExperienceActivity;
import com.dorrofen.arya.widget.dlg.PicturePreviewDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import exocr.exocrengine.EXIDCardResult;
import stubserver.User;

/** The devices of the entry: QR scan, ID card capture and the liveness check with face compare. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EntryScanTest extends AppTestCase {

    /**
     * Picks PNG for names ending in .png and JPEG at quality 95 otherwise. A file with the same
     * name in the cache dir is overwritten.
     */
    static File picture(Bitmap b, String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        return f;
    }

    static File plain(int color, String name) throws Exception {
        // A 428×270 image in one flat colour. The tests vary only the colour to steer the face
        // comparison.
        Bitmap b = Bitmap.createBitmap(428, 270, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return picture(b, name);
    }

    /** Starts what the activity started, with the host's extras added (what a device would hand over). */
    static Activity handOver(Activity from, String key, Object value) throws Exception {
        // Consumes the pending started intent, so the next handOver or next() sees the one after
        // it.
        Intent i = shadowOf(from).getNextStartedActivity();
        // Only a String or an EXIDCardResult is expected; any other value fails the cast.
        if (value instanceof String) {
            i.putExtra(key, (String) value);
        } else {
            i.putExtra(key, (EXIDCardResult) value);
        }
        // The card capture screen also needs an image path, taken from the static card field,
        // which must already be set.
        if (i.getComponent().getClassName().equals(CardOcrCaptureActivity.class.getName())) {
            i.putExtra(CardOcrCaptureActivity.EXTRA_IMAGE_PATH, card);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
        // setup runs the child through create, start and resume before its views are used.
        Activity a = Robolectric.buildActivity(cls, i).setup().get();
        if (a instanceof CardOcrCaptureActivity) {
            // In card capture, the confirm button is what sets the result with the OCR data.
            a.findViewById(R.id.cardocr_confirm).performClick();
        }
        shadowOf(from).receiveResult(i, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        idle();
        return a;
    }

    /**
     * The grey card image path. cardToFace sets it, and handOver reads it for every card capture.
     */
    static String card;

    @Test
    public void scannedQrCodeOpensTheCompany() throws Exception {
        loginAs("13800138000", "123456");
        Activity start = start(EntryStartActivity.class);
        start.findViewById(R.id.onekeyentryno_scan_lay).performClick();
        Intent scan = shadowOf(start).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The company code is encoded as a 240×240 QR matrix and copied pixel by pixel into black
        // and white.
        BitMatrix m = new QRCodeWriter().encode("886601", BarcodeFormat.QR_CODE, 240, 240);
        Bitmap qr = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                qr.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        // The capture activity reads its frame from this file path instead of the camera.
        scan.putExtra(CaptureActivity.EXTRA_IMAGE_PATH, picture(qr, "qr.png").getPath());
        Activity capture = start(CaptureActivity.class, scan);
        // A successful decode starts the company page directly from the capture activity.
        Activity ent = next(capture);
        assertTrue(ent instanceof EnterpriseActivity);
        // The company name arrives from the server after the page opens.
        waitUntil(() -> "苏州星湖电子有限公司".equals(((TextView) ent.findViewById(R.id.enterpriseentry_info_name)).getText().toString()));
    }

    /** ID card front and back through the OCR stand-in, uploaded; returns the face check it opens. */
    static FaceVerifiActivity cardToFace() throws Exception {
        loginAs("13800138000", "123456");
        // A plain grey card, the same colour that the passing face picture uses later.
        card = plain(0xff808080, "card.png").getPath();
        Activity scan = start(CardScanActivity.class);
        scan.findViewById(R.id.cardscan_card_cover_lay).performClick();
        EXIDCardResult front = new EXIDCardResult();
        // Type 1 marks the front side, which carries the name and the number.
        front.type = 1;
        front.name = "李华";
        front.sex = "女";
        front.nation = "汉";
        front.birth = "1985-03-15";
        front.address = "北京市朝阳区建国路1号";
        front.cardnum = "110105198503150027";
        handOver(scan, CardOcrCaptureActivity.EXTRA_OCR_RESULT, front);
        assertEquals("李华", ((TextView) scan.findViewById(R.id.cardscan_name)).getText().toString());
        assertEquals("110105198503150027", ((TextView) scan.findViewById(R.id.cardscan_card_id)).getText().toString());
        scan.findViewById(R.id.cardscan_card_back_lay).performClick();
        EXIDCardResult back = new EXIDCardResult();
        back.office = "北京市公安局朝阳分局";
        back.validdate = "20100101-20300101";
        handOver(scan, CardOcrCaptureActivity.EXTRA_OCR_RESULT, back);
        // The back's validity range "20100101-20300101" is shown with dots between date parts.
        assertEquals("2010.01.01-2030.01.01", ((TextView) scan.findViewById(R.id.cardscan_card_time)).getText().toString());
        scan.findViewById(R.id.cardscan_confirm).performClick();
        // The confirm uploads the card, and only then does the face page start.
        waitUntil(() -> shadowOf(scan).peekNextStartedActivity() != null);
        FaceVerifiActivity face = (FaceVerifiActivity) next(scan);
        // Waits half a second of real time before running the looper, not only looper time.
        Thread.sleep(500);
        idle();
        return face;
    }

    /** Taps the live area, confirms the notice and lets the liveness stand-in hand over the picture. */
    static void live(FaceVerifiActivity face, int color) throws Exception {
        // Tapping the live area shows a warning dialog, and confirming it starts the liveness
        // activity that handOver then runs.
        face.findViewById(R.id.faceverifi_live_lay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_warn_confirm).performClick();
        // Names the picture after its colour so the pictures from the two attempts do not
        // overwrite each other.
        handOver(face, "picture_path", plain(color, "live" + color + ".jpg").getPath());
    }

    @Test
    public void idCardAndLowScoreRetryThenPass() throws Exception {
        FaceVerifiActivity face = cardToFace();
        User u = server.store().userByPhone("13800138000");
        // Before the face check, the server still has the card info marked as not provided.
        assertEquals("0", u.idcardInfoProvided);
        // A black picture scores low against the grey card, which shows the retry notice and the
        // next button.
        live(face, 0xff000000);
        TextView notice = face.findViewById(R.id.faceverifi_notice_text);
        waitUntil(() -> "匹配度较低，请重新认证".equals(notice.getText().toString()));
        assertTrue(face.findViewById(R.id.faceverifi_next_but).isShown());
        // A grey picture matches the card, so the page closes and the server stores the face under
        // /arya/files/.
        live(face, 0xff808080);
        waitUntil(face::isFinishing);
        assertEquals("1", u.idcardInfoProvided);
        assertTrue(u.idcardFaceUrl.startsWith("/arya/files/"));
    }

    @Test
    public void lowScoreNextSendsThePhotoForReview() throws Exception {
        FaceVerifiActivity face = cardToFace();
        // A white picture also scores low.
        live(face, 0xffffffff);
        waitUntil(() -> face.findViewById(R.id.faceverifi_next_but).isShown());
        // Next sends the low-scoring photo on instead of retrying, and the server still marks the
        // card info as provided.
        face.findViewById(R.id.faceverifi_next_but).performClick();
        waitUntil(face::isFinishing);
        assertEquals("1", server.store().userByPhone("13800138000").idcardInfoProvided);
    }

    /** Taps an item of the photo popup the view opened. */
    static void photoMenu(Activity a, int lay, int item) throws Exception {
        // Reports external storage as mounted before the popup is opened.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        a.findViewById(lay).performClick();
        // Reads the page's private popWinFront field, so every page passed here must declare a
        // field with that name.
        java.lang.reflect.Field f = a.getClass().getDeclaredField("popWinFront");
        f.setAccessible(true);
        ((android.widget.PopupWindow) f.get(a)).getContentView().findViewById(item).performClick();
        idle();
    }

    /** The camera stand-in: writes a picture where the capture intent asks and answers OK. */
    static void camera(Activity a) throws Exception {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Writes the picture to the path of the output URI, which must therefore be a file URI.
        Uri out = i.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream o = new FileOutputStream(out.getPath())) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // Answers OK with no data intent, since the picture is already at the output path.
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, null);
        idle();
    }

    /** Opens the date picker behind the view, sets the date and presses a button. */
    static void date(View opener, int y, int m, int d, int button) {
        opener.performClick();
        DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so (2012, 6, 1) is 1 July 2012.
        dlg.getDatePicker().updateDate(y, m, d);
        // The positive button keeps the date; in the work dialog, the neutral button sets the end
        // to "至今" instead.
        dlg.getButton(button).performClick();
        idle();
    }

    static void pickList(Activity from, int list, String... names) throws Exception {
        Intent i = shadowOf(from).peekNextStartedActivity();
        Activity l = next(from);
        for (String n : names) {
            ListView lv = l.findViewById(list);
            // In the two-level list, the first list is hidden once a category is picked, so later
            // names are looked up in the second list.
            if (!lv.isShown()) {
                lv = l.findViewById(R.id.listdata2_listview_02);
            }
            for (int p = 0; p < lv.getAdapter().getCount(); p++) {
                // A name with no matching row is skipped silently; the result is handed back only
                // after all names are processed.
                if (n.equals(((com.dorrofen.arya.widget.listdata.bean.ListDataBean) lv.getAdapter().getItem(p)).name)) {
                    lv.performItemClick(null, p, p);
                    idle();
                    break;
                }
            }
        }
        shadowOf(from).receiveResult(i, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
        idle();
    }

    @Test
    public void careersAddEditDeleteWithLeavingCertificate() throws Exception {
        loginAs("13800138000", "123456");
        WorkExperienceActivity w = (WorkExperienceActivity) start(WorkExperienceActivity.class);
        // Takes the leaving certificate with the camera; its upload ends in the saved toast.
        photoMenu(w, R.id.workexperienceheader_leave_cert_lay, R.id.selectpop_take_photo);
        camera(w);
        User u = server.store().userByPhone("13800138000");
        waitUntil(() -> "离职证明保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // Once a certificate exists, the preview item opens the picture preview dialog.
        photoMenu(w, R.id.workexperienceheader_leave_cert_lay, R.id.selectpop_preview_photo);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PicturePreviewDialog);
        ShadowDialog.getLatestDialog().dismiss();
        w.findViewById(R.id.workexperienceheader_add_exp_lay).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        dlg.findViewById(R.id.dialogaddwork_name_lay).performClick();
        // The dialog's rows start the property editor from the activity, so EntryInfoTest.edit can
        // bridge it the same way.
        EntryInfoTest.edit(w, "苏州精工机械");
        dlg.findViewById(R.id.dialogaddwork_position_lay).performClick();
        EntryInfoTest.edit(w, "技术员");
        date(dlg.findViewById(R.id.dialogaddwork_start_time_lay), 2012, 6, 1, DialogInterface.BUTTON_POSITIVE);
        date(dlg.findViewById(R.id.dialogaddwork_over_time_lay), 2015, 0, 1, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("至今", ((TextView) dlg.findViewById(R.id.dialogaddwork_over_time)).getText().toString());
        dlg.findViewById(R.id.dialogaddwork_save).performClick();
        ListView lv = w.findViewById(R.id.workexperience_listview);
        // The count includes one header row, so 2 means one saved career.
        waitUntil(() -> lv.getAdapter().getCount() == 2);
        assertEquals("1", u.careerProvided);
        // Tapping the row is expected to reopen the same dialog instance, which is why dlg is
        // reused here.
        lv.performItemClick(null, 1, 1);
        dlg.findViewById(R.id.dialogaddwork_position_lay).performClick();
        EntryInfoTest.edit(w, "班组长");
        dlg.findViewById(R.id.dialogaddwork_save).performClick();
        waitUntil(() -> "班组长".equals(((com.dorrofen.arya.ui.activity.entry.process.api.bean.WorkBean) lv.getAdapter().getItem(1)).position));
        // Builds the row view from the adapter and taps its delete icon, then confirms in the
        // dialog.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.workexperienceitem_delete_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_right).performClick();
        // Only the header is left, and the server clears the career flag.
        waitUntil(() -> lv.getAdapter().getCount() == 1);
        assertEquals("0", u.careerProvided);
    }

    @Test
    public void educationWithListsDatesAndCertificate() throws Exception {
        loginAs("13800138000", "123456");
        Activity e = start(EducExperienceActivity.class);
        File cert = plain(0xffeeeeee, "cert.jpg");
        photoMenu(e, R.id.educexperience_max_cert_lay, R.id.selectpop_pick_photo);
        Intent pick = shadowOf(e).getNextStartedActivity();
        // Answers the gallery pick with the file URI of the prepared certificate.
        shadowOf(e).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cert)));
        idle();
        e.findViewById(R.id.educexperience_education_lay).performClick();
        pickList(e, R.id.listdata_listview, "本科");
        e.findViewById(R.id.educexperience_school_lay).performClick();
        EntryInfoTest.edit(e, "苏州大学");
        e.findViewById(R.id.educexperience_major_lay).performClick();
        // The major is picked in two levels: the category first, then the major inside it.
        pickList(e, R.id.listdata2_listview_01, "工学", "软件工程");
        // Zero-based months: 1 September 2008 to 30 June 2012.
        date(e.findViewById(R.id.educexperience_starttime_lay), 2008, 8, 1, DialogInterface.BUTTON_POSITIVE);
        date(e.findViewById(R.id.educexperience_overtime_lay), 2012, 5, 30, DialogInterface.BUTTON_POSITIVE);
        e.findViewById(R.id.educexperience_confirm).performClick();
        waitUntil(e::isFinishing);
        assertEquals("1", server.store().userByPhone("13800138000").educationProvided);
        Activity again = start(EducExperienceActivity.class);
        waitUntil(() -> "苏州大学".equals(((TextView) again.findViewById(R.id.educexperience_school_text)).getText().toString()));
        // The reopened page shows the saved degree and major, loaded from the server.
        assertEquals("本科|软件工程", ((TextView) again.findViewById(R.id.educexperience_education_text)).getText() + "|"
                + ((TextView) again.findViewById(R.id.educexperience_major_text)).getText());
    }
}
