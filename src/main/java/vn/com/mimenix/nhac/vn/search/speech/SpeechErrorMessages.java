/*
 * Turns a speech recognition error code into a readable message for the voice search callback.
 */
package vn.com.mimenix.nhac.vn.search.speech;

public class SpeechErrorMessages {

    public static String getErrorMessage(int i) {
        String errorMessage;
        // Codes 1 to 9 follow the order of the error constants of Android's SpeechRecognizer; for
        // example, 7 gives "No match".
        switch (i) {
            case 1: // network timeout
                errorMessage = "Network timeout";
                break;
            case 2: // network error
                errorMessage = "Network error";
                break;
            case 3: // audio recording error
                errorMessage = "Audio recording error";
                break;
            case 4: // server error
                errorMessage = "error from server";
                break;
            case 5: // client error
                errorMessage = "Client side error";
                break;
            case 6: // speech timeout
                errorMessage = "No speech input";
                break;
            case 7: // no match
                errorMessage = "No match";
                break;
            case 8: //recognizer busy
                errorMessage = "RecognitionService busy";
                break;
            case 9: // insufficient permissions
                errorMessage = "Insufficient permissions";
                break;
            // Any other code, including 0 or a negative value, falls back to a generic retry
            // message.
            default:
                errorMessage = "Didn't understand, please try again.";
                break;
        }
        return errorMessage;
    }
}
