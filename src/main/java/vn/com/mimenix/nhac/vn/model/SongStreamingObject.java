/*
 * Holds a stream's id and the URL that Gson reads from "streaming_url". It can travel as a Parcel
 * or as a Serializable, and it is nested inside SongProfile.
 */
package vn.com.mimenix.nhac.vn.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SongStreamingObject implements Parcelable,Serializable {
    public String id;
    @SerializedName("streaming_url")
    public String streamingUrl;

    public static final Creator<SongStreamingObject> CREATOR = new Creator<SongStreamingObject>() {
        @Override
        public SongStreamingObject createFromParcel(Parcel aParcel) {
            return new SongStreamingObject(aParcel);
        }

        @Override
        public SongStreamingObject[] newArray(int aSize) {
            return new SongStreamingObject[aSize];
        }
    };

    /**
     * Reads id and then streamingUrl, the same order writeToParcel uses; swapping either side
     * would put the URL into id.
     */
    protected SongStreamingObject(Parcel aParcel) {
        this.id = aParcel.readString();
        this.streamingUrl = aParcel.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel aParcel, int aI) {
        aParcel.writeString(this.id);
        aParcel.writeString(this.streamingUrl);
    }
}
