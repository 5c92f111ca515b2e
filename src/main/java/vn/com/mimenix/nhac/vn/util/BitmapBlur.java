/*
 * Produces a blurred copy of a bitmap with the RenderScript blur intrinsic and returns null if any
 * step throws.
 */
package vn.com.mimenix.nhac.vn.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BitmapBlur {
	public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
		Bitmap blurredBitmap = null;
		RenderScript rs = null;
		try {
			// The blur result is written into this mutable copy, so the source bitmap is left
			// unchanged.
			blurredBitmap = bitmap.copy(bitmap.getConfig(), true);
			rs = RenderScript.create(context.getApplicationContext());

			Allocation rsInput = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, 1);
			Allocation rsOutput = Allocation.createTyped(rs, rsInput.getType());

			// The U8_4 element expects four 8-bit channels per pixel, as in ARGB_8888 bitmaps.
			ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
			blurScript.setRadius(radius);
			blurScript.setInput(rsInput);
			blurScript.forEach(rsOutput);
			rsOutput.copyTo(blurredBitmap);
			blurScript.destroy();
			rsInput.destroy();
			rsOutput.destroy();
		} catch (OutOfMemoryError e) {
			blurredBitmap = null;
		} catch (Throwable e) {
			// A radius outside the intrinsic's range (above 0, up to 25) also ends here, so
			// callers must handle a null result.
			blurredBitmap = null;
		} finally {
			if (rs != null) {
				rs.destroy();
			}
		}
		return blurredBitmap;
	}
}
