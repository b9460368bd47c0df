/*
 * Reply to binding a phone, with only the code and message.
 */
package net.welbedex.sdk.data.api.response;

public class BindPhoneResponse extends BaseResponse {
}
