/*
 * Contract the device view uses to attach, detach, load devices and show messages.
 */
package ru.beldador.otk.mvp.devices;

import ru.beldador.otk.ui.adapters.AdapterCameras;

public interface IDevicePresenter {
    IDeviceView getView();
    void initView();

    void takeView(IDeviceView deviceView);
    void dropView();
    void ShowMessage(String msg);
    void getDevices(AdapterCameras mAdapter);
}
