/*
 * Shows a message as a long toast over the given activity.
 */
package com.obdatia.view;

import android.app.Activity;
import android.widget.Toast;

public class DialogFactory {

    public static void showLongToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
