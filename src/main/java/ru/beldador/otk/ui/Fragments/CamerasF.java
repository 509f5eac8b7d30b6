/*
 * Shows the device list from DevicePresenter in a ListView backed by AdapterCameras, with
 * swipe-to-refresh. Tapping a row opens WebRTSPActivity with that device's link. The fragment
 * registers itself with the presenter through takeView before asking for devices. It fills the
 * adapter twice on creation, once at once and again two seconds later.
 */
package ru.beldador.otk.ui.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import com.google.android.material.snackbar.Snackbar;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import ru.beldador.otk.R;
import ru.beldador.otk.data.managers.FullDataManager;
import ru.beldador.otk.data.network.res.DevicesRes;
import ru.beldador.otk.mvp.devices.DevicePresenter;
import ru.beldador.otk.mvp.devices.IDevicePresenter;
import ru.beldador.otk.mvp.devices.IDeviceView;
import ru.beldador.otk.ui.activities.WebRTSPActivity;
import ru.beldador.otk.ui.adapters.AdapterCameras;
import ru.beldador.otk.utils.BusProvider;

public class CamerasF extends Fragment implements IDeviceView, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    /**
     * Shared singleton presenter; takeView in onCreateView attaches this fragment as its view.
     */
    DevicePresenter mPresenter = DevicePresenter.getInstance();
    private FullDataManager mFullDataManager;
    private AdapterCameras mAdapter;
    private Context mContext;

    @BindView(R.id.refresh)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_devices, container, false);

        ButterKnife.bind(this, view);

        try {
            mFullDataManager = FullDataManager.getInstance();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        // The adapter starts empty; getDevices fills it later.
        mAdapter = new AdapterCameras(mContext, new ArrayList<>());
        mPresenter.takeView(this);
        ListView listView = view.findViewById(R.id.fragment_devices_listview);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        mPresenter.getDevices(mAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorScheme(R.color.blue,
                R.color.green,
                R.color.yellow,
                R.color.red);

        // A second fetch 2000 ms after creation. The Handler is created on the UI thread, so the
        // runnable runs there too.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                mPresenter.getDevices(mAdapter);

            }
        }, 2000L);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        initActionBar();
    }

    @Override
    public IDevicePresenter getPresenter() {
        return mPresenter;
    }



    /**
     * The view can be null when the presenter reports after the fragment's view is gone; the
     * message is then dropped.
     */
    @Override
    public void showMessage(String message) {
        if (getView() != null) Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).show();
    }


    /**
     * Rebuilt on each resume: the menu icon opens the side menu through EventOpenMenu2, while the
     * settings and back controls are hidden.
     */
    @Override
    public void initActionBar() {

        View view = LayoutInflater.from(mContext).inflate(R.layout.main_actionbar, null);

        TextView txt = view.findViewById(R.id.actionbar_title);
        txt.setText(R.string.menu_devices);

        ImageView menu = view.findViewById(R.id.actionbar_menu);
        menu.setVisibility(View.VISIBLE);
        menu.setImageResource(R.drawable.ic_dehaze_black_24dp);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventOpenMenu2());
            }
        });

        ImageView img = view.findViewById(R.id.actionbar_settings);
        img.setVisibility(View.GONE);
        img.setImageResource(R.drawable.ic_more_vert_white_24dp);

        View v = view.findViewById(R.id.actionbar_back);
        v.setVisibility(View.GONE);


        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventSetActionBar(view));

    }


    /**
     * The spinner is shown at once and the fetch starts 3000 ms later. The spinner is hidden right
     * after getDevices is called, not when its data arrives.
     */
    @Override
    public void onRefresh() {
        mSwipeRefreshLayout.setRefreshing(true);

        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPresenter.getDevices(mAdapter);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 3000L);
    }

    /**
     * The row item is cast to DevicesRes. Its link is passed under the extra key "linkCamera". The
     * intent is built from the data manager's context and uses FLAG_ACTIVITY_CLEAR_TOP.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mFullDataManager.getContext(), WebRTSPActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        DevicesRes devices = (DevicesRes) mAdapter.getItem(position);

        intent.putExtra("linkCamera", devices.link);

        startActivity(intent);
    }


}
