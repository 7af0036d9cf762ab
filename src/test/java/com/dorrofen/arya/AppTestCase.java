/*
 * Sets up what every app test shares: one StubServer per test class, fresh app-wide singletons
 * before each test, and helpers that build activities, run the main looper and wait for answers
 * that arrive from other threads. Tests act through start, next and loginAs, then observe through
 * idle and waitUntil, because the app's replies show up on the main looper only after it is idled.
 */
package com.dorrofen.arya;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrofen.arya.mgr.UserManger;
import com.dorrofen.arya.ui.activity.paymentsocial.api.PaymentSocialModuleMgr;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Base of the tests that run the app against the server replacement: each test class has a fresh
 * server on the port of the app's setting (R.string.server_host), and each test a fresh app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Static, so one server serves every test of a class. It is created in the first startServer
     * and dropped in stopServer.
     */
    protected static StubServer server;

    /** Starts the class's server on the port of the app's server setting. */
    @Before
    public void startServer() throws Exception {
        if (server == null) {
            // The port is the text after the last colon of the host setting, so a value ending in
            // :8080 gives 8080. With no colon, lastIndexOf gives -1 and the whole string must
            // parse as a number.
            String host = RuntimeEnvironment.getApplication().getString(R.string.server_host);
            server = new StubServer();
            server.start(Integer.parseInt(host.substring(host.lastIndexOf(':') + 1)));
        }
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            // Setting it to null makes the next class's first test start a new server instead of
            // reusing a stopped one.
            server = null;
        }
    }

    /**
     * The app's singletons that hold a database or the screens of an earlier test's app start anew
     * (the event bus too, so that no screen of an earlier test answers this test's events); the
     * eagerly made module manager whose API keeps the context of the app it was made in is made anew.
     */
    @Before
    public void resetSingletons() throws Exception {
        for (String name : new String[]{"database.mgr.CityCacheDbManger", "database.mgr.CityDbManger",
                "database.mgr.EnterpriseDbManger", "database.mgr.PushMsgDbManger", "database.mgr.SoinBaseDbManger",
                "database.mgr.UserDbManger", "eventbus.event.EventBus"}) {
            // Every static field whose type is the class itself is set to null, so no instance
            // made for an earlier test's app is kept. A name that cannot be loaded throws
            // ClassNotFoundException and fails every test.
            Class<?> cls = Class.forName("com.dorrofen.arya." + name);
            for (Field f : cls.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == cls) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // The manager's declared no-argument constructor is called through reflection with access
        // checks turned off. The new instance replaces the one held in the static mgr field.
        Constructor<PaymentSocialModuleMgr> c = PaymentSocialModuleMgr.class.getDeclaredConstructor();
        c.setAccessible(true);
        Field mgr = PaymentSocialModuleMgr.class.getDeclaredField("mgr");
        mgr.setAccessible(true);
        mgr.set(null, c.newInstance());
    }

    protected static void idle() {
        // Runs every task already due on the main looper; delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (HTTP replies arrive from other threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        // Allows ten seconds. Each round idles before checking, so callbacks that network threads
        // posted run first, and the 20 ms sleep gives those threads time between rounds. The
        // deadline is checked only after a failed check.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible. Idling
        // afterwards runs work those callbacks posted.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** The activity that the given one started last, built and shown. */
    protected static Activity next(Activity from) throws ClassNotFoundException {
        // Takes the recorded start off the shadow, so a second call sees a different intent or
        // null. The test fails if nothing was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return start(cls, intent);
    }

    /** Logs in through the app's own login screen, as a user would. */
    protected static void loginAs(String phone, String password) {
        Activity login = start(com.dorrofen.arya.ui.activity.user.UserLoginActivity.class);
        ((TextView) login.findViewById(R.id.userlogin_phone)).setText(phone);
        ((TextView) login.findViewById(R.id.userlogin_pwd)).setText(password);
        login.findViewById(R.id.userlogin_login_btn).performClick();
        // Waits until UserManger reports a login. With wrong credentials that never happens, and
        // the wait fails after ten seconds.
        waitUntil(() -> UserManger.getInstance().isLogin());
    }

    /** The texts of the shown text views below the view, in layout order. */
    protected static List<String> visibleTexts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not visible is skipped together with its whole subtree, so texts inside a
        // hidden container never appear.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Null, empty and blank texts are dropped; all others are kept, trimmed.
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are walked depth first in index order.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
