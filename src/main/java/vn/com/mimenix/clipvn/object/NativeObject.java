/*
 * Plain holder for code, message and data that can also sit in a RecyclerItem list; isSuccess
 * treats code 0 as success.
 */
package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.projectbase.model.RecyclerItem;

public class NativeObject extends RecyclerItem {
    private String message;
    private int code;
    private String data;

    public NativeObject() {}

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * code starts at 0, so an object whose code was never set reports success.
     */
    public boolean isSuccess() {
        return code == 0;
    }
}
