/*
 * Shared int codes for the two list types, the photo and save requests, and result statuses;
 * hasInternet returns RESPONSE_OK or RESPONSE_ERROR_CONNECTION.
 */
package nl.sydabex.coastwatch.util;

public class Constant {

    /**
     * Both list type values, bio first and then trash.
     */
    public static final Integer[] LIST_TYPE = {0, 1};

    public static final int LIST_BIO = 0;
    public static final int LIST_TRASH = 1;

    public static final int REQUEST_PHOTO = 0;
    public static final int REQUEST_SAVE = 1;
    public static final int RESPONSE_OK = 200;
    public static final int RESPONSE_ERROR = 1;
    public static final int RESPONSE_ERROR_CONNECTION = 2;
    public static final int RESPONSE_ERROR_GPS = 3;

}
