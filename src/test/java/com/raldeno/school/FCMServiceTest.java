/*
 * Calls FCMService directly with RemoteMessage data maps and inspects what it posts through the
 * shadow NotificationManager. The expected result is one group summary with id 100, plus one child
 * per push numbered from 101 upward, all in group bundle_notification_100 and spread over two
 * channels. FCMService.singleNotificationId is static, so it carries over between tests and is
 * reset before each one. Child contents are checked by inflating their RemoteViews.
 */
package com.raldeno.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final FCMService service = Robolectric.buildService(FCMService.class).create().get();

    @Before
    public void restartChildIds() {
        // The static counter outlives each test; resetting it to 100 makes the first child 101 and
        // the second 102 in every test, whatever ran before.
        FCMService.singleNotificationId = 100;
    }

    private static RemoteMessage push(String title, String description, String time) {
        // Map.of rejects null keys and values, so this helper can only build pushes that carry all
        // three keys.
        return new RemoteMessage(Map.of("title", title, "description", description, "time", time));
    }

    @Test
    public void newTokenIsLogged() {
        service.onNewToken("token-1");
        // The tag has a trailing space, and the lookup has to match it exactly.
        assertEquals("token-1", ShadowLog.getLogsForTag("newToken ").get(0).msg);
    }

    @Test
    public void pushesPostChildrenUnderOneGroupSummary() {
        service.onMessageReceived(push("Exam", "Room 4", "09:00"));
        service.onMessageReceived(push("Trip", "Bus 2", "10:30"));

        // Two pushes are expected to give three notifications: one summary at id 100, which keeps
        // that id even if it is posted again, and one child per push, 101 then 102.
        assertEquals(3, shadowOf(notifications).size());
        Notification summary = shadowOf(notifications).getNotification(100);
        assertEquals("bundle_channel_id", summary.getChannelId());
        assertEquals("bundle_notification_100", summary.getGroup());
        assertTrue((summary.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        assertChild(101, "Exam", "Room 4", "09:00");
        assertChild(102, "Trip", "Bus 2", "10:30");
        // The summary and the children use separate channels, and exactly these two channels must
        // exist.
        assertEquals(2, notifications.getNotificationChannels().size());
        assertNotNull(notifications.getNotificationChannel("bundle_channel_id"));
        assertNotNull(notifications.getNotificationChannel("channel_id"));
    }

    private void assertChild(int id, String title, String description, String time) {
        Notification child = shadowOf(notifications).getNotification(id);
        assertEquals("channel_id", child.getChannelId());
        assertEquals("bundle_notification_100", child.getGroup());
        // Applying the child's custom RemoteViews with the app context inflates a real view, whose
        // three TextViews must hold the push's fields.
        View view = child.contentView.apply(app, null);
        assertEquals(title, ((TextView) view.findViewById(R.id.tv_notification_title)).getText().toString());
        assertEquals(description, ((TextView) view.findViewById(R.id.tv_notification_desc)).getText().toString());
        assertEquals(time, ((TextView) view.findViewById(R.id.tv_notification_time)).getText().toString());
    }

    @Test
    public void pushWithoutDataOrMissingAKeyPostsNothing() {
        // An empty data map and a map without "time" must both post nothing, not even the group
        // summary.
        service.onMessageReceived(new RemoteMessage(Map.of()));
        service.onMessageReceived(new RemoteMessage(Map.of("title", "Exam", "description", "Room 4")));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void tappingAChildOpensDashboard() throws Exception {
        service.onMessageReceived(push("Exam", "Room 4", "09:00"));
        // Sending the child's PendingIntent stands for a tap; Robolectric records the activity it
        // starts on the application's shadow.
        shadowOf(notifications).getNotification(101).contentIntent.send();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), started.getComponent().getClassName());
        // Only these two flags are masked out, so any other flags on the intent don't matter.
        // CLEAR_TOP with SINGLE_TOP reuses a DashboardActivity already on top of the task instead
        // of stacking a new one.
        int topFlags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        assertEquals(topFlags, started.getFlags() & topFlags);
        assertEquals("Single notification clicked", started.getStringExtra("notification"));
        // The child's own id, 101, is passed as an extra; the default of 0 would show if that
        // extra were missing.
        assertEquals(101, started.getIntExtra("notification_id", 0));
        // The same intent, with its extras, must also be able to create and resume
        // DashboardActivity.
        assertNotNull(Robolectric.buildActivity(DashboardActivity.class, started).setup().get());
    }
}
