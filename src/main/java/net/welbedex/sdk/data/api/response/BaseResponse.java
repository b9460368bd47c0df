/*
 * Every reply is {code, message, data}; 200 is success, any other code comes with a message to
 * show. Replies without fields of their own parse into this class.
 */
package net.welbedex.sdk.data.api.response;

public class BaseResponse {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
