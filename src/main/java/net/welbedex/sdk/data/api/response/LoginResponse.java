/*
 * Login reply whose data object holds the account's uid, username, password, token and
 * phone-binding flag; every getter reads through data, so calling one on a reply that carried no
 * data throws NullPointerException.
 */
package net.welbedex.sdk.data.api.response;

public class LoginResponse extends BaseResponse {

    private Account data;

    public String getUid() {
        return data.uid;
    }

    public String getUsername() {
        return data.username;
    }

    public String getPassword() {
        return data.password;
    }

    public String getToken() {
        return data.token;
    }

    /**
     * True while no phone is bound to the account.
     */
    public boolean needBindPhone() {
        return data.need_bind_phone;
    }

    private static class Account {
        private String uid;
        private String username;
        private String password;
        private String token;
        private boolean need_bind_phone;
    }
}
