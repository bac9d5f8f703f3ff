package com.raldeno.school;

import android.app.Activity;

/**
 * The launcher screen, and the one that FCMService's notifications open.
 */
public class DashboardActivity extends Activity {
}
