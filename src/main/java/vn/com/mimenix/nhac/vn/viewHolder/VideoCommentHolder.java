/*
 * Shows a comment bar for one Video: the server-side comment total, the signed-in user's avatar, a
 * send button, and a tap target that opens the full comment screen. bind stores the video in a
 * field that loadTotalComment and sendComment read to build their requests, both with type
 * "video". A successful post clears the input and reloads the total. Unlike the topic version,
 * sendComment's own callback closes the loading dialog, and the total request never touches it.
 * The input's Done key only validates the text and hides the keyboard; posting happens solely
 * through the send button.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.customview.CircleImageView;
import vn.com.mimenix.nhac.vn.comment.CommentFragment;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Video;
import vn.com.mimenix.nhac.vn.model.comment.CommentResponse;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.api.BaseResponse;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class VideoCommentHolder extends BaseViewHolder<Video> {

    public static final String TAG = VideoCommentHolder.class.getName();
    private CircleImageView avatarImage;
    private EditText commentInput;
    private ImageView sendButton;
    private TextView commentCountText;
    /**
     * Assigned at the start of bind, before loadTotalComment runs, because both network methods
     * read its id.
     */
    private Video video;
    private RelativeLayout commentLayout;

    public VideoCommentHolder(View itemView) {
        super(itemView);
        avatarImage = (CircleImageView) itemView.findViewById(R.id.iv_account);
        commentInput = (EditText) itemView.findViewById(R.id.edt_playlist);
        sendButton = (ImageView) itemView.findViewById(R.id.iv_send_coment);
        commentCountText = (TextView) itemView.findViewById(R.id.tv_coment);
        commentLayout = (RelativeLayout) itemView.findViewById(R.id.layout_coment);
        // Under a StaggeredGridLayoutManager, the bar spans every column; other layout managers
        // are left unchanged.
        if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams()).setFullSpan(true);
        }
    }

    @Override
    public void bind(final Video data) {
        this.video = data;

        // bình luận
        loadTotalComment();

        // Opening the comment screen first hides the soft keyboard using the tapped view's window
        // token, then passes the bound video (the final parameter, not the field) under the shared
        // "key all data" key.
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) ((MainActivity) getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                Bundle bundle = new Bundle();
                bundle.putSerializable("key all data", data);
                ((MainActivity) getContext()).openFragment(new CommentFragment(), bundle, true);
            }
        });

        // The default avatar is both the loading placeholder for signed-in users and the fixed
        // image for signed-out users.
        if (NhacApplication.isLoggedIn()) {
            ImageLoader.load(getContext(), NhacApplication.getAccount().getThumb(), R.drawable.iv_avatar_default, avatarImage);
        } else {
            avatarImage.setImageResource(R.drawable.iv_avatar_default);
        }
        //sự kiện click gửi bình luận
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Signed-out users are sent to login; for signed-in users, zero-length text gets a
                // toast, while any other text, including spaces only, is posted.
                if (NhacApplication.isLoggedIn()) {// đã đăng nhập
                    String comment = commentInput.getText().toString();
                    if (TextUtils.isEmpty(comment)) {
                        ((MainActivity) getContext()).showToast(getContext().getResources().getString(R.string.comment_null));
                    } else {
                        sendComment(comment);
                    }
                } else {
                    ((MainActivity) getContext()).login(null);
                }
            }
        });

        // hỗ trợ cho nút lên thành dấu check khi nhập xong text
        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                                   @Override
                                                   public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                                       // Only the Done action is handled: empty text gets a
                                                       // toast, and otherwise the input loses focus and the
                                                       // keyboard is hidden, without sending anything.
                                                       if (actionId == EditorInfo.IME_ACTION_DONE) {
                                                           if (TextUtils.isEmpty(commentInput.getText().toString())) {
                                                               ((MainActivity) getContext()).showToast("Bạn chưa nhập từ khoá!");
                                                           } else {
                                                               commentInput.clearFocus();
                                                               InputMethodManager imm = (InputMethodManager) ((MainActivity) getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
                                                               imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                                           }
                                                       }

                                                       // Returning false leaves the action unconsumed, so
                                                       // the editor's default Done handling still runs
                                                       // after this.
                                                       return false;
                                                   }

                                               }
        );
    }

    /**
     * method cho phép người dùng bình luận
     *
     * @param comment nội dung muốn bình luận
     */
    private void sendComment(String comment) { //gửi comment mới
        // String concatenation turns the id into text whatever its declared type.
        String id = video.id + "";
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "video");
        params.put("id", id);
        params.put("message", comment);

        ApiService apiKaraokeService = RetrofitClient.createService(ApiService.class);
        // The call is created before the dialog is shown but is only enqueued afterwards, so the
        // dialog is up before any callback can run.
        Call<BaseResponse> call = apiKaraokeService.postComment("comment/add", params);
        ((MainActivity) getContext()).showLoading(getContext().getString(R.string.loading_please), true, new DialogInterface.OnCancelListener() {

            // Cancelling the dialog does nothing extra; the request continues, and its callback
            // still calls hideLoading.
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        call.enqueue(new Callback<BaseResponse>() {

            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                Log.d(TAG, "sendComment=>onResponse=>response.code" + response.code());
                // Returning early skips every hideLoading call, so the dialog stays open.
                if (getContext() == null) {
                    return;
                }
                BaseResponse albumCommentResponse = response.body();
                Log.d(TAG, "sendComment=>onResponse=>" + albumCommentResponse);
                // For a non-2xx reply, the body is null and is not read; control falls through to
                // the hideLoading that follows the if-block.
                if (response.isSuccessful()) {
                    Log.d(TAG, "sendComment=>response.isSuccessful()=>" + response.isSuccessful());
                    boolean reservedResult = albumCommentResponse.getErrorCode() == ApiConstants.SUCCESS_CODE;
                    String msg = albumCommentResponse.getErrorMsg();

                    // On success, the dialog is hidden here and again by the unconditional
                    // hideLoading after the if-block, so hideLoading runs twice; on a server error
                    // code, only that later call closes it.
                    if (reservedResult) {
                        ((MainActivity) getContext()).hideLoading();
                        ((MainActivity) getContext()).showToast(getContext().getResources().getString(R.string.comment_success));
                        commentInput.setText("");
                        loadTotalComment();
                    } else {
                        ((MainActivity) getContext()).showToast(msg);
                    }
                }
                ((MainActivity) getContext()).hideLoading();
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // No null check here: the context is cast and used directly.
                Log.d(TAG, "sendComment=>onFailure=>" + t.getMessage());
                ((MainActivity) getContext()).hideLoading();
                ((MainActivity) getContext()).showToast(getContext().getString(R.string.connect_server_error));
            }
        });
    }

    /**
     * method load tổng số lượng bình luận của video
     */
    private void loadTotalComment() {//lấy tổng comment

        String id = video.id + "";

        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "video");
        // The id and type "video" go to the "comment/total" endpoint.
        params.put("id", id);

        ApiService apiKaraokeService = RetrofitClient.createService(ApiService.class);
        Call<CommentResponse> call = apiKaraokeService.postCommentRequest("comment/total", params);

        call.enqueue(new Callback<CommentResponse>() {

            @Override
            public void onResponse(Call<CommentResponse> call, Response<CommentResponse> response) {
                Log.d(TAG, "getTotalComment=>onResponse=>response.code" + response.code());
                // A null context skips all UI work; this callback never shows or hides the loading
                // dialog.
                if (getContext() != null) {
                    CommentResponse commentResponse = response.body();
                    Log.d(TAG, "getTotalComment=>onResponse=>" + commentResponse);
                    if (response.isSuccessful()) {
                        Log.d(TAG, "getTotalComment=>response.isSuccessful()=>" + response.isSuccessful());
                        boolean reservedResult = commentResponse.getErrorCode() == ApiConstants.SUCCESS_CODE;
                        String msg = commentResponse.getErrorMsg();

                        // The label is the R.string.comment text followed by the count, so a total
                        // of 3 shows that text plus " (3)".
                        if (reservedResult) {
                            int totalNumber = commentResponse.getTotal();
                            String temp = getContext().getString(R.string.comment);
                            String numberOfComment = temp + " (" + totalNumber + ")";
                            commentCountText.setText(numberOfComment);
                        } else {
                            ((MainActivity) getContext()).showToast(msg);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<CommentResponse> call, Throwable t) {
                // Failure only shows a connection-error toast, without a null check on the
                // context.
                Log.d(TAG, "getTotalComment=>onFailure=>" + t.getMessage());
                ((MainActivity) getContext()).showToast(getContext().getString(R.string.connect_server_error));
            }
        });
    }
}
