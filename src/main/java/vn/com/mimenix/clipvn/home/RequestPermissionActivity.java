/*
 * Makes sure the overlay permission is granted, then passes FloatingButton to StandOutWindow.a
 * with id 0 and closes itself. SdkSession.isReady guards that call, so it runs at most once while
 * the flag stays true, whether the permission was already granted at creation or granted through
 * the request. The activity finishes in every path once the permission outcome is known.
 */
package vn.com.mimenix.clipvn.home;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.floating.FloatingButton;

import wei.mark.standout.StandOutWindow;

public class RequestPermissionActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_permission);
        requestOverlayPermission();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestOverlayPermission() {
        int twiceVersion = checkSelfPermission(Manifest.permission.SYSTEM_ALERT_WINDOW);
        List<String> permArrays = new ArrayList<>();
        if (twiceVersion != PackageManager.PERMISSION_GRANTED) {
            permArrays.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
        } else {
            if (!SdkSession.getInstance().isReady) {
                StandOutWindow.a(this, FloatingButton.class, 0);
            }
            SdkSession.getInstance().isReady = true;
            finish();
        }
        if (!permArrays.isEmpty()) {
            requestPermissions(permArrays.toArray(new String[permArrays.size()]), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Each granted entry repeats the guarded call, and isReady makes any entry after
                // the first do nothing more; denied entries are skipped.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Log.e("open permission", permissions[i].toString());
                        if (!SdkSession.getInstance().isReady) {
                            StandOutWindow.a(this, FloatingButton.class, 0);
                        }
                        SdkSession.getInstance().isReady = true;

                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // Finishes whatever the outcome, including for other request codes.
        finish();
    }
}
