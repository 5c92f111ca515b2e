// stand-in for the embedded SDK's missing core: the result of LordatraSdk.resolveUrl.
package com.lordatra.smi;

public final class SmiResult {
    private final String url;

    SmiResult(String url) {
        this.url = url;
    }

    /** The URL to play or download. */
    public String getUrl() {
        return url;
    }
}
