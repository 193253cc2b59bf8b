package com.garvotec.eggplant.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.garvotec.eggplant.base.App;

/**
 * What follows a refused permission: the app's settings page, where it can still be granted.
 */
public class PermissionHelper {

    public static void handleDenied() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", App.getContext().getPackageName(), null));
        App.getContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
