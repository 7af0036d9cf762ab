/*
 * Drives the one-key entry flow under Robolectric. It goes from the home tab's entry tile through
 * the invite-code screen, the company page, the personal-info hub and the confirmation screen,
 * then back to the home tab. Static helpers build a MainActivity, click views, and read text or
 * check visibility; enterpriseByCode chains them so a test can begin on the company page. Beyond
 * what the screens show, the tests check stored state: the current user held by UserManger, the
 * user records in the stub server's store, and a SimplePreference flag. home() keeps its
 * controller in a static field so a later Intent can be delivered to that same activity.
 */
package com.dorrofen.arya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorrofen.arya.database.UserBean;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.mgr.UserManger;
import com.dorrofen.arya.ui.activity.entry.other.EnterpriseNoticeActivity;
import com.dorrofen.arya.ui.activity.entry.other.EntryStartActivity;
import com.dorrofen.arya.ui.activity.entry.other.PersonalInfoEditActivity;
import com.dorrofen.arya.ui.activity.entry.other.HowToEntryActivity;
import com.dorrofen.arya.ui.activity.entry.other.api.bean.PersonalInfoEditRefreshResponse;
import com.dorrofen.arya.ui.activity.entry.process.EnterpriseActivity;
import com.dorrofen.arya.ui.activity.entry.process.EntryConfirmActivity;
import com.dorrofen.arya.ui.activity.entry.process.InputCodeActivity;
import com.dorrofen.arya.ui.activity.entry.process.PersonalInfoActivity;
import com.dorrofen.arya.ui.activity.main.MainActivity;
import com.dorrofen.arya.util.SimplePreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.User;

/** One-key entry from the 首页 tab to the submitted entry. */
public class EntryTest extends AppTestCase {

    /**
     * Controller of the most recently built MainActivity; each home() call replaces it, and the
     * submission test uses it to deliver the confirmation screen's intent through newIntent.
     */
    static ActivityController<MainActivity> home;

    static MainActivity home() {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist before idle() and any clicks that follow.
        home = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return home.get();
    }

