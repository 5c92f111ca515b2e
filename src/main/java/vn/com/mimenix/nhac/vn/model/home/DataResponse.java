package vn.com.mimenix.nhac.vn.model.home;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import vn.com.mimenix.projectbase.network.api.BaseResponse;

/**
 * Answer of "home/groupInfoFake": the home sections under "data".
 */
public class DataResponse extends BaseResponse {

    @SerializedName("data")
    private ArrayList<DataObject> data;

    public ArrayList<DataObject> getData() {
        return data;
    }
}
