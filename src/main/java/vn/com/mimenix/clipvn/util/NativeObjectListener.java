/*
 * Serializable single-method callback that receives a NativeObject result.
 */
package vn.com.mimenix.clipvn.util;

import java.io.Serializable;

import vn.com.mimenix.clipvn.object.NativeObject;

public interface NativeObjectListener extends Serializable {
	public void onResult(NativeObject object);
}
