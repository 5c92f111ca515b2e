/*
 * Calls access$3500 and then fetches a Bitmap through access$3600 on a background thread. Back on
 * the main thread, it hands the bitmap to AdController.renderer and sets AdRenderer.bitmapReady.
 */
package com.lordatra.smi.loader;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import com.lordatra.smi.AdRenderer;

final class BitmapLoadTask extends AsyncTask {
  final ManagerInitTask parent;

  BitmapLoadTask(ManagerInitTask parent) {
    super();
    this.parent = parent;
  }

  @Override
  protected final Object doInBackground(Object[] params) {
    AdController.access$3500();
    return AdController.access$3600();
  }

  @Override
  protected final void onPostExecute(Object result) {
    Bitmap bitmap = (Bitmap) result;
    AdController.renderer.setBitmap(bitmap);
    AdRenderer.bitmapReady = true;
    super.onPostExecute(bitmap);
  }
}
