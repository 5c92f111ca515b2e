/*
 * Base view holder for recharge list rows. Subclasses supply bind(item), may override isFullSpan
 * to span a staggered grid's full width, and may override onAttached/onDetached. The attached flag
 * keeps those two hooks strictly alternating, so each fires only on a real change of window state.
 */
package vn.com.mimenix.clipvn.payment2;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import java.lang.ref.WeakReference;

import vn.com.mimenix.clipvn.object.VegaObjectBase;

public abstract class BaseRechargeHolder<T extends VegaObjectBase> extends RecyclerView.ViewHolder{
    private boolean attached = false;
    private WeakReference<RecyclerView.Adapter> adapterRef;
    public BaseRechargeHolder(View itemView) {
        super(itemView);
        // isFullSpan is called from this constructor, so an override runs before the subclass's
        // own fields are set and must not rely on them. The flag is applied only when the view
        // already carries staggered-grid layout params.
        if (isFullSpan() && itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams())
                    .setFullSpan(true);
        }

        // The attach-state listener API exists from API 12; below that, onAttached and onDetached
        // are never called.
        if (Build.VERSION.SDK_INT >= 12) {
            // Track attach/detach so subclasses are notified only on state changes
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (!attached) {
                        attached = true;
                        onAttached();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (attached) {
                        attached = false;
                        onDetached();
                    }
                }
            });
        }
    }

    public abstract void bind(T item);

    public void onAttached() {
    }

    public void onDetached() {
    }

    protected boolean isFullSpan() {
        return false;
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        adapterRef = new WeakReference<RecyclerView.Adapter>(adapter);
    }

    public Context getItemContext() {
        return itemView.getContext();
    }
}
