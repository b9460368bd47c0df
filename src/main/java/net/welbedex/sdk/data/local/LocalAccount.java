package net.welbedex.sdk.data.local;

/**
 * An account saved on the device. loggedOut is set when the player logs out, so that the next
 * login does not log the account in again by itself.
 */
public class LocalAccount {

    private final String uid;
    private String username;
    private String password;
    private long loginTime;
    private boolean loggedOut;

    public LocalAccount(String uid, String username, String password, long loginTime, boolean loggedOut) {
        this.uid = uid;
        this.username = username;
        this.password = password;
        this.loginTime = loginTime;
        this.loggedOut = loggedOut;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public boolean isLoggedOut() {
        return loggedOut;
    }

    public void setLoggedOut(boolean loggedOut) {
        this.loggedOut = loggedOut;
    }
}
