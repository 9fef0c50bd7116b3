/*
 * Collects which of the two listed permissions are not yet granted and asks the system for them.
 * On the reply it relaunches com.weltator.mmo.MainActivity and closes itself. It never inspects
 * grantResults, so a grant and a denial both lead to the same relaunch.
 */
package com.fgdh.sgqz;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.weltator.mmo.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Started by MainActivity when a permission is missing. It asks for the missing ones, then starts
 * MainActivity again and finishes.
 */
public class PermissionActivity extends Activity {
    private static final int REQUEST_CODE = 1;
    private final String[] PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only ungranted permissions go into the request, so the system dialog lists just those.
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        startActivity(new Intent(this, MainActivity.class));
        // finish removes this activity from the back stack, so Back from the relaunched
        // MainActivity does not return here.
        finish();
    }
}
