/*
 * Opens the recharge screen. After the base setup it hides the back button, picks the title logo
 * from the session's account service type, and asks VegaIdSdkHelper.getBalance for the balance.
 * When the result arrives and the session has an account, the total is stored on the account and
 * PaymentFragment is added; otherwise a re-login message is shown and the activity finishes.
 */
package vn.com.mimenix.clipvn.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.object.VegaIDGetBalanceListener;
import vn.com.mimenix.clipvn.screen.PaymentFragment;

public class RechaseVxuActivity extends NativeActivityBase {
    @Override
    protected Intent createRestartIntent() {
        // Returning null supplies no restart intent to the base class.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen offers no back navigation.
        backNavigationImage.setVisibility(View.GONE);

        // Account service types outside these four leave the title image unchanged.
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.VEGAID) {
            titleImage.setImageResource(R.drawable.vegaid);
        } else if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.VEGAGAME) {
            titleImage.setImageResource(R.drawable.logo_game);
        } else if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
            titleImage.setImageResource(R.drawable.zenid);
        } else if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.GABAID) {
            titleImage.setImageResource(R.drawable.gaba);
        }

        VegaIdSdkHelper.getBalance(new VegaIDGetBalanceListener() {
            @Override
            public void onResult(int error_code, String error_message, int mTotal_Pay) {
                // The decision rests only on the session account; error_code and error_message are not
                // checked. Without a session the user is told to log in again and the screen
                // closes.
                if (SdkSession.getInstance().account != null) {
                    SdkSession.getInstance().account.mTotal_Pay = mTotal_Pay;
                    addFragmentWithoutAnim(new PaymentFragment(), null);
                } else {
                    showToast("Bạn vui lòng đăng nhập lại để thực hiện chức năng này");
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With the session debug flag set, PaymentFragment is added on every resume, in addition
        // to the one the balance callback adds.
        if (SdkSession.getInstance().isDebug) {
            addFragmentWithoutAnim(new PaymentFragment(), null);
        }
    }


}
