/*
 * Renders the comment strip shown for an artist: a label with the artist's comment count, the
 * current account's avatar, a text box and a send button. On each bind it stores the artist and
 * sends an asynchronous "comment/total" request, whose reply rewrites the label as the comment
 * string followed by the count in parentheses. Taps on the strip or the label open a
 * CommentFragment with the artist in a Bundle. Sending needs a logged-in account and a non-empty
 * message; it shows a cancelable loading dialog, posts to "comment/add" and clears the box on
 * success. Every UI call casts the holder's context to MainActivity, so the holder only works
 * inside that activity.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.customview.CircleImageView;
import vn.com.mimenix.nhac.vn.comment.CommentFragment;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Artist;
import vn.com.mimenix.nhac.vn.model.comment.CommentResponse;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.api.BaseResponse;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class ArtistCommentViewHolder extends BaseViewHolder<Artist> {
    public static final String TAG = ArtistCommentViewHolder.class.getName();

    private RelativeLayout layoutComment;
    private TextView tvComment;
    private CircleImageView ivAccount;
    private EditText edtComment;
    private ImageView ivSendComment;

    /**
     * Set by bind and read by loadTotalComment and sendComment for the id sent to the server; it
     * is null until the first bind.
     */
    private Artist artist;

    public ArtistCommentViewHolder(final View itemView) {
        super(itemView);
        layoutComment = itemView.findViewById(R.id.layout_coment);
        tvComment = itemView.findViewById(R.id.tv_coment);
        ivAccount = itemView.findViewById(R.id.iv_account);
        edtComment = itemView.findViewById(R.id.edt_playlist);
        ivSendComment = itemView.findViewById(R.id.iv_send_coment);

        // Span the full width of a staggered grid
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // The params are only of this type when the parent uses a StaggeredGridLayoutManager. If
        // the view has no params yet, getLayoutParams returns null, instanceof is false and the
        // span is left unset.
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
        }
    }

    @Override
    public void bind(final Artist data) {
        // Stored before loadTotalComment runs, because that method reads artist.id from this field
        // rather than from its argument.
        artist = data;
        // Each bind sends a fresh count request, and the label keeps its previous text until the
        // reply arrives.
        loadTotalComment();
        layoutComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // CommentFragment receives the whole Artist under the key "key all data";
                // putSerializable requires Artist to be Serializable.
                bundle.putSerializable("key all data", data);
                ((MainActivity) getContext()).showFragment(new CommentFragment(), bundle);
            }
        });
        // Same handler as the strip, so tapping the count label also opens the comment screen.
        tvComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("key all data", data);
                ((MainActivity) getContext()).showFragment(new CommentFragment(), bundle);
            }
        });
        // The avatar is chosen at bind time: the account thumbnail with iv_avatar_default when
        // logged in, otherwise the avatar_default resource. A later login shows only after the
        // next bind.
        if (NhacApplication.isLoggedIn()) {
            ImageLoader.load(getContext(), NhacApplication.getAccount().getThumb(), R.drawable.iv_avatar_default, ivAccount);
        } else {
            ivAccount.setImageResource(R.drawable.avatar_default);
        }
        ivSendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login is checked at tap time, not at bind time, so a user who logs in afterward
                // can send without a rebind.
                if (NhacApplication.isLoggedIn()) {
                    String message = edtComment.getText().toString();
                    // TextUtils.isEmpty only rejects a zero-length string; a message made only of
                    // spaces passes and is sent.
                    if (TextUtils.isEmpty(message)) {
                        ((MainActivity) getContext()).showToast(getContext().getResources().getString(R.string.comment_null));
                    } else {
                        sendComment(message);
                    }
                } else {
                    ((MainActivity) getContext()).login(null);
                }
            }
        });
    }

    private void loadTotalComment() {
        // Prepare call API
        String id = String.valueOf(artist.id);
        // Sent with the id, so the request names both the kind of item and its id.
        String type = "artist";
        Map<String, String> body = new HashMap<>();
        body.put("id", id);
        body.put("type", type);
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        // The route is passed as a string rather than being fixed in ApiService.
        Call<CommentResponse> call = apiService.postCommentRequest("comment/total", body);
        // enqueue runs the request off the main thread, and Retrofit on Android delivers
        // onResponse and onFailure on the main thread, which is why views are touched directly
        // inside them.
        call.enqueue(new Callback<CommentResponse>() {
            @Override
            public void onResponse(Call<CommentResponse> call, Response<CommentResponse> response) {
                Log.d(TAG, "getTotalComment=>onResponse=>response.code" + response.code());
                // Stops here if the holder has no context by the time the reply arrives; nothing
                // is shown then.
                if (getContext() == null) {
                    return;
                }

                CommentResponse commentResponse = response.body();
                Log.d(TAG, "getTotalComment=>onResponse=>" + commentResponse);
                // Replies outside the 2xx range show nothing, and the label keeps its old text.
                if (response.isSuccessful()) {
                    Log.d(TAG, "getTotalComment=>response.isSuccessful()=>" + response.isSuccessful());
                    // callback success
                    boolean success = commentResponse.getErrorCode() == ApiConstants.SUCCESS_CODE;
                    String errorMsg = commentResponse.getErrorMsg();
                    if (success) {
                        String total = String.valueOf(commentResponse.getTotal());
                        // Example: a total of 12 gives the comment string, a space and "(12)".
                        String token = getContext().getString(R.string.comment) + " (" + total + ")";
                        tvComment.setText(token);
                    } else {
                        ((MainActivity) getContext()).showToast(errorMsg);
                    }
                }
            }

            @Override
            public void onFailure(Call<CommentResponse> call, Throwable t) {
                Log.d(TAG, "getTotalComment=>onFailure=>" + t.getMessage());
                if (getContext() == null) {
                    return;
                }
                ((MainActivity) getContext()).showToast(getContext().getString(R.string.connect_server_error));
                ((MainActivity) getContext()).hideLoading();
            }
        });
    }

    /**
     * Called only from the send button after the login and empty-text checks; the loading dialog
     * it opens first is hidden again in both callbacks.
     */
    private void sendComment(String message) {
        // Add loading
        ((MainActivity) getContext()).showLoading(getContext().getString(R.string.loading_please), true, new DialogInterface.OnCancelListener() {
            // Cancelling the dialog only hides it; the request keeps running, and its reply still
            // shows a toast.
            @Override
            public void onCancel(DialogInterface dialog) {
                ((MainActivity) getContext()).hideLoading();
            }
        });

        // Prepare call API
        String id = String.valueOf(artist.id);
        String type = "artist";
        Map<String, String> body = new HashMap<>();
        body.put("id", id);
        body.put("type", type);
        // Unlike the count request, this body also carries the text the user typed.
        body.put("message", message);
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        Call<BaseResponse> call = apiService.postComment("comment/add", body);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                Log.d(TAG, "sendComment=>onResponse=>response.code" + response.code());
                if (getContext() == null) {
                    return;
                }

                BaseResponse baseResponse = response.body();
                Log.d(TAG, "sendComment=>onResponse=>" + baseResponse);
                if (response.isSuccessful()) {
                    Log.d(TAG, "sendComment=>response.isSuccessful()=>" + response.isSuccessful());
                    // callback success
                    boolean success = baseResponse.getErrorCode() == ApiConstants.SUCCESS_CODE;
                    String errorMsg = baseResponse.getErrorMsg();
                    if (success) {
                        String mess = getContext().getResources().getString(R.string.comment_success);
                        ((MainActivity) getContext()).showToast(mess);
                        // The box is cleared only after the server confirms success, so a failed
                        // send leaves the text for a retry. The count label is not reloaded here;
                        // it changes on the next bind.
                        edtComment.setText("");
                    } else {
                        ((MainActivity) getContext()).showToast(errorMsg);
                    }
                }
                // remove loading
                ((MainActivity) getContext()).hideLoading();
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Log.d(TAG, "sendComment=>onFailure=>" + t.getMessage());
                ((MainActivity) getContext()).showToast(getContext().getString(R.string.connect_server_error));
                // remove loading
                ((MainActivity) getContext()).hideLoading();
            }
        });
    }
}
