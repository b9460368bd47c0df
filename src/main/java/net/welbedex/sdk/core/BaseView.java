/*
 * A view that is handed its presenter of type T through setPresenter.
 */
package net.welbedex.sdk.core;

public interface BaseView<T> {

    void setPresenter(T presenter);
}
