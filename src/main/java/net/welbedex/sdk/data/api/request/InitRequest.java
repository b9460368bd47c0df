/*
 * Request for the init call: only the shared device fields, plus the game key repeated as
 * game_key.
 */
package net.welbedex.sdk.data.api.request;

import android.content.Context;

import net.welbedex.sdk.core.SdkManager;

public class InitRequest extends BaseRequest {

    private String game_key;

    public InitRequest(Context context) {
        super(context);
        this.game_key = SdkManager.getInstance().getGameKey();
    }
}
