/*
 * Stores the running Application in a static field so code without a Context can reach one,
 * subscribes to the "main_notification" Firebase topic at startup, and shows toasts through that
 * Context.
 */
package com.raldeno.school;

import android.app.Application;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;

public class App extends Application {

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getInstance returns null.
        instance = this;
        FirebaseMessaging.getInstance().subscribeToTopic("main_notification");
    }

    public static synchronized void showToast(int resId) {
        Toast.makeText(instance, resId, Toast.LENGTH_SHORT).show();
    }

    public static synchronized void showToast(String message, int duration) {
        Toast.makeText(instance, message, duration).show();
    }

    public static App getInstance() {
        return instance;
    }

}
