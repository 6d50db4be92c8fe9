/*
 * Keeps the activity, the request code and the permission names on one builder object; request()
 * drops those already granted and asks for the rest in a single system request.
 */
package com.jallarix.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a runtime permission request: MPermission.with(activity).addRequestCode(code)
 * .permissions(...).request() asks only for the permissions not granted yet; the answer comes to
 * the activity's onRequestPermissionsResult with that code.
 */
public class MPermission {

    private final Activity activity;
    /**
     * Stays 0 unless addRequestCode is called before request().
     */
    private int requestCode;
    private String[] permissions = new String[0];

    private MPermission(Activity activity) {
        this.activity = activity;
    }

    public static MPermission with(Activity activity) {
        return new MPermission(activity);
    }

    public MPermission addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public MPermission permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request() {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            // A name listed twice is asked for only once. When nothing is left to ask for, no
            // request is made and onRequestPermissionsResult is not called.
            if (!denied.contains(permission)
                    && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (!denied.isEmpty()) {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
        }
    }
}
