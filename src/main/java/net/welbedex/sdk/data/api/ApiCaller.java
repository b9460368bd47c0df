/*
 * Static entry points for each server call. Every method asks the shared Retrofit service for a
 * Call and hands it to enqueueCall, which runs it asynchronously and reports back through a
 * ResultListener. Callers never see Call or Response objects; they get either the parsed body or a
 * fixed failure message. No state is kept between calls apart from the single service instance.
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
import retrofit2.Callback;
import retrofit2.Response;

public final class ApiCaller {

    /**
     * Built once when the class loads and reused by every method. ApiClient decides the base URL,
     * converter and interceptors.
     */
    private static final ApiService apiService = ApiClient.create(ApiService.class);

    /**
     * Each public method returns at once; the result arrives later through the listener.
     */
    public static void init(InitRequest initRequest, final ResultListener<BaseResponse> listener) {
        Call<BaseResponse> call = apiService.init(initRequest);
        enqueueCall(call, listener);
    }

    public static void sendPhoneVcode(PhoneVcodeRequest vcodeRequest, final ResultListener<SendCodeResponse> listener) {
        Call<SendCodeResponse> call = apiService.sendPhoneVcode(vcodeRequest);
        enqueueCall(call, listener);
    }

    public static void verifyPhoneVcode(VerifyVcodeRequest vcodeRequest, final ResultListener<VerifyVcodeResponse> listener) {
        Call<VerifyVcodeResponse> call = apiService.verifyPhoneVcode(vcodeRequest);
        enqueueCall(call, listener);
    }

    public static void login(LoginRequest loginRequest, final ResultListener<LoginResponse> listener) {
        Call<LoginResponse> call = apiService.login(loginRequest);
        enqueueCall(call, listener);
    }

    public static void logout(LogoutRequest logoutRequest, final ResultListener<BaseResponse> listener) {
        Call<BaseResponse> call = apiService.logout(logoutRequest);
        enqueueCall(call, listener);
    }

    public static void register(RegisterRequest registerRequest, final ResultListener<RegisterResponse> listener) {
        Call<RegisterResponse> call = apiService.register(registerRequest);
        enqueueCall(call, listener);
    }

    public static void resetPassword(ResetPasswordRequest request, final ResultListener<ResetPasswordResponse> listener) {
        Call<ResetPasswordResponse> call = apiService.resetPassword(request);
        enqueueCall(call, listener);
    }

    public static void bindPhone(BindPhoneRequest request, final ResultListener<BindPhoneResponse> listener) {
        Call<BindPhoneResponse> call = apiService.bindPhone(request);
        enqueueCall(call, listener);
    }

    public static void queryPay(PayQueryRequest request, final ResultListener<ApiResponse> listener) {
        Call<ApiResponse> call = apiService.queryPay(request);
        enqueueCall(call, listener);
    }

    /**
     * The BaseResponse bound keeps each listener's type equal to the body type Retrofit parses for
     * that call.
     */
    private static <T extends BaseResponse> void enqueueCall(Call<T> call, final ResultListener<T> listener) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // A null listener is allowed: the request is still sent and its result is dropped.
                if (listener != null) {
                    // onResponse runs for any HTTP reply, including error status codes. In those
                    // cases Retrofit's body() is null, so onSuccess can receive null and the
                    // listener has to check for it.
                    listener.onSuccess(response.body());
                }

            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                if (listener != null) {
                    // Every failure gets this same fixed message, whether it is no network, a
                    // timeout or an IOException thrown while processing the exchange. The
                    // Throwable itself is discarded.
                    listener.onFailure("网络连接失败");
                }
            }
        });
    }

    /**
     * For each enqueued call with a non-null listener, exactly one of these two methods is
     * invoked.
     */
    public interface ResultListener<T extends BaseResponse> {

        void onSuccess(T response);

        void onFailure(String errorMsg);
    }

}
