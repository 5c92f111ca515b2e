package vn.com.mimenix.projectbase.network;

/**
 * Keys and codes of the API envelope.
 */
public class ApiConstants {
    /** Key of the payload in a response. */
    public static final String DATA_KEY = "data";
    /** Code of a successful response. */
    public static final int SUCCESS_CODE = 0;
    /** Code of a failed response. */
    public static final int ERROR_CODE_FAILURE = -1;
}
