package net.welbedex.sdk.data.api.response;

/**
 * Carries the new account's credentials and token, as a login reply does.
 */
public class RegisterResponse extends LoginResponse {
}
