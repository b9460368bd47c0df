/*
 * Holds the game key that a game passes to SdkManager.init.
 */
package net.welbedex.sdk.data;

public class Game {

    private final String gameKey;

    public Game(String gameKey) {
        this.gameKey = gameKey;
    }

    public String getGameKey() {
        return gameKey;
    }
}
