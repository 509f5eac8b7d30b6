/*
 * Singleton presenter for the device screen that holds the current view between takeView and
 * dropView. It hands device loading to a DeviceModel built once with this presenter, and the model
 * calls back through ShowMessage.
 */
package ru.beldador.otk.mvp.devices;

import ru.beldador.otk.ui.adapters.AdapterCameras;

public class DevicePresenter implements IDevicePresenter {
    /**
     * Created eagerly at class load, so the model and its data manager are built on first use of
     * getInstance.
     */
    private static DevicePresenter ourInstance = new DevicePresenter();

    public static DevicePresenter getInstance() {
        return ourInstance;
    }

    private IDeviceView mView;
    private IDeviceModel mModel;


    private DevicePresenter() {
        mModel = new DeviceModel(this);
    }


    @Override
    public IDeviceView getView() {
        return mView;
    }

    @Override
    public void initView() {
    }

    @Override
    public void takeView(IDeviceView deviceView) {
        mView=deviceView;
    }

    @Override
    public void dropView() {
        mView=null;
    }

    /**
     * Forwards to the attached view. mView is null before takeView and after dropView, and then
     * the message is dropped.
     */
    @Override
    public void ShowMessage(String msg) {
        if (mView != null) {
            mView.showMessage(msg);
        }
    }

    @Override
    public void getDevices(AdapterCameras mAdapter) {
        mModel.getDevices(mAdapter);
    }
}
