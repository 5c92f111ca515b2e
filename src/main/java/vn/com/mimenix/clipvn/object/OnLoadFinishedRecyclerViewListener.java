package vn.com.mimenix.clipvn.object;

public interface OnLoadFinishedRecyclerViewListener {
    void onFinish(int position);
}
