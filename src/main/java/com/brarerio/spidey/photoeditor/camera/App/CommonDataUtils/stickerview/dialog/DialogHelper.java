/*
 * Builds and shows feedback UI in one call and keeps no state, so the methods can be called in any
 * order. It covers a short toast, a titled OK-only dialog and three prompts whose buttons act. One
 * prompt opens this app's page in the system settings, one can finish the activity, and one starts
 * a view intent for the app's store listing. Every dialog is built on the context passed in, and
 * that same context starts any activity.
 */
package com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

/**
 * Short messages as toasts; titled messages, the permission, error and update prompts as dialogs.
 */
public class DialogHelper {

    public void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void show(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    // The positive button opens this app's page in the system settings, where storage can be allowed.
    public void showPermissionDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setMessage("Storage permission is needed. Allow it in the app settings.")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The "package" URI with this app's package name points the settings
                        // screen at this app's own details.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.getPackageName(), null));
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    // OK closes the activity when finishActivity is set.
    public void showErrorDialog(final Activity activity, String message, boolean cancelable, final boolean finishActivity) {
        // With cancelable false, back presses and outside taps are ignored, leaving OK as the only
        // way to close the dialog.
        new AlertDialog.Builder(activity).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finishActivity) activity.finish();
                    }
                }).show();
    }

    // Type 1 offers a later button; type 2 is a required update and cannot be dismissed.
    public void showUpdateDialog(final Context context, int type, String message) {
        // Only type 2 turns off cancelling. Any other type value, not just 1, can be dismissed
        // with back.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("Update available")
                .setMessage(message).setCancelable(type != 2)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts a view intent for a store details URL built from the package
                        // name. The button also closes the dialog, as AlertDialog buttons do by
                        // default.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                "https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                    }
                });
        // A type 2 dialog gets only the Update button.
        if (type != 2) builder.setNegativeButton("Later", null);
        builder.show();
    }
}
