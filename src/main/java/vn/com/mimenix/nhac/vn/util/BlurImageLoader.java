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
			com.a.a.b.c_2  options =buildDisplayOptions(defaultResId, context, sampleSize);
			com.a.a.b.d_2.a().a("blur:"+uri, imageView, options);
		}
	}
	
	public static com.a.a.b.c_2 buildDisplayOptions(int defaultResId, final Context context, int sampleSize){
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inSampleSize = sampleSize;
		com.a.a.b.c_2  options = new com.a.a.b.c_2.a_2().
				a(new com.a.a.b.c.a_2() {
					@Override
					public void a(Bitmap loaded, com.a.a.b.e.a_2 target,
							com.a.a.b.a.f_2 loadedFrom) {
						Bitmap bitmap = BitmapBlur.blur(context, loaded, 10);
						if(bitmap != null){
							target.a(bitmap);
						}
					}
				}).
				b(defaultResId).
				c(defaultResId).
				a(bmOptions).
				a(defaultResId).
				d(true).
				a(Bitmap.Config.ARGB_8888).a().b();
		return options;
	}
}
