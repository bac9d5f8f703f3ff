/*
 * Static helpers used across screens: a connectivity check built on the Application kept by App, a
 * dismissible no-internet dialog inflated from a layout, and a title-less progress dialog that the
 * caller shows and dismisses. The connectivity calls need App.onCreate to have run first.
 */
package com.raldeno.school;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import java.util.Objects;

public class CommonUtils {

    /**
     * True only when an active network exists and reports itself connected; with no active network
     * the null result gives false.
     */
    public static boolean isConnected() {
        NetworkInfo netInfo = getNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    public static NetworkInfo getNetworkInfo() {
        // Uses the application Context from App, so App.getInstance must already be set when this
        // is called.
        ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static void showNoInternetDialog(Context mContext) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
        View mAlertLayout = LayoutInflater.from(mContext).inflate(R.layout.dialog_no_internet_connection, null);
        mBuilder.setView(mAlertLayout);
        AlertDialog noInternetDialog = mBuilder.create();
        noInternetDialog.setCancelable(true);
        // The transparent window background lets only the inflated layout's drawing show, without
        // the default dialog window background.
        Objects.requireNonNull(noInternetDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        noInternetDialog.show();
        ImageView closeBtn = mAlertLayout.findViewById(R.id.btn_close_no_internet);
        Button btnOk = mAlertLayout.findViewById(R.id.btn_no_internet_ok);
        // Both buttons dismiss the dialog that holds them.
        closeBtn.setOnClickListener(v -> noInternetDialog.dismiss());
        btnOk.setOnClickListener(v -> noInternetDialog.dismiss());
    }

    public static Dialog getProgressDialog(Activity activity, boolean cancelable) {
        // Returned unshown, so the caller must call show and dismiss; the cancelable flag decides
        // whether the user can cancel it with back.
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progress_bar);
        dialog.setCancelable(cancelable);
        return dialog;
    }

}
