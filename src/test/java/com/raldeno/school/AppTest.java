/*
 * Checks app start-up and App's toast helpers under Robolectric. The first test expects the
 * Application that Robolectric builds to be App's own instance, the "main_notification" topic to
 * be subscribed by the time start-up ends, and the package's launch intent to open a
 * DashboardActivity. The second expects showToast to show both a string resource and a literal
 * text, with the given duration.
 */
package com.raldeno.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /** The app's start: Robolectric creates App from the manifest, then the launcher opens its activity. */
    @Test
    public void startSubscribesToTopicAndLaunchesDashboard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, App.getInstance());
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("main_notification"));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is read from the manifest's launch intent rather than named here, so
        // this test fails if the manifest points its launcher at another activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity opened = Robolectric.buildActivity(launcher, launch).setup().get();
        assertTrue(opened instanceof DashboardActivity);
    }

    @Test
    public void showToastShowsResourceAndStringTexts() {
        // Robolectric's default resources turn android.R.string.ok into "OK", so this checks that
        // the resource-id overload looks the text up.
        App.showToast(android.R.string.ok);
        assertEquals("OK", ShadowToast.getTextOfLatestToast());
        App.showToast("Saved", Toast.LENGTH_LONG);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
