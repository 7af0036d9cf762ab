/*
 * Starts the app's launcher activity exactly as the manifest declares it, resolving it through the
 * package manager and driving it through Robolectric's full create-start-resume setup. The test
 * fails if the manifest has no launcher entry or if that activity finishes itself at once.
 */
package com.dorrofen.arya;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherActivityFromManifestStarts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when no activity is declared as MAIN/LAUNCHER, so
        // the assertNotNull that follows catches a missing entry.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        assertFalse(activity.isFinishing());
    }
}
