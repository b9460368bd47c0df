package net.welbedex.sdk.data.api.response;

/**
 * Carries the account's new credentials and token, as a login reply does.
 */
public class ResetPasswordResponse extends LoginResponse {
}
