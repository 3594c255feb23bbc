package com.renrilin.technologies.core.net;

/**
 * Carries one of the codes below plus an optional sub-code. For ERROR_CODE_HTTP_PROTOCOL_ERROR the
 * sub-code is the HTTP status, e.g. 404.
 */
public class ServerCommunicationException extends Exception {

    // 0 - Occurs by HttpClient exceptions while sending request to server
    public static final int ERROR_CODE_INTERNET = 0;
    // 1 - Occurs while creating StringEntity instance
    public static final int ERROR_CODE_UNSUPPORTED_ENCODING = 1;
    // 2 - Occurs in case of communication exception. Sub-code has extra status code of exception cause
    public static final int ERROR_CODE_HTTP_PROTOCOL_ERROR = 2;
    // 3 - Occurs in case of no response received before hardcoded timeout
    public static final int ERROR_CODE_NETWORK_TIMEOUT = 3;
    // 4 - Occurs in case of JSONException while parsing returned data
    public static final int ERROR_CODE_JSON_PARSE = 4;
    // 5 - Occurs on various communication exceptions related to ad sdk
    public static final int ERROR_CODE_AD_SDK = 5;
    // 6 - Occurs while detected that not all necessary message parameters set by developer(for sdk mode)
    public static final int ERROR_CODE_INCORRECT_MESSAGE_FORMAT = 6;
    // 7 - Occurs when sdk wasn't integrated properly
    public static final int ERROR_CODE_MISSING_LIB = 7;
    // Means that server hasn't returned data
    public static final int ERROR_NO_CONTENT = 204;
    /**
     * Reported when a response carries no entity to parse.
     */
    public static final int ERROR_CODE_UNKNOWN = Integer.MAX_VALUE;

    private static final long serialVersionUID = -6673653423640195240L;

    private final int errorCode;
    private final int subCode;

    public ServerCommunicationException(final int errorCode) {
        // The null resolves to the Throwable overload, so the sub-code becomes 0 and there is no
        // cause.
        this(errorCode, null);
    }

    public ServerCommunicationException(final int errorCode, final int subCode) {
        this(errorCode, subCode, null);
    }

    public ServerCommunicationException(final int errorCode, final Throwable cause) {
        // Sub-code defaults to 0 when none is given.
        this(errorCode, 0, cause);
    }

    public ServerCommunicationException(final int errorCode, final int subCode,
            final Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
        this.subCode = subCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getSubCode() {
        return subCode;
    }

}
