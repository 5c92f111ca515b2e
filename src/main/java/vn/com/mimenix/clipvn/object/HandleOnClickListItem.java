package vn.com.mimenix.clipvn.object;

public interface HandleOnClickListItem {
    void OnClick(int position);
}
