/*
 * Contract for the device screen: messages, context, presenter and action bar.
 */
package ru.beldador.otk.mvp.devices;

import android.content.Context;

public interface IDeviceView {
    void showMessage(String msg);
    Context getContext();
    IDevicePresenter getPresenter();
    void initActionBar();
}
