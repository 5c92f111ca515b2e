package vn.com.mimenix.projectbase;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import vn.com.mimenix.projectbase.network.NetworkStatus;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.RequestTag;
import vn.com.mimenix.projectbase.receiver.NetworkStatusReceiver;
import vn.com.mimenix.projectbase.util.AppStateManager;

/**
 * Base activity: a loading dialog, toasts, and network-state updates while it is in front.
 */
public class ActivitiBase extends AppCompatActivity implements RequestTag {
    private ProgressDialog loadingDialog;
    private Toast toast;
    private NetworkStatusReceiver networkReceiver;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the screens' fragments read the network state before the first resume
        NetworkStatusReceiver.setContext(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppStateManager.getInstance().isForeground = true;
        NetworkStatusReceiver.setContext(this);
        if (isNetworkRequired() && networkReceiver == null) {
            networkReceiver = new NetworkStatusReceiver(new NetworkStatusReceiver.Listener() {
                @Override
                public void onNetworkStatus(NetworkStatus status) {
                    ActivitiBase.this.onNetworkStatus(status);
                }
            });
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    protected void onPause() {
        AppStateManager.getInstance().isForeground = false;
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
    }

    /**
     * When true, the activity hears connectivity changes through onNetworkStatus while resumed.
     */
    protected boolean isNetworkRequired() {
        return false;
    }

    public void onNetworkStatus(NetworkStatus networkStatus) {
    }

    public void showLoading(String message, DialogInterface.OnCancelListener cancelListener) {
        showLoading(message, true, cancelListener);
    }

    /**
     * Shows the one loading dialog of this activity, replacing its message and cancel listener.
     */
    public void showLoading(String message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setIndeterminate(true);
        }
        loadingDialog.setMessage(message != null ? message : getString(R.string.loading_projectbase));
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setOnCancelListener(cancelListener);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * One toast is reused, so a new text replaces the one on screen.
     */
    public void showToast(String text) {
        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        toast.setText(text);
        toast.show();
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void cancelPendingRequests() {
        RequestManager.getInstance().cancelAllRequests();
    }
}
