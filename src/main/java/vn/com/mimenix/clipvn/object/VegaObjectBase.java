/*
 * Base for list row models: subclasses override getItemLayoutId and getViewItemViewHolder, whose
 * defaults here give 0 and null, and each object has a view type that is either set explicitly or
 * derived lazily from its class name. The derived ids live in one static map shared by every
 * subclass, keyed by fully qualified class name, so each class computes its id once.
 */
package vn.com.mimenix.clipvn.object;

import android.view.ViewGroup;

import java.util.HashMap;

import vn.com.mimenix.clipvn.payment2.BaseRechargeHolder;

public class VegaObjectBase {
    public VegaObjectBase() {
    }

    public BaseRechargeHolder<?> getViewItemViewHolder(int mViewType, ViewGroup mViewSource) {
        return null;
    }


    public int getItemLayoutId(int mViewType) {
        return 0;
    }


    /**
     * 0 means not set; getViewType then fills it from getTypeDefault, and setViewType(0) sends it
     * back to that default.
     */
    private int viewType = 0;
    protected static HashMap<String, Integer> typeIdCache = null;

    /**
     * Gets the view type.
     *
     * @return the view type
     */
    public int getViewType() {
        if (viewType == 0) {
            synchronized (getClass()) {
                if (viewType == 0) {
                    viewType = getTypeDefault();
                }
            }
        }
        return viewType;
    }

    public int getTypeDefault() {
        if (typeIdCache == null) {
            synchronized (VegaObjectBase.class) {
                if (typeIdCache == null) {
                    typeIdCache = new HashMap<>();
                }
            }
        }
        if (!typeIdCache.containsKey(getClass().getName())) {
            synchronized (getClass()) {
                if (!typeIdCache.containsKey(getClass().getName())) {
                    // default type id is the sum of the class name's characters
                    int moudleLen = getClass().getName().length();
                    int i = 0;
                    int numberPlus = 0;
                    // Example: a class named x.Y sums 120 + 46 + 89 = 255.
                    while (i < moudleLen) {
                        numberPlus += getClass().getName().charAt(i);
                        i++;
                    }
                    typeIdCache.put(getClass().getName(), numberPlus);
                }
            }
        }

        return typeIdCache.get(getClass().getName());

    }


    /**
     * Sets type view.
     *
     * @param viewType the view type
     */
    public VegaObjectBase setViewType(int viewType) {
        this.viewType = viewType;
        return this;
    }

}
