/*
 * Wraps the Cast mini controller so failures during its creation do not crash the host. An
 * exception from the parent's onCreateView is printed and replaced by an inflated fallback layout.
 * An exception from onInflate is printed and dropped.
 */
package vn.com.mimenix.nhac.vn.chromcast;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.cast.framework.media.widget.MiniControllerFragment;

import vn.com.mimenix.nhac.vn.R;

public class MiniControllerFragmentx extends MiniControllerFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        try {
            view = super.onCreateView(inflater, container, savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
            // Inflated without attaching to the container, as onCreateView must return a view that
            // is not yet attached.
            view = inflater.inflate(R.layout.nhac_fragment_base, container, false);
        }
        return view;
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        try{
            super.onInflate(context, attrs, savedInstanceState);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
