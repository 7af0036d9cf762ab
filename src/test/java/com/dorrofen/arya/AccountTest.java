/*
 * Runs the account flows end to end against the StubServer: registration, login, password recovery
 * with an SMS that fills in the code, password change, editing the profile name and avatar, and
 * the My tab's rows. Verification codes are read from the server's store instead of being guessed.
 * Results are checked on screen, through toasts and started intents, and also in the store's user
 * records and in UserManger's current user. SmsInbox plays the phone's SMS store, and photo
 * answers camera and crop requests with one-colour JPEGs.
 */
package com.dorrofen.arya;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorrofen.arya.base.BaseApi;
import com.dorrofen.arya.mgr.UserManger;
import com.dorrofen.arya.ui.activity.main.MainActivity;
import com.dorrofen.arya.ui.activity.setting.SettingActivity;
import com.dorrofen.arya.ui.activity.user.UserLoginActivity;
import com.dorrofen.arya.ui.activity.user.UserPropertyActivity;
import com.dorrofen.arya.ui.activity.user.UserRegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;

import stubserver.Store;
import stubserver.User;

public class AccountTest extends AppTestCase {

    /**
     * A wrong code, an already registered number and finally a valid entry are tried in that order
     * on one register screen, each step waiting for the server's toast.
     */
    @Test
    public void registerFromLogin() throws Exception {
        Activity login = start(UserLoginActivity.class);
        login.findViewById(R.id.views_titlebar_right_text).performClick();
        Activity reg = next(login);
        assertTrue(reg instanceof UserRegisterActivity);
        type(reg, R.id.userregister_phone, "13700137000");
        reg.findViewById(R.id.userregister_btn_code).performClick();
        waitUntil(() -> "亲，验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The code the server sent is read from its store. The next line types a code certain to
        // differ from it: 111111 when the real code is 000000, otherwise 000000.
        String code = server.store().lastSmsCode("13700137000");
        type(reg, R.id.userregister_pwd, "abc123");
        type(reg, R.id.userregister_code, code.equals("000000") ? "111111" : "000000");
        reg.findViewById(R.id.userregister_btn).performClick();
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // With the code still wrong, switching to an already registered number must give the
        // already-registered message. So the number check answers before the code check does.
        type(reg, R.id.userregister_phone, "13800138000");
        reg.findViewById(R.id.userregister_btn).performClick();
        waitUntil(() -> "该手机号已注册，请直接登录".equals(ShadowToast.getTextOfLatestToast()));
        type(reg, R.id.userregister_phone, "13700137000");
        type(reg, R.id.userregister_code, code);
        reg.findViewById(R.id.userregister_btn).performClick();
        // Success shows as the register screen finishing. Only after that are the toast, the
        // MainActivity start, the stored password and the session compared.
        waitUntil(reg::isFinishing);
        assertEquals("亲，注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
        User u = server.store().userByPhone("13700137000");
        assertEquals("abc123", u.password);
        assertEquals(u.userId, UserManger.getInstance().getCurrentUser().getUserId());
        // The session the app keeps must be one that the store knows.
        assertNotNull(server.store().userBySession(UserManger.getInstance().getCurrentUser().getSessionId()));
    }

    @Test
    public void login() {
        Activity login = start(UserLoginActivity.class);
        // A ten-digit number and an empty password are rejected at once, without waiting, so both
        // are checked before any request is sent. Only the wrong password needs the server's
        // answer.
        type(login, R.id.userlogin_phone, "1380013800");
        login.findViewById(R.id.userlogin_login_btn).performClick();
        assertEquals("请输入有效手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.userlogin_phone, "13800138000");
        login.findViewById(R.id.userlogin_login_btn).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.userlogin_pwd, "654321");
        login.findViewById(R.id.userlogin_login_btn).performClick();
        waitUntil(() -> "密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.userlogin_pwd, "123456");
        login.findViewById(R.id.userlogin_login_btn).performClick();
        waitUntil(login::isFinishing);
        assertEquals("亲，登录成功", ShadowToast.getTextOfLatestToast());
        // After login, the current user's nickname and the phone behind its session are both
        // compared with the account just used.
        assertEquals("小布", UserManger.getInstance().getCurrentUser().getNickName());
        assertEquals("13800138000", server.store().userBySession(UserManger.getInstance().getCurrentUser().getSessionId()).phone);
    }

    @Test
    public void findPasswordWithSmsAutofill() throws Exception {
        // A separate account is created here, so changing its password leaves the accounts used by
        // other tests unchanged.
        server.store().createUser("13600136000", "111111");
        Robolectric.setupContentProvider(SmsInbox.class, "sms");
        Activity login = start(UserLoginActivity.class);
        login.findViewById(R.id.userlogin_find_pwd).performClick();
        Activity find = next(login);
        type(find, R.id.findpwd_phone, "13600136000");
        find.findViewById(R.id.findpwd_btn_code).performClick();
        waitUntil(() -> "亲，验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The code button must be disabled right after sending, before any SMS arrives.
        assertFalse(find.findViewById(R.id.findpwd_btn_code).isEnabled());
        // The message body is the store's SMS prefix, then the code, then a validity note; the app
        // must pull the code out of this. Idling lets the app react to the change notice that
        // receive sends.
        SmsInbox.receive(Store.SMS_PREFIX + server.store().lastSmsCode("13600136000") + "，10分钟内有效");
        idle();
        assertEquals(server.store().lastSmsCode("13600136000"), text(find, R.id.findpwd_code));
        type(find, R.id.findpwd_pwd, "222222");
        type(find, R.id.findpwd_re_pwd, "222223");
        find.findViewById(R.id.findpwd_confirm_btn).performClick();
        // The mismatch is caught without a request, so the toast is checked at once.
        assertEquals("新密码输入不一致", ShadowToast.getTextOfLatestToast());
        type(find, R.id.findpwd_re_pwd, "222222");
        find.findViewById(R.id.findpwd_confirm_btn).performClick();
        waitUntil(() -> "亲，密码找回成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MainActivity.class.getName(), shadowOf(find).getNextStartedActivity().getComponent().getClassName());
        assertEquals("222222", server.store().userByPhone("13600136000").password);
        assertEquals("13600136000", UserManger.getInstance().getCurrentUser().getPhone());
        assertNotNull(server.store().userBySession(UserManger.getInstance().getCurrentUser().getSessionId()));
    }

    @Test
    public void changePasswordFromProfile() throws Exception {
        server.store().createUser("13500135000", "111111");
        // Logs in through the login screen first, because the change screen is expected to show
        // the logged-in phone.
        loginAs("13500135000", "111111");
        Activity prop = start(UserPropertyActivity.class);
        prop.findViewById(R.id.userproperty_per_pwd_lay).performClick();
        Activity change = next(prop);
        assertEquals("13500135000", text(change, R.id.userchangepwd_phone));
        change.findViewById(R.id.userchangepwd_btn_code).performClick();
        waitUntil(() -> "亲，验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        type(change, R.id.userchangepwd_code, server.store().lastSmsCode("13500135000"));
        type(change, R.id.userchangepwd_pwd, "333333");
        type(change, R.id.userchangepwd_re_pwd, "333333");
        change.findViewById(R.id.userchangepwd_btn).performClick();
        waitUntil(change::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("333333", server.store().userByPhone("13500135000").password);
    }

    /**
     * Native graphics mode makes bitmaps hold real pixels, which isBlue and the JPEG round trip
     * through the server both need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileNicknameAndAvatar() throws Exception {
        server.store().createUser("13400134000", "111111");
        loginAs("13400134000", "111111");
        Fragment my = myTab();
        my.getView().findViewById(R.id.myfragmentnew_user_property_lay).performClick();
        Activity prop = next(my.getActivity());
        // The expected default name is 用户 followed by the phone's last four digits.
        assertEquals("用户4000", text(prop, R.id.userproperty_per_name));

        prop.findViewById(R.id.userproperty_per_name_lay).performClick();
        // The edit screen is started for a result. The edit screen's result code and intent are
        // handed back to the profile by hand, together with the saved request intent.
        Intent editIntent = shadowOf(prop).getNextStartedActivityForResult().intent;
        Activity edit = next(prop);
        type(edit, R.id.propertyedit_content, "小明");
        edit.findViewById(R.id.views_titlebar_right_text).performClick();
        shadowOf(prop).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("小明", text(prop, R.id.userproperty_per_name));

        // External storage is marked as mounted before the take-photo choice is made.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        prop.findViewById(R.id.userproperty_per_head_lay).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.selectpop_take_photo).performClick();
        // Two answers are needed, one for the camera and one for the crop screen that follows;
        // photo skips any request that has no output extra.
        photo(prop, Color.RED);
        photo(prop, Color.RED);
        waitUntil(() -> "亲，上传成功".equals(ShadowToast.getTextOfLatestToast()));
        User u = server.store().userByPhone("13400134000");
        String first = u.avatarUrl;
        // Clearing the toasts keeps the earlier upload toast from satisfying the next wait
        // straight away.
        ShadowToast.reset();
        prop.findViewById(R.id.userproperty_per_head_lay).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.selectpop_pick_photo).performClick();
        Intent pick = shadowOf(prop).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery answer must lead to a crop request that carries the picked URI. peek leaves
        // that request in place so photo can answer it.
        shadowOf(prop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals("content://media/external/images/media/7", shadowOf(prop).peekNextStartedActivityForResult().intent.getDataString());
        photo(prop, Color.BLUE);
        waitUntil(() -> "亲，上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // u was read before the second upload, so these checks rely on the store updating that
        // same record. The new avatar URL must differ from the first, sit under the server's files
        // path and match the current user's.
        assertNotEquals(first, u.avatarUrl);
        assertTrue(u.avatarUrl.startsWith(BaseApi.URL + "files/"));
        assertEquals(u.avatarUrl, UserManger.getInstance().getCurrentUser().getAvatarUrl());
        // The uploaded image itself is downloaded and must be the blue crop result, not the
        // earlier red one.
        assertTrue(isBlue(BitmapFactory.decodeStream(new URL(u.avatarUrl).openStream())));
        ImageView head = my.getView().findViewById(R.id.myfragmentnew_user_head);
        // The My tab's head image arrives asynchronously, so the test waits until it is a bitmap
        // whose centre samples blue.
        waitUntil(() -> head.getDrawable() instanceof BitmapDrawable && isBlue(((BitmapDrawable) head.getDrawable()).getBitmap()));

        // Saving from the title bar sends the edited name to the server. Both the store's record
        // and the still-alive My tab must show it.
        prop.findViewById(R.id.views_titlebar_right_text).performClick();
        waitUntil(prop::isFinishing);
        assertEquals("亲，修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("小明", u.nickName);
        assertEquals("小明", text(my.getActivity(), R.id.myfragmentnew_user_nick));
    }

    @Test
    public void myTabRowsLoggedOutAndIn() throws Exception {
        // rows and screens are parallel arrays: rows[i] must open the screen whose class name is
        // the package prefix plus screens[i].
        int[] rows = {R.id.myfragmentnew_user_property_lay, R.id.myfragmentnew_user_mgr_lay, R.id.myfragmentnew_order_mgr_lay,
                R.id.myfragmentnew_entry_user_mgr_lay, R.id.myfragmentnew_card_mgr_lay, R.id.myfragmentnew_exam_mgr_lay,
                R.id.myfragmentnew_welfare_mgr_lay};
        String[] screens = {"user.UserPropertyActivity", "paymentsocial.PaymentSocialUserActivity", "paymentsocial.OrderActivity",
                "entry.other.PersonInfoAllActivity", "entry.other.PersonalInfoEditActivity", "exam.ExamActivity",
                "welfare.WelfareOrderActivity"};
        Fragment my = myTab();
        assertEquals(Arrays.asList("去登录", "招才进宝"), Arrays.asList(
                text(my.getActivity(), R.id.myfragmentnew_user_nick), text(my.getActivity(), R.id.myfragmentnew_user_phone)));
        // While logged out, every row must redirect to the login screen instead.
        for (int row : rows) {
            my.getView().findViewById(row).performClick();
            assertEquals(UserLoginActivity.class.getName(), shadowOf(my.getActivity()).getNextStartedActivity().getComponent().getClassName());
        }
        loginAs("13900139000", "123456");
        assertEquals("张晓明", text(my.getActivity(), R.id.myfragmentnew_user_nick));
        // The phone is shown masked: the first three and last three digits are kept, with five
        // asterisks between them.
        assertEquals("139*****000", text(my.getActivity(), R.id.myfragmentnew_user_phone));
        for (int i = 0; i < rows.length; i++) {
            my.getView().findViewById(rows[i]).performClick();
            Intent started = shadowOf(my.getActivity()).getNextStartedActivity();
            assertEquals("com.dorrofen.arya.ui.activity." + screens[i], started.getComponent().getClassName());
        }
        my.getView().findViewById(R.id.views_titlebar_right_button).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(my.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    private static boolean isBlue(Bitmap b) {
        // Samples only the centre pixel and uses loose bounds so JPEG rounding still passes. Pure
        // blue (red 0, blue 255) passes; pure red (red 255, blue 0) fails both bounds.
        int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Color.blue(p) > 200 && Color.red(p) < 50;
    }

    /** Answers the camera or crop screen the activity opened with a picture of one colour. */
    private static void photo(Activity a, int color) throws Exception {
        Intent i;
        // Takes started-for-result requests off the record until one carries an output URI,
        // throwing away those without one, such as a pick. When none are left,
        // getNextStartedActivityForResult gives null and the loop fails with NullPointerException.
        do {
            i = shadowOf(a).getNextStartedActivityForResult().intent;
        } while (!i.hasExtra(MediaStore.EXTRA_OUTPUT));
        // A 40 by 40 bitmap of the given colour is written as a JPEG to the path the app asked
        // for. The request is then answered OK with an empty intent, so the app reads the file.
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (OutputStream out = new FileOutputStream(((Uri) i.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, new Intent());
    }

    /** The app's main screen with its 我的 tab chosen. */
    static Fragment myTab() {
        // Idling after the tab is chosen lets the fragment transaction run, so the fragment can
        // then be found under the same tag.
        MainActivity main = start(MainActivity.class);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("tab_my_fragment");
        idle();
        return main.getSupportFragmentManager().findFragmentByTag("tab_my_fragment");
    }

    /** The phone's SMS store, as the SMS app keeps it: content://sms/inbox. */
    public static class SmsInbox extends ContentProvider {
        /**
         * The rows are static and are only ever added to, so they outlive each provider instance
         * and are never cleared here.
         */
        static final MatrixCursor rows = new MatrixCursor(new String[]{"_id", "address", "body", "date"});

        static void receive(String body) {
            rows.addRow(new Object[]{rows.getCount() + 1, "1069000", body, System.currentTimeMillis()});
            RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(rows.getColumnNames());
            // Ignores the URI, projection, selection and sort order, and returns a copy of every
            // row, newest first. Walking backwards moves the position of the shared cursor.
            for (rows.moveToLast(); !rows.isBeforeFirst(); rows.moveToPrevious()) {
                c.addRow(new Object[]{rows.getLong(0), rows.getString(1), rows.getString(2), rows.getLong(3)});
            }
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        /**
         * Only reads are served; inserts, deletes and updates change nothing.
         */
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, without key events.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }
}
