/*
 * Checks CommonUtils' network check and its two dialogs, using a DashboardActivity that
 * Robolectric builds. Connectivity is driven by replacing the active network info on the shadow
 * ConnectivityManager that is taken from App's instance. The dialogs are checked through
 * Robolectric's dialog shadows for whether they show, whether they can be cancelled and whether
 * they close when clicked.
 */
package com.raldeno.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own created,
     * started and resumed activity to host the dialogs.
     */
    private final Activity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();

    @Test
    public void isConnectedOnlyForAnActiveConnectedNetwork() {
        // Three cases are expected: a connected Wi-Fi network counts, while no active network
        // (null) and a disconnected one both count as offline.
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED));
        assertTrue(CommonUtils.isConnected());
        cm.setActiveNetworkInfo(null);
        assertFalse(CommonUtils.isConnected());
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.DISCONNECTED));
        assertFalse(CommonUtils.isConnected());
    }

    @Test
    public void noInternetDialogIsDismissedByOkAndByCloseImage() {
        // Each pass opens a new dialog and closes it with one of its two buttons, OK then the
        // close image, so each way of dismissing it is checked on its own.
        for (int button : new int[] {R.id.btn_no_internet_ok, R.id.btn_close_no_internet}) {
            CommonUtils.showNoInternetDialog(activity);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // Besides the buttons, the dialog is expected to be cancelable, for example by the
            // back key.
            assertTrue(shadowOf(dialog).isCancelable());
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void progressDialogIsUnshownHoldsProgressBarAndFollowsCancelable() {
        // getProgressDialog only builds the dialog, so the caller must show it. Its single content
        // child must be a ProgressBar, and the cancelable argument must reach the dialog for both
        // true and false.
        for (boolean cancelable : new boolean[] {true, false}) {
            Dialog dialog = CommonUtils.getProgressDialog(activity, cancelable);
            assertFalse(dialog.isShowing());
            assertTrue(((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0) instanceof ProgressBar);
            assertEquals(cancelable, shadowOf(dialog).isCancelable());
        }
    }
}
