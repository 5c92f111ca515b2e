/*
 * Receives the outcome of one voice recognition: the recognized text or an error message.
 */
package vn.com.mimenix.nhac.vn.search.speech;

public interface SpeechCallback {
    void onResult2(String text);

    void onError(String text);
}
