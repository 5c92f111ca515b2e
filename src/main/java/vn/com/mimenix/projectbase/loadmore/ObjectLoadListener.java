/*
 * Callbacks for ApiLoader.loadObject: onStart before sending, then onObjectResult or onError; each
 * method has an empty default, so subclasses override only what they need.
 */
package vn.com.mimenix.projectbase.loadmore;

import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.network.api.BaseResponse;

public abstract class ObjectLoadListener {
    public void onStart() {}
    public void onObjectResult(boolean isSuccess, ListItem object, ApiResponse response){}
    public void onItemResult(boolean isSuccess, ListItem object, BaseResponse response){}
    public void onError(String message){}
    public void onComplete() {}
}
