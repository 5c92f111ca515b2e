package com.lordatra.smi;

public interface ConfigCallback {
    /**
     * Single-method callback that receives a Settings2 instance.
     */
    void onConfigLoaded(Settings2 t);
}
