/*
 * Binds the comment box shown under an album, with the album's comment count, the user's avatar
 * and a field for posting a new comment. bind stores the album; both network calls use its id,
 * with type album. Sending requires a logged-in user and non-empty text. A successful send clears
 * the field and reloads the count, and that reload's response is what hides the loading dialog the
 * send opened. Tapping the count area opens the full comment screen for the album.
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
import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.nhac.vn.model.comment.CommentResponse;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.api.BaseResponse;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class AlbumCommentViewHolder extends BaseViewHolder<Album> {
    public static final String TAG = AlbumCommentViewHolder.class.getName();

    private EditText commentInput;
    private CircleImageView avatarImage;
    private ImageView sendButton;
    private TextView commentCountText;
    private RelativeLayout commentLayout;
    private Album album;

    public AlbumCommentViewHolder(View itemView) {
        super(itemView);
        commentCountText = (TextView) itemView.findViewById(R.id.tv_coment);
        avatarImage = (CircleImageView) itemView.findViewById(R.id.iv_account);
        sendButton = (ImageView) itemView.findViewById(R.id.iv_send_coment);
        commentInput = (EditText) itemView.findViewById(R.id.edt_playlist);
        commentLayout = (RelativeLayout) itemView.findViewById(R.id.layout_coment);

        // In a staggered grid the row spans every column. With other layout params, or none yet,
        // nothing changes.
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams sslp
                    = (StaggeredGridLayoutManager.LayoutParams) lp;
            sslp.setFullSpan(true);
        }
    }

    @Override
    public void bind(Album data) {
        // The album must be stored before loadTotalComment runs, because that method reads its id.
        this.album = data;
        commentInput.requestFocus();
        loadTotalComment();
        // Logged-in users see their account thumbnail, with the default avatar also passed to the
        // loader. Others see the default avatar.
        if (NhacApplication.isLoggedIn()){
            ImageLoader.load(getContext(),
                    NhacApplication.getAccount().getThumb(),
                    R.drawable.iv_avatar_default,
                    avatarImage);
        } else {
            avatarImage.setImageResource(R.drawable.iv_avatar_default);
        }


        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap while logged out opens the login dialog instead of sending.
                if (NhacApplication.isLoggedIn()){
                    String content = commentInput.getText().toString();
                    // Only zero-length text is rejected. The content is sent untrimmed, so a
                    // message made only of spaces passes.
                    if (TextUtils.isEmpty(content)) {
                        ((MainActivity) getContext()).showToast(getContext().getResources().getString(R.string.comment_null));
                    } else {
                        sendComment(content);
                    }
                } else {
                    ((MainActivity) getContext()).showLoginDialog();
                }

            }
        });

        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The album is passed to the comment screen under the key key all data, so the
                // receiving side needs the same key string.
                Bundle bundle = new Bundle();
                bundle.putSerializable("key all data", album);
                ((MainActivity)getContext()).openFragment(new CommentFragment(),bundle, true);
            }
        });
    }

    /**
     * Posts the album id with type album to comment/total and shows the result as Bình luận (N).
     * For example, a total of 7 shows Bình luận (7).
     */
    private void loadTotalComment() {

        String id = String.valueOf(album.id);
        Map<String, String> requestData = new HashMap<>();
        requestData.put("id", id);
        requestData.put("type", "album");


        RetrofitClient.createService(ApiService.class)
                .postCommentRequest("comment/total", requestData)
                .enqueue(new Callback<CommentResponse>() {
                    @Override
                    public void onResponse(Call<CommentResponse> call, Response<CommentResponse> response) {

                        Log.d(TAG, "getTotalComment=>onResponse=>response.code" + response.code());

                        // Without a context, the response is dropped before any view or activity
                        // is touched.
                        if (getContext() == null){
                            return;
                        }

                        CommentResponse dataResponse = response.body();
                        Log.d(TAG, "getTotalComment=>onResponse=>" + dataResponse);

                        // Only an HTTP success updates the label or toasts an error. hideLoading
                        // runs in both cases, and it closes the dialog opened by sendComment when
                        // this load follows a send.
                        if (response.isSuccessful()) {
                            Log.d(TAG, "getTotalComment=>response.isSuccessful()=>" + response.isSuccessful());
                            boolean success = dataResponse.getErrorCode() == ApiConstants.SUCCESS_CODE;
                            String message = dataResponse.getErrorMsg();

                            if (success){
                                String total = String.valueOf(dataResponse.getTotal());
                                commentCountText.setText("Bình luận " + "(" + total + ")");
                            } else {
                                ((MainActivity) getContext()).showToast(message);
                            }
                        }

                        ((MainActivity) getContext()).hideLoading();
                    }

                    @Override
                    public void onFailure(Call<CommentResponse> call, Throwable t) {
                        Log.d(TAG, "getTotalComment=>onFailure=>" + t.getMessage());
                        // The casts and calls are wrapped so that an exception from them is only
                        // printed.
                        try {
                            ((MainActivity) getContext()).showToast(getContext().getString(R.string.connect_server_error));
                            ((MainActivity) getContext()).hideLoading();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Shows a cancelable loading dialog, then posts the type, the album id and the text to
     * comment/add.
     */
    private void sendComment(String content) {

        ((MainActivity) getContext()).showLoading(getContext().getString(R.string.loading_please), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ((MainActivity) getContext()).hideLoading();
            }
        });

        String id = String.valueOf(album.id);
        Map<String, String> requestData = new HashMap<>();
        requestData.put("type", "album");
        requestData.put("id", id);
        requestData.put("message", content);


        RetrofitClient.createService(ApiService.class).postNotificationRead("comment/add", requestData)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {

                        Log.d(TAG, "sendComment=>onResponse=>response.code" + response.code());

                        if (getContext() == null){
                            return;
                        }

                        BaseResponse dataResponse = response.body();
                        Log.d(TAG, "sendComment=>onResponse=>" + dataResponse);

                        if (response.isSuccessful()) {
                            Log.d(TAG, "sendComment=>response.isSuccessful()=>" + response.isSuccessful());
                            boolean success = dataResponse.getErrorCode() == ApiConstants.SUCCESS_CODE;
                            String message = dataResponse.getErrorMsg();
                            // On a success code the dialog stays open, and loadTotalComment hides
                            // it when the new count arrives. Error codes and non-success HTTP
                            // statuses hide it here and show a toast.
                            if (success) {
                                ((MainActivity) getContext()).showToast(getContext().getResources().getString(R.string.comment_success));
                                commentInput.setText("");
                                loadTotalComment();
                            } else {
                                ((MainActivity) getContext()).hideLoading();
                                ((MainActivity) getContext()).showToast(message);
                            }
                        } else {
                            ((MainActivity) getContext()).hideLoading();
                            ((MainActivity) getContext()).showToast(getContext().getString(R.string.connect_server_error));
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        // A transport failure shows the generic connection-error string and hides
                        // the dialog.
                        Log.d(TAG, "sendComment=>onFailure=>" + t.getMessage());
                        ((MainActivity) getContext()).showToast(getContext().getString(R.string.connect_server_error));
                        ((MainActivity) getContext()).hideLoading();
                    }
                });
    }
}
