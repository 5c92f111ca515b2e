/*
 * Shows a comment bar for one Topic inside a list. It fetches the comment total from the server,
 * shows the signed-in user's avatar, posts new comments and opens the full comment screen. bind
 * stores the topic in a field that loadTotalComment, sendComment and the layout click all read, so
 * bind must run before any of them. Both requests are queued with Retrofit, and their callbacks
 * run later against the host MainActivity. After a successful post, the input is cleared and
 * loadTotalComment runs again, and that refresh's response is what hides the loading dialog
 * sendComment opened.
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
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.customview.CircleImageView;
import vn.com.mimenix.nhac.vn.comment.CommentFragment;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Topic;
import vn.com.mimenix.nhac.vn.model.comment.CommentResponse;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.api.BaseResponse;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class TopicCommentHolder extends BaseViewHolder<Topic> {
    /**
     * Log tag for every Log.d call in this holder; its value is AlbumCommentViewHolder's class
     * name, so these log lines appear under that name.
     */
    public static final String TAG = AlbumCommentViewHolder.class.getName();
    private CircleImageView avatarImage;
    private EditText commentInput;
    private ImageView sendButton;
    /**
     * Set by bind and read later by the click listeners and both network methods, so each request
     * uses whichever topic was bound most recently.
     */
    private Topic topic;
    private TextView commentCountText;
    private RelativeLayout commentLayout;

    public TopicCommentHolder(View itemView) {
        super(itemView);
        commentCountText = (TextView) itemView.findViewById(R.id.tv_coment);
        avatarImage = (CircleImageView) itemView.findViewById(R.id.iv_account);
        sendButton = (ImageView) itemView.findViewById(R.id.iv_send_coment);
        commentInput = (EditText) itemView.findViewById(R.id.edt_playlist);
        commentLayout = (RelativeLayout) itemView.findViewById(R.id.layout_coment);

        // Under a StaggeredGridLayoutManager, the comment bar spans every column; with any other
        // layout manager, or with no params yet (instanceof is false for null), nothing changes.
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
            params.setFullSpan(true);
        }
    }

    @Override
    public void bind(Topic data) {
        topic = data;

        // bình luận
        commentInput.requestFocus();
        // The count is requested again on every bind, so a recycled or rebound holder always shows
        // a fresh total for the new topic.
        loadTotalComment(); // load tổng số bình luận

        // user login mới show avatar... còn không log in thì show icon mặc định
        if (NhacApplication.isLoggedIn()) {// đã đăng nhập
            ImageLoader.load(getContext(), NhacApplication.getAccount().getThumb(), R.drawable.iv_avatar_default, avatarImage);
        } else {
            avatarImage.setImageResource(R.drawable.iv_avatar_default);
        }

        //sự kiện click gửi bình luận
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (NhacApplication.isLoggedIn()) {// đã đăng nhập
                    String comment = commentInput.getText().toString();
                    // TextUtils.isEmpty only rejects zero-length text, so text made only of spaces
                    // is still sent.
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

        //sự kiện click vào layout bình luận
        commentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The topic is passed as a Serializable under this exact key, so the fragment
                // receiving it must read the same string.
                bundle.putSerializable("key all data", topic);
                ((MainActivity) getContext()).openFragment(new CommentFragment(), bundle, true);
            }

        });
    }

    /**
     * method này dùng để gọi api lấy tổng số bình luận của album
     */
    private void loadTotalComment() {
        String id = topic.id;
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        // The request carries the topic id with type "album" and goes to the "comment/total"
        // endpoint.
        params.put("type", "album");
        ApiService apiKaraokeService = RetrofitClient.createService(ApiService.class);
        Call<CommentResponse> call = apiKaraokeService.postCommentRequest("comment/total", params);
        call.enqueue(new Callback<CommentResponse>() {

            @Override
            public void onResponse(Call<CommentResponse> call, Response<CommentResponse> response) {
                Log.d(TAG, "getTotalComment=>onResponse=>response.code" + response.code());
                // When getContext() returns null, no UI work is done at all, including
                // hideLoading.
                if (getContext() != null) {
                    CommentResponse commentResponse = response.body();
                    Log.d(TAG, "getTotalComment=>onResponse=>" + commentResponse);
                    // On a non-2xx reply the body is skipped, since Retrofit's body() is null
                    // then, but the loading dialog is still hidden below.
                    if (response.isSuccessful()) {
                        Log.d(TAG, "getTotalComment=>response.isSuccessful()=>" + response.isSuccessful());
                        // The server reports its own status in errorCode; only SUCCESS_CODE
                        // updates the label, and any other code shows the server's errorMsg as a
                        // toast.
                        boolean reservedResult = commentResponse.getErrorCode() == ApiConstants.SUCCESS_CODE;
                        String msg = commentResponse.getErrorMsg();

                        if (reservedResult) {
                            // For a total of 12, the label becomes the fixed prefix followed by "
                            // (12)".
                            String totalNumber = String.valueOf(commentResponse.getTotal());
                            commentCountText.setText("B\u00ecnh lu\u1eadn (" + totalNumber + ")");
                        } else {
                            ((MainActivity) getContext()).showToast(msg);
                        }
                    }

                    ((MainActivity) getContext()).hideLoading();
                }
            }

            @Override
            public void onFailure(Call<CommentResponse> call, Throwable t) {
                Log.d(TAG, "getTotalComment=>onFailure=>" + t.getMessage());

                // The casts and getContext() calls may throw once the holder has no MainActivity
                // context; the catch prints the stack trace instead of crashing.
                try {
                    ((MainActivity) getContext()).showToast(getContext().getString(R.string.connect_server_error));
                    ((MainActivity) getContext()).hideLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * method cho phép người dùng bình luận
     *
     * @param comment nội dung muốn bình luận
     */
    private void sendComment(String comment) {
        ((MainActivity) getContext()).showLoading(getContext().getString(R.string.loading_please), true, new DialogInterface.OnCancelListener() {

            // Cancelling the dialog only hides it; the request keeps running and its callback
            // still executes.
            @Override
            public void onCancel(DialogInterface dialog) {
                ((MainActivity) getContext()).hideLoading();

            }
        });

        String id = topic.id;
        // khởi tạo params
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "album");
        params.put("id", id);
        // The post body has the same type and id as the total request, plus the message text.
        params.put("message", comment);
        // gọi yêu cầu bình luận
        ApiService apiKaraokeService = RetrofitClient.createService(ApiService.class);
        Call<BaseResponse> call = apiKaraokeService.postComment("comment/add", params);
        call.enqueue(new Callback<BaseResponse>() {

            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                Log.d(TAG, "sendComment=>onResponse=>response.code" + response.code());
                // Returning early leaves the loading dialog open.
                if (getContext() == null) {
                    return;
                }
                BaseResponse albumCommentResponse = response.body();
                Log.d(TAG, "sendComment=>onResponse=>" + albumCommentResponse);
                if (response.isSuccessful()) {
                    Log.d(TAG, "sendComment=>response.isSuccessful()=>" + response.isSuccessful());
                    boolean reservedResult = albumCommentResponse.getErrorCode() == ApiConstants.SUCCESS_CODE;
                    String msg = albumCommentResponse.getErrorMsg();

                    // On success the dialog is deliberately not hidden here; it stays up until the
                    // reloaded total arrives.
                    if (reservedResult) {
                        ((MainActivity) getContext()).showToast(getContext().getResources().getString(R.string.comment_success));
                        commentInput.setText("");
                        loadTotalComment();// load lại tổng bình luận
                    } else {
                        ((MainActivity) getContext()).hideLoading();
                        ((MainActivity) getContext()).showToast(msg);
                    }
                } else {
                    ((MainActivity) getContext()).hideLoading();
                }

            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // Unlike loadTotalComment's failure path, this one has no try/catch, so a null or
                // non-MainActivity context throws here.
                Log.d(TAG, "sendComment=>onFailure=>" + t.getMessage());
                ((MainActivity) getContext()).showToast(getContext().getString(R.string.connect_server_error));
                ((MainActivity) getContext()).hideLoading();
            }
        });
    }
}
