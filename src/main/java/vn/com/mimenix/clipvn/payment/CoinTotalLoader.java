/*
 * Asks the server for its time, then sends a BalanceRequest stamped with it and passes the total
 * from the reply to the caller. Failed responses and network errors report 0. A reply whose data
 * lacks an integer total only prints the exception and never calls the callback.
 */
package vn.com.mimenix.clipvn.payment;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.model.ListItem;

/**
 * Fetches the current total and forwards it to a {@link TotalCallback}.
 */
public class CoinTotalLoader {

  public interface TotalCallback {
    void onTotal(int total);
  }

  public static void fetchTotal(final NativeActivityBase activity, final TotalCallback callback) {
    AppUrlHelper.provideTime(activity, new OnTimeListener() {
      @Override
      public void onResult(String serverTime) {
        // The request is built only after the server time arrives, so its request time comes from
        // the server rather than the device clock.
        BalanceRequest request = new BalanceRequest(activity, null);
        request.setRequestTime(serverTime);
        request.setResponseHandler(new ObjectLoadListener() {
          @Override
          public void onObjectResult(boolean success, ListItem item, ApiResponse response) {
            activity.dismissProgress();
            if (success) {
              try {
                int total = (new JSONObject(response.data)).getInt("total");
                callback.onTotal(total);
              } catch (JSONException e) {
                e.printStackTrace();
              }
            } else {
              // A failed response and onError both map to 0, so callers cannot tell an empty
              // balance from an error.
              callback.onTotal(0);
            }
          }

          @Override
          public void onError(String errorMessage) {
            activity.dismissProgress();
            callback.onTotal(0);
          }

          @Override
          public void onComplete() {

          }
        });
        request.submit();
      }
    });
  }
}
