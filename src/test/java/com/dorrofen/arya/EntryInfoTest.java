/*
 * Drives the employee's info pages and the company notices against the test server, then checks
 * two face-library classes without their native code. The edit and residence helpers bridge child
 * activities: they peek at the started intent, start it with next, work the child's views, and
 * then feed the child's result code and intent back to the opener through receiveResult. The basic
 * info test saves a form and reopens it to read the values back. The after-entry test reads a user
 * whose records the server already holds, in both read-only and editable modes. The last two tests
 * check the picture pool's ranking and the return codes of the detectors.
 */
package com.dorrofen.arya;

import static com.dorrofen.arya.EntryTest.click;
import static com.dorrofen.arya.EntryTest.shown;
import static com.dorrofen.arya.EntryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrofen.arya.database.CityBean;
import com.dorrofen.arya.ui.activity.entry.other.EnterpriseNoticeActivity;
import com.dorrofen.arya.ui.activity.entry.other.EnterpriseNoticeDetailActivity;
import com.dorrofen.arya.ui.activity.entry.other.PersonInfoAllActivity;
import com.dorrofen.arya.ui.activity.entry.other.PersonalInfoEditActivity;
import com.dorrofen.arya.ui.activity.entry.process.BaseInfoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** The employee's basic info, the pages after entry and the company notices. */
public class EntryInfoTest extends AppTestCase {

    /** Types into the PropertyEditActivity the activity opened and hands its result back. */
    static void edit(Activity from, String value) throws Exception {
        // peek leaves the intent queued for next(from) to start, and keeps a reference so
        // receiveResult can answer that same request.
        Intent i = shadowOf(from).peekNextStartedActivity();
        Activity ed = next(from);
        ((TextView) ed.findViewById(R.id.propertyedit_content)).setText(value);
        // The title bar's right text is what sets the editor's result and closes it.
        click(ed, R.id.views_titlebar_right_text);
        // Robolectric does not pass results between activities by itself, so the editor's code and
        // data are handed to the opener's onActivityResult here.
        shadowOf(from).receiveResult(i, shadowOf(ed).getResultCode(), shadowOf(ed).getResultIntent());
        idle();
    }

    /**
     * Finds the row by CityBean name rather than by position, so it works whatever order the table
     * loads in. It fails with "no <name>" when the list lacks that name, and every item is
     * expected to be a CityBean.
     */
    static void pick(Activity a, int list, String name) {
        ListView lv = a.findViewById(list);
        for (int p = 0; p < lv.getAdapter().getCount(); p++) {
            if (name.equals(((CityBean) lv.getAdapter().getItem(p)).getName())) {
                lv.performItemClick(null, p, p);
                idle();
                return;
            }
        }
        throw new AssertionError("no " + name);
    }

    /** Residence through the city picker the activity opened. */
    static void residence(Activity from, String... names) throws Exception {
        // names must hold the province, city and county in that order; fewer than three throws
        // before the result is handed back.
        Intent i = shadowOf(from).peekNextStartedActivity();
        Activity pcc = next(from);
        pick(pcc, R.id.cityselectpcc_listview_01, names[0]);
        pick(pcc, R.id.cityselectpcc_listview_02, names[1]);
        pick(pcc, R.id.cityselectpcc_listview_03, names[2]);
        shadowOf(from).receiveResult(i, shadowOf(pcc).getResultCode(), shadowOf(pcc).getResultIntent());
        idle();
    }

