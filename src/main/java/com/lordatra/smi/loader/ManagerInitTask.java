/*
 * Builds the shared AdRenderer from a Context. If AdController.rendererParams is still null, it
 * fills it once from access$3300. It then applies the params and the access$3400 extras to the
 * renderer and starts a BitmapLoadTask.
 */
package com.lordatra.smi.loader;

import android.content.Context;
import com.lordatra.smi.AdRenderer;

final class ManagerInitTask implements Runnable {
  final Context context;

  ManagerInitTask(Context context) {
    this.context = context;
  }

  @Override
  public final void run() {
    AdController.renderer = new AdRenderer(this.context);
    if (AdController.renderer != null) {
      if (AdController.rendererParams == null) {
        AdController.rendererParams = AdController.access$3300();
      }
      // rendererParams needs at least nine entries, or this line throws
      // ArrayIndexOutOfBoundsException.
      AdController.renderer.applyParams(AdController.rendererParams[0], AdController.rendererParams[1], AdController.rendererParams[2], AdController.rendererParams[3], AdController.rendererParams[4], AdController.rendererParams[5], AdController.rendererParams[6], AdController.rendererParams[7], AdController.rendererParams[8]);
      AdController.renderer.applyExtras(AdController.access$3400());
      new BitmapLoadTask(this).execute(new String[]{""});
    }
  }
}
