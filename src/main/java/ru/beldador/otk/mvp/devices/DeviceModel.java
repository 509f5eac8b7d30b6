/*
 * Loads the device list from the network into a camera adapter for the device presenter.
 * getDevices empties the adapter, posts a load-start event on the bus and enqueues the request.
 * The callback fills the adapter through generateModels and reports bad or failed calls through
 * the presenter. It then redraws the adapter and posts load-end and open-menu events.
 */
package ru.beldador.otk.mvp.devices;

import android.content.Context;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.beldador.otk.R;
import ru.beldador.otk.data.managers.FullDataManager;
import ru.beldador.otk.data.network.res.DevicesRes;
import ru.beldador.otk.data.network.types.News;
import ru.beldador.otk.ui.adapters.AdapterCameras;
import ru.beldador.otk.utils.BusProvider;

public class DeviceModel implements IDeviceModel {
    DevicePresenter mPresenter;
    private FullDataManager mFullDataManager;
    private Context mContext;
    final ArrayList<News> mNewsList = new ArrayList<>();

    public DeviceModel(DevicePresenter presenter) {
        try {
            mFullDataManager = FullDataManager.getInstance();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        mContext = mFullDataManager.getContext();
        this.mPresenter = presenter;
    }

    @Override
    public void getDevices(final AdapterCameras mAdapter) {
        // The adapter is emptied and redrawn before the request starts, so old devices are not
        // shown while loading.
        mAdapter.clear();
        mNewsList.clear();
        mAdapter.notifyDataSetChanged();
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadStart());

        mFullDataManager.GetListDevices().enqueue(new Callback<List<DevicesRes>>() {
            @Override
            public void onResponse(Call<List<DevicesRes>> call, Response<List<DevicesRes>> response) {
                // Only status 200 fills the list; any other code leaves the adapter empty and
                // shows an error message carrying that code.
                if (response.code() == 200) {
                    generateModels(response.body(), mAdapter);
                }
                else {
                    mPresenter.ShowMessage("Ошибка, код: " + Integer.toString(response.code()));
                }
                // Both branches end with the same redraw and events, so a load-end follows the
                // load-start posted above.
                mAdapter.notifyDataSetChanged();
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventOpenMenu());
            }

            @Override
            public void onFailure(Call<List<DevicesRes>> call, Throwable t) {

                try {
                    // The failure text comes from string resources through the data manager's
                    // context; if getInstance throws, no message appears but the load still ends.
                    mPresenter.ShowMessage(FullDataManager.getInstance().getContext().getString(R.string.auth_err_unknown));
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
                mAdapter.notifyDataSetChanged();
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventOpenMenu());
            }
        });
    }

    private void generateModels(List<DevicesRes> devicesResList, AdapterCameras mAdapter) {
        for (DevicesRes devicesRes : devicesResList) {
            // Entries whose dictDeviceTypesId is 2 are skipped; for types 1, 2, 3 the adapter gets
            // two rows.
            if (devicesRes.dictDeviceTypesId != 2) {
                mAdapter.add(devicesRes);
            }
            // A load-end event is posted once per entry inside the loop, on top of the one the
            // caller posts.
            BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
        }
    }

    private void generateModels(DevicesRes devicesRes, AdapterCameras mAdapter) {
        mAdapter.add(devicesRes);
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
    }

}
