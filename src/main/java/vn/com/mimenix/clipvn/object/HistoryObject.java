/*
 * One recharge history entry that Gson reads from the keys ServiceName, ServiceID, Amount,
 * CreatedTime, Description and ReferenceID, keeping every value as a string. Constructors can
 * attach an OnLoadFinishedRecyclerViewListener, an OnScrollTabListener, both or neither. viewType
 * picks the header or the description row, and these rows reuse the same two layouts as
 * DevicesObject.
 */
package vn.com.mimenix.clipvn.object;

import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.payment2.HistoryDescriptionHolder;
import vn.com.mimenix.clipvn.payment2.HistoryHeaderHolder;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class HistoryObject extends RecyclerItem implements Serializable {

    @SerializedName("ServiceName")
    public String mService;
    @SerializedName("ServiceID")
    public String mId;
    /**
     * Amount is kept as a string in mVxu, so any arithmetic on it needs an explicit parse first.
     */
    @SerializedName("Amount")
    public String mVxu;
    @SerializedName("CreatedTime")
    public String date;

    @SerializedName("Description")
    public String mDescription;
    @SerializedName("ReferenceID")
    public String mReferenceID;

    @SerializedName("")
    public String mType;

    /**
     * Both listeners are set only by the constructors and stay null on any object built without
     * them.
     */
    public OnLoadFinishedRecyclerViewListener mOnFinish;
    public OnScrollTabListener mOnChangeOrientation;
    /**
     * Gson can use this no-arg constructor, so parsed entries carry no listeners.
     */
    public HistoryObject() {
    }

    public HistoryObject(OnLoadFinishedRecyclerViewListener _OnFinish) {
        this.mOnFinish = _OnFinish;
    }

    public HistoryObject(OnScrollTabListener _HandleOnChangeOrientation) {
        this.mOnChangeOrientation = _HandleOnChangeOrientation;
    }
    public HistoryObject(OnScrollTabListener _HandleOnChangeOrientation, OnLoadFinishedRecyclerViewListener _OnFinish) {
        this.mOnChangeOrientation = _HandleOnChangeOrientation;
        this.mOnFinish = _OnFinish;
    }

    /**
     * R.string.type_header_recharge_history gives HistoryHeaderHolder; any other viewType gives
     * HistoryDescriptionHolder.
     */
    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        switch (viewType)
        {
            case R.string.type_header_recharge_history:
                return new HistoryHeaderHolder(parent);
            default:
                return new HistoryDescriptionHolder(parent);
        }
    }

    /**
     * Uses the same split as the holder switch, so the header holder gets native_header_recharge
     * and every other row gets native_content_recharge.
     */
    @Override
    public int getItemLayoutId(int viewType) {
        switch (viewType)
        {
            case R.string.type_header_recharge_history:
                return R.layout.native_header_recharge;
            default:
                return R.layout.native_content_recharge;
        }
    }
}
