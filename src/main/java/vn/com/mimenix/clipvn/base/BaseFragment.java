package vn.com.mimenix.clipvn.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import vn.com.mimenix.projectbase.network.RequestTag;

/**
 * Base of the SDK screens hosted by a NativeActivityBase: inflates getLayoutId() once into rootView,
 * then calls setupViews(); on resume the host toolbar shows getTitle().
 */
public abstract class BaseFragment extends Fragment implements RequestTag {
    protected NativeActivityBase activity;
    protected View rootView;
    // API method of the request this screen sends last (bookkeeping only)
    protected String apiMethod;

    protected abstract int getLayoutId();

    protected void setupViews() {
    }

    protected String getTitle() {
        return null;
    }

    /**
     * Called by the host when the same screen is opened again with new arguments; true means the
     * screen took them and no new transaction is needed.
     */
    public boolean updateArguments(Bundle args) {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof NativeActivityBase) {
            activity = (NativeActivityBase) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            setupViews();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        String title = getTitle();
        if (activity != null && title != null) {
            activity.setToolbarTitle(title);
        }
    }
}
