/*
 * Retrofit declaration of the server endpoints. Each method maps to a POST whose path is resolved
 * against the client's base URL, and whose argument is serialized as the request body by the
 * configured converter. ApiCaller wraps each method one to one.
 */
package net.welbedex.sdk.data.api;

import net.welbedex.sdk.data.api.request.BindPhoneRequest;
import net.welbedex.sdk.data.api.request.InitRequest;
import net.welbedex.sdk.data.api.request.LoginRequest;
import net.welbedex.sdk.data.api.request.LogoutRequest;
import net.welbedex.sdk.data.api.request.PayQueryRequest;
import net.welbedex.sdk.data.api.request.PhoneVcodeRequest;
import net.welbedex.sdk.data.api.request.RegisterRequest;
import net.welbedex.sdk.data.api.request.ResetPasswordRequest;
import net.welbedex.sdk.data.api.request.VerifyVcodeRequest;
import net.welbedex.sdk.data.api.response.ApiResponse;
import net.welbedex.sdk.data.api.response.BaseResponse;
import net.welbedex.sdk.data.api.response.BindPhoneResponse;
import net.welbedex.sdk.data.api.response.LoginResponse;
import net.welbedex.sdk.data.api.response.RegisterResponse;
import net.welbedex.sdk.data.api.response.ResetPasswordResponse;
import net.welbedex.sdk.data.api.response.SendCodeResponse;
import net.welbedex.sdk.data.api.response.VerifyVcodeResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiService {

    /**
     * init and logout have no endpoint-specific response fields, so their replies parse into
     * BaseResponse itself.
     */
    @POST("init")
    Call<BaseResponse> init(@Body InitRequest initRequest);

    @POST("phonevcode")
    Call<SendCodeResponse> sendPhoneVcode(@Body PhoneVcodeRequest vcodeRequest);

    @POST("verify-phonevcode")
    Call<VerifyVcodeResponse> verifyPhoneVcode(@Body VerifyVcodeRequest vcodeRequest);

    @POST("login")
    Call<LoginResponse> login(@Body LoginRequest loginRequest);

    @POST("logout")
    Call<BaseResponse> logout(@Body LogoutRequest logoutRequest);

    @POST("register")
    Call<RegisterResponse> register(@Body RegisterRequest registerRequest);

    @POST("reset-password")
    Call<ResetPasswordResponse> resetPassword(@Body ResetPasswordRequest request);

    @POST("bind-phone")
    Call<BindPhoneResponse> bindPhone(@Body BindPhoneRequest request);

    /**
     * The path resolves to a nested segment under the base URL. ApiResponse has to extend
     * BaseResponse, since ApiCaller's ResultListener bound requires it.
     */
    @POST("pay/query")
    Call<ApiResponse> queryPay(@Body PayQueryRequest request);

}