    @Test
    public void basicInfoIsSavedAndReadBack() throws Exception {
        // the app's start fills the city table the picker reads
        start(com.dorrofen.arya.ui.activity.WelcomeActivity.class);
        // Logging in only after the city table has rows keeps the picker's lists from being empty.
        waitUntil(() -> com.dorrofen.arya.database.mgr.CityDbManger.getInstance().count() > 0);
        loginAs("13800138000", "123456");
        Activity base = start(BaseInfoActivity.class);
        click(base, R.id.baseinfo_pcc_lay);
        residence(base, "江苏省", "苏州市", "吴中区");
        click(base, R.id.baseinfo_default_lay);
        edit(base, "东吴北路100号");
        click(base, R.id.baseinfo_marry_yes);
        click(base, R.id.baseinfo_urgent_contact_lay);
        edit(base, "王芳");
        click(base, R.id.baseinfo_urgent_contact_phono_lay);
        edit(base, "13600136000");
        click(base, R.id.baseinfo_confirm);
        // Saving is asynchronous, so the test waits for the page to close before it reads the
        // toast and the server flag.
        waitUntil(base::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The server marks the user's personal info as provided.
        assertEquals("1", server.store().userByPhone("13800138000").personalInfoProvided);
        Activity again = start(BaseInfoActivity.class);
        // The reopened page fills itself from the server, so the test waits until the residence
        // field is no longer empty.
        waitUntil(() -> text(again, R.id.baseinfo_pcc).length() > 0);
        assertEquals("江苏省 苏州市 吴中区", text(again, R.id.baseinfo_pcc));
        assertEquals("东吴北路100号|王芳|13600136000", text(again, R.id.baseinfo_default) + "|"
                + text(again, R.id.baseinfo_urgent_Contact) + "|" + text(again, R.id.baseinfo_urgent_contact_phono));
        assertTrue(((android.widget.RadioButton) again.findViewById(R.id.baseinfo_marry_yes)).isChecked());
    }

    @Test
    public void afterEntryPagesShowTheStoredRecords() throws Exception {
        // This user already has stored records on the server.
        loginAs("13900139000", "123456");
        // 我的 → 证件凭证: the document rows with their marks from api/v1/user/integrity
        Intent docs = new Intent(RuntimeEnvironment.getApplication(), PersonalInfoEditActivity.class);
        // With type "02", the page hides the basic-info block and shows the document rows with
        // their completion marks.
        docs.putExtra("personal_info_edit_type_intent", "02");
        Activity edit = start(PersonalInfoEditActivity.class, docs);
        assertFalse(shown(edit, R.id.personalinfoedit_base_lay));
        // The card mark turns on only after the integrity answer arrives; the work mark stays off
        // and the education mark is on.
        waitUntil(() -> mark(edit, R.id.personalinfoedit_card_com) == R.drawable.complete_on);
        assertEquals(R.drawable.complete_off, mark(edit, R.id.personalinfoedit_work_com));
        assertEquals(R.drawable.complete_on, mark(edit, R.id.personalinfoedit_educ_com));
        // 首页 → 信息预览: read-only
        Intent pre = new Intent(RuntimeEnvironment.getApplication(), PersonInfoAllActivity.class);
        // Type "02" opens the preview in read-only mode, without a confirm button.
        pre.putExtra("person_info_all_type_intent", "02");
        Activity all = start(PersonInfoAllActivity.class, pre);
        waitUntil(() -> "张晓明".equals(text(all, R.id.personinfoall_name)));
        assertEquals("32050619900101123X|江苏省 苏州市 吴中区|张建国", text(all, R.id.personinfoall_card_id) + "|"
                + text(all, R.id.personinfoall_pcc) + "|" + text(all, R.id.personinfoall_urgent_contact));
        assertFalse(shown(all, R.id.personinfoall_confirm));
        // 我的 → the editable form: a new contact is saved
        Activity form = start(PersonInfoAllActivity.class);
        waitUntil(() -> "张建国".equals(text(form, R.id.personinfoall_urgent_contact)));
        click(form, R.id.personinfoall_urgent_contact_lay);
        edit(form, "李娜");
        click(form, R.id.personinfoall_confirm);
        waitUntil(form::isFinishing);
        // Reopening the read-only preview proves that the new contact was saved on the server.
        Activity back = start(PersonInfoAllActivity.class, pre);
        waitUntil(() -> "李娜".equals(text(back, R.id.personinfoall_urgent_contact)));
    }

    static int mark(Activity a, int id) {
        // Compares drawables by the resource id the shadow records for the drawable's creation,
        // rather than by image contents.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void noticesPageAndOpen() throws Exception {
        loginAs("13900139000", "123456");
        Activity list = start(EnterpriseNoticeActivity.class);
        ListView lv = list.findViewById(R.id.enterprisenotice_listview);
        // The first page holds 15 notices plus the two extra rows.
        waitUntil(() -> lv.getAdapter().getCount() == 15 + 2);
        // Tapping the footer loads the next page, which adds one notice.
        click(list, R.id.views_pulllist_footer_content);
        waitUntil(() -> lv.getAdapter().getCount() == 16 + 2);
        lv.performItemClick(null, 1, 1);
        Activity detail = next(list);
        assertTrue(detail instanceof EnterpriseNoticeDetailActivity);
        assertEquals("12月考勤与薪资发放说明", text(detail, R.id.enterprisenoticedetail_content_title));
        // Item 16 is the last notice, the one that came with the second page.
        assertEquals("2015年3月季度总结", ((com.dorrofen.arya.ui.activity.entry.other.api.bean.CorpNoticeBean)
                lv.getAdapter().getItem(16)).title);
    }

    @Test
    public void picturePoolKeepsTheBestScores() {
        // The pool holds at most two pictures.
        com.dravelin.FaceSDK.SortedPicturePool pool = new com.dravelin.FaceSDK.SortedPicturePool(2);
        float[] scores = {0.5f, 0.9f, 0.2f, 0.7f};
        for (float f : scores) {
            com.dravelin.facedetectv1small.FaceDetect.THIDFaceQualityScore q =
                    new com.dravelin.facedetectv1small.FaceDetect.THIDFaceQualityScore();
            q.finalQualityScore = f;
            // Each picture is one byte equal to the score times ten: 5, 9, 2, 7.
            pool.updatePicturePool(new com.dravelin.FaceSDK.FaceQualityScoreCompare(q), new byte[]{(byte) (f * 10)});
        }
        StringBuilder kept = new StringBuilder();
        for (byte[] b : pool.getPictruePool().values()) {
            kept.append(b[0]);
        }
        // Only 0.9 and 0.7 survive, and the pool's values come out best first, so the bytes read
        // "97".
        assertEquals("97", kept.toString());
    }

    @Test
    public void detectorsAnswerTheirDocumentedCodesWithoutTheNativeLibrary() {
        com.dravelin.facedetectv1small.EyeLocate eyes = new com.dravelin.facedetectv1small.EyeLocate();
        com.dravelin.facedetectv1small.EyeLocate.THIDEyePointF[] out = {new com.dravelin.facedetectv1small.EyeLocate.THIDEyePointF()};
        com.dravelin.facedetectv1small.FaceDetect.THIDFaceRect rect = new com.dravelin.facedetectv1small.FaceDetect.THIDFaceRect();
        // A blank 64×64 image yields -8, while a null image yields -99.
        assertEquals(-8, eyes.THIDEyeLocateEx(new byte[64 * 64], 64, 64, rect, out));
        assertEquals(-99, eyes.THIDEyeLocateEx(null, 64, 64, rect, out));
        assertEquals(-8, new com.dravelin.facedetectv1small.BlurDetect().THIDInitBlurDectSDK());
    }
}
