/*
 * Contract for loading the device list into a camera adapter.
 */
package ru.beldador.otk.mvp.devices;

import ru.beldador.otk.ui.adapters.AdapterCameras;

public interface IDeviceModel {
    void getDevices(AdapterCameras mAdapter);

}
