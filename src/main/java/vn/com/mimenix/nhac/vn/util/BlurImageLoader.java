/*
 * Shows remote images blurred, using Universal Image Loader with a custom displayer that runs
 * BitmapBlur. On older ARM devices it skips loading and shows only the fallback resource.
 */
package vn.com.mimenix.nhac.vn.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import vn.com.mimenix.projectbase.util.ImageDisplayOptions;

public class BlurImageLoader extends ImageDisplayOptions {
	// True on ARM CPUs older than ARMv7
	private static boolean isArmeabiDevice(){
		boolean isArmeabi = false;
        if (Build.CPU_ABI.startsWith("armeabi")) {
        	// For example, "armeabi-v7a" leaves "-v7a", which sorts after "-v7", so the result is
        	// false. Plain "armeabi" leaves an empty string, so the result is true.
        	String cpu_abi = Build.CPU_ABI.replace("armeabi", "");
        	if(TextUtils.isEmpty(cpu_abi) || cpu_abi.compareTo("-v7") < 0){
        		isArmeabi = true;
        	}
        }
        return isArmeabi;
	}
	public static void displayBlurred(final int defaultResId, ImageView imageView, String uri, final Context context, int  sampleSize){
		if(isArmeabiDevice()){
			imageView.setImageResource(defaultResId);
		}else{
			com.nostra13.universalimageloader.core.DisplayImageOptions  options =buildDisplayOptions(defaultResId, context, sampleSize);
			// The loader receives the uri with a "blur:" prefix instead of the plain uri. The same
			// fallback resource covers loading, an empty uri and failure.
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("blur:"+uri, imageView, options);
		}
	}
	
	public static com.nostra13.universalimageloader.core.DisplayImageOptions buildDisplayOptions(int defaultResId, final Context context, int sampleSize){
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// Decoding is downsampled by sampleSize. For example, 4 decodes a quarter of the width and
		// a quarter of the height.
		bmOptions.inSampleSize = sampleSize;
		com.nostra13.universalimageloader.core.DisplayImageOptions  options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().
				displayer(new com.nostra13.universalimageloader.core.display.BitmapDisplayer() {
					@Override
					public void display(Bitmap loaded, com.nostra13.universalimageloader.core.imageaware.ImageAware target,
							com.nostra13.universalimageloader.core.assist.LoadedFrom loadedFrom) {
						// The radius is fixed at 10, which falls inside the range the blur
						// intrinsic accepts.
						Bitmap bitmap = BitmapBlur.blur(context, loaded, 10);
						// When blurring fails, the target keeps what it already showed, such as
						// the loading placeholder.
						if(bitmap != null){
							target.setImageBitmap(bitmap);
						}
					}
				}).
				showImageForEmptyUri(defaultResId).
				showImageOnFail(defaultResId).
				decodingOptions(bmOptions).
				showImageOnLoading(defaultResId).
				cacheOnDisk(true).
				bitmapConfig(Bitmap.Config.ARGB_8888).cacheInMemory().build();
		return options;
	}
}