    static void click(Activity a, int id) {
        // idle() after the click lets work posted by the click handler run before the caller
        // inspects the screen.
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * The id must name a TextView in this activity's layout; another view type throws
     * ClassCastException and a missing one throws NullPointerException.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The view and all its parents are visible (list headers need not be laid out). */
    static boolean shown(Activity a, int id) {
        // Climbs from the view through getParent until the parent is no longer a View, so a GONE
        // or INVISIBLE ancestor makes the result false even when the view itself is VISIBLE. A
        // missing id yields null, which fails instanceof, so the loop never runs and the result is
        // true.
        for (Object v = a.findViewById(id); v instanceof View; v = ((View) v).getParent()) {
            if (((View) v).getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    /** From the 首页 tab's 一键入职 tile to the company page, by the typed invite code. */
    static Activity enterpriseByCode(String code) throws Exception {
        MainActivity main = home();
        // The same tile leads to different screens depending on login state: the caller here is
        // logged in and gets EntryStartActivity, whereas the first test shows a logged-out user
        // reaching HowToEntryActivity.
        click(main, R.id.onekeyentryyesheader_no_entry_lay);
        Activity start = next(main);
        assertTrue(start instanceof EntryStartActivity);
        click(start, R.id.onekeyentryno_entry_lay);
        Activity input = next(start);
        ((TextView) input.findViewById(R.id.inputcodeentry_code)).setText(code);
        click(input, R.id.inputcodeentry_confirm_btn);
        // The code lookup goes through the stub server, so the test waits for a started activity
        // before next(input) can take it.
        waitUntil(() -> shadowOf(input).peekNextStartedActivity() != null);
        Activity ent = next(input);
        // Waits until the company-name field holds more than two characters, which the test takes
        // as the sign that the company details have arrived.
        waitUntil(() -> text(ent, R.id.enterpriseentry_info_name).length() > 2);
        return ent;
    }

    /**
     * A logged-out user is sent to HowToEntryActivity with both its login and register buttons
     * visible. After logging in, the code typed on the input screen is rejected with the
     * unknown-code toast and no activity is started.
     */
    @Test
    public void startEntryRefusesUnknownCodeAndSendsLoggedOutUserToHowTo() throws Exception {
        MainActivity main = home();
        click(main, R.id.onekeyentryyesheader_no_entry_lay);
        Activity how = next(main);
        assertTrue(how instanceof HowToEntryActivity);
        assertTrue(shown(how, R.id.howtoentry_but_login) && shown(how, R.id.howtoentry_but_register));
        loginAs("13800138000", "123456");
        // Opened directly instead of through the home tile; once logged in, the tile leads to this
        // screen anyway, as enterpriseByCode shows.
        Activity start = start(EntryStartActivity.class);
        click(start, R.id.onekeyentryno_entry_lay);
        Activity input = next(start);
        assertTrue(input instanceof InputCodeActivity);
        ((TextView) input.findViewById(R.id.inputcodeentry_code)).setText("123456");
        click(input, R.id.inputcodeentry_confirm_btn);
        waitUntil(() -> "企业代码不存在，请核对后重新输入".equals(ShadowToast.getTextOfLatestToast()));
        // getNextStartedActivity also consumes the recorded intent; null means the rejection left
        // the user on the input screen.
        assertNull(shadowOf(input).getNextStartedActivity());
    }

    /**
     * Confirming the company stores accept-offer 1, complete 0 and the check-in code on both the
     * local user and the server's record, and passes corp id 1002 to PersonalInfoActivity. The
     * home tab then offers to continue the entry.
     */
    @Test
    public void confirmCompanyStoresFlagsAndContinueEntryComesBack() throws Exception {
        loginAs("13800138000", "123456");
        Activity ent = enterpriseByCode("886601");
        assertEquals("苏州星湖电子有限公司", text(ent, R.id.enterpriseentry_info_name));
        click(ent, R.id.enterpriseentry_confirm_btn);
        waitUntil(() -> shadowOf(ent).peekNextStartedActivity() != null);
        Intent hub = shadowOf(ent).getNextStartedActivity();
        assertEquals(PersonalInfoActivity.class.getName(), hub.getComponent().getClassName());
        assertEquals("1002", hub.getStringExtra("employee_check_corpid_intent"));
        UserBean u = UserManger.getInstance().getCurrentUser();
        // Joining the three fields with "|" lets one assertion cover them all: "1|0|886601" reads
        // as offer accepted, entry not complete, code 886601.
        assertEquals("1|0|886601", u.getAcceptOffer() + "|" + u.getCheckinComplete() + "|" + u.getCorpCheckinCode());
        User su = server.store().userByPhone("13800138000");
        assertEquals("1|0|886601", su.acceptOffer + "|" + su.checkinComplete + "|" + su.corpCheckinCode);
        // 首页: accepted but not complete → 继续入职 and the reminder; 继续入职 opens the company by the stored code
        MainActivity main = home();
        waitUntil(() -> shown(main, R.id.onekeyentryyesheader_no_continue_entry_lay));
        // A freshly built home shows this reminder dialog because the offer is accepted but entry
        // is not complete; its left button records "1" under sp_entry_confirm_cancel.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        d.findViewById(R.id.dialog_confirm_left).performClick();
        assertEquals("1", SimplePreference.getPreference(main).getString("sp_entry_confirm_cancel", ""));
        click(main, R.id.onekeyentryyesheader_no_continue_entry);
        Activity again = next(main);
        // The continued entry carries the stored code in its intent, so the company page loads
        // without anything being typed.
        assertEquals("886601", again.getIntent().getStringExtra("employe_checkincode_intent"));
        waitUntil(() -> "苏州星湖电子有限公司".equals(text(again, R.id.enterpriseentry_info_name)));
    }

    /**
     * Submitting from the hub is refused twice before it succeeds. The first refusal is a local
     * check with no sections marked; the second comes from the server after the sub-screens report
     * both sections done. It succeeds only once the stub server's user has both flags, and the
     * home tab then shows the employee header.
     */
    @Test
    public void submitIsRefusedUntilIdCardAndBasicInfoThenHomeShowsEmployee() throws Exception {
        loginAs("13800138000", "123456");
        Activity ent = enterpriseByCode("886601");
        click(ent, R.id.enterpriseentry_confirm_btn);
        waitUntil(() -> shadowOf(ent).peekNextStartedActivity() != null);
        Activity hub = next(ent);
        click(hub, R.id.personalinfoentry_confirm);
        assertEquals("身份证信息必须填写", ShadowToast.getTextOfLatestToast());
        // the sub-screens report both sections done, but the server has neither
        PersonalInfoEditRefreshResponse done = new PersonalInfoEditRefreshResponse();
        done.idcard = "1";
        done.personal = "1";
        // Posting the refresh response on EventBus marks both sections done on the hub but leaves
        // the server's record unchanged, so the next submit reaches the server and is refused
        // there.
        EventBus.getDefault().post(done);
        idle();
        // The id-card status icon must now be the complete_on drawable, which the ImageView shadow
        // reports through getCreatedFromResId.
        assertEquals(R.drawable.complete_on, shadowOf(((android.widget.ImageView) hub.findViewById(R.id.personalinfoentry_card_com)).getDrawable()).getCreatedFromResId());
        click(hub, R.id.personalinfoentry_confirm);
        waitUntil(() -> "请先完善身份证信息和基本信息".equals(ShadowToast.getTextOfLatestToast()));
        User su = server.store().userByPhone("13800138000");
        // The flags are set directly on the store's User object, and the next submit is expected
        // to see them.
        su.idcardInfoProvided = "1";
        su.personalInfoProvided = "1";
        click(hub, R.id.personalinfoentry_confirm);
        waitUntil(() -> shadowOf(hub).peekNextStartedActivity() != null);
        Activity confirm = next(hub);
        assertTrue(confirm instanceof EntryConfirmActivity);
        // A successful submit sets checkinComplete to "1" on both the server record and the local
        // current user.
        assertEquals("1", su.checkinComplete);
        assertEquals("1", UserManger.getInstance().getCurrentUser().getCheckinComplete());
        click(confirm, R.id.entryconfirm_confirm);
        // The intent started by the confirmation button is captured, then handed to a freshly
        // built MainActivity through the controller's newIntent, as if the confirmation had
        // returned the app to it.
        Intent back = shadowOf(confirm).getNextStartedActivity();
        MainActivity main = home();
        home.newIntent(back);
        waitUntil(() -> "苏州星湖电子有限公司".equals(text(main, R.id.onekeyentryyesheader_info_company)));
        assertTrue(shown(main, R.id.onekeyentryyesheader_yes_lay));
        assertFalse(shown(main, R.id.onekeyentryyesheader_no_lay));
        // Completeness is expected to read 50% once only the id-card and basic-info flags are set.
        assertEquals("资料完整度：50%", text(main, R.id.onekeyentryyesheader_info_progress));
    }

    /**
     * A user with no entry sees the not-started header and the help layout, which hides after one
     * click and stays hidden on a rebuilt home. A seeded employee then sees the company header,
     * and its preview, announcements and edit buttons each start their screens.
     */
    @Test
    public void homeTabNotStartedHelpOnceThenEmployeeTiles() throws Exception {
        // The user is created only when the store lacks it, so a store that already holds it gets
        // no duplicate.
        if (server.store().userByPhone("13700137001") == null) {
            server.store().createUser("13700137001", "123456");
        }
        loginAs("13700137001", "123456");
        MainActivity main = home();
        assertTrue(shown(main, R.id.onekeyentryyesheader_no_lay));
        assertFalse(shown(main, R.id.onekeyentryyesheader_no_continue_entry_lay));
        assertTrue(shown(main, R.id.onekeyentry_help_lay));
        click(main, R.id.onekeyentry_help_lay);
        // home() builds a new MainActivity here, so the hidden help layout must have been stored
        // beyond the first instance for this to hold.
        assertFalse(shown(home(), R.id.onekeyentry_help_lay));
        // Clears the current user before the second login, so the next home reads the employee
        // account.
        UserManger.getInstance().loginOut();
        loginAs("13900139000", "123456");
        MainActivity emp = home();
        waitUntil(() -> "苏州蓝库信息科技有限公司".equals(text(emp, R.id.onekeyentryyesheader_info_company)));
        assertTrue(shown(emp, R.id.onekeyentryyesheader_yes_lay) && !shown(emp, R.id.onekeyentryyesheader_no_lay));
        assertTrue(text(emp, R.id.onekeyentryyesheader_info_entry).startsWith("已入职"));
        click(emp, R.id.onekeyentryyesheader_info_preview);
        // The preview button passes type "02" under person_info_all_type_intent.
        assertEquals("02", shadowOf(emp).getNextStartedActivity().getStringExtra("person_info_all_type_intent"));
        click(emp, R.id.onekeyentryyesheader_announcements);
        assertEquals(EnterpriseNoticeActivity.class.getName(), shadowOf(emp).getNextStartedActivity().getComponent().getClassName());
        click(emp, R.id.onekeyentryyesheader_info_edit);
        assertEquals(PersonalInfoEditActivity.class.getName(), shadowOf(emp).getNextStartedActivity().getComponent().getClassName());
    }
}
