/*
 * A logged-in user's uid and token, fixed at construction and passed to the game's onLoginResult
 * listener.
 */
package net.welbedex.sdk.data;

public class User {

    private final String uid;
    private final String token;

    public User(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
