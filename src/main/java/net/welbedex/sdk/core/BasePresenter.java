/*
 * A presenter that its view calls once it is shown, as ExitDialog does from onResume.
 */
package net.welbedex.sdk.core;

public interface BasePresenter {

    void onViewReady();
}
