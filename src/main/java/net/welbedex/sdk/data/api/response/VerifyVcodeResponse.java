/*
 * Reply to checking a verification code, with only the code and message.
 */
package net.welbedex.sdk.data.api.response;

public class VerifyVcodeResponse extends BaseResponse {
}
