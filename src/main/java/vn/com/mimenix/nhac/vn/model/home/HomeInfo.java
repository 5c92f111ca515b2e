package vn.com.mimenix.nhac.vn.model.home;

import java.util.ArrayList;

/**
 * One home section after its items were converted to their own models (see DataObject for the types).
 */
public class HomeInfo {

    private int type;
    private String title;
    private ArrayList<?> mData;

    public HomeInfo(int type, String title, ArrayList<?> mData) {
        this.type = type;
        this.title = title;
        this.mData = mData;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<?> getmData() {
        return mData;
    }
}
