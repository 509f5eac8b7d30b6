/*
 * Lists the user's market claims and lets the user filter them, open one, or phone for help. The
 * shared presenter takes this fragment as its view and fills the list adapter, first with an empty
 * filter and then with whatever status code the overflow popup menu picks. Tapping a row posts
 * EventOpenMarketChild with that row's item, and the call button opens the dialer with a
 * dispatcher or manager number. The action bar is rebuilt and posted on each onResume, and the
 * bottom work panel hides while the list scrolls down.
 */
package ru.beldador.otk.ui.Fragments.marketClaims;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import com.google.android.material.snackbar.Snackbar;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import ru.beldador.otk.R;
import ru.beldador.otk.data.managers.FullDataManager;
import ru.beldador.otk.mvp.market_zaiav.IMarketZaiavPresenter;
import ru.beldador.otk.mvp.market_zaiav.IMarketZaiavView;
import ru.beldador.otk.mvp.market_zaiav.MarketZaiavPresenter;
import ru.beldador.otk.ui.adapters.AdapterMarketZaiav;
import ru.beldador.otk.utils.BusProvider;

public class MarketF extends Fragment implements IMarketZaiavView, AdapterView.OnItemClickListener, View.OnClickListener {
    private Context mContext;

    /**
     * Fetched once when the fragment object is built; because it is shared, it is bound to this
     * fragment through takeView in onCreateView.
     */
    MarketZaiavPresenter mPresenter = MarketZaiavPresenter.getInstance();
    @BindView(R.id.list)
    ListView mListView;
    private AdapterMarketZaiav mAdapter;
    @BindView(R.id.fragment_work_panel)
    LinearLayout mWorkPanel;
    @BindView(R.id.fragment_call_manager)
    Button mBtnCall;
    private FullDataManager mFullDataManager;
    /**
     * First visible row seen by the previous onScroll call; starts at 0 and is not reset when the
     * view is recreated.
     */
    private int mPreviousVisibleItem;

    public MarketF() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_market, container, false);
        ButterKnife.bind(this, view);


        // Starts empty; the presenter fills it through the getMarketZaiav calls that receive it.
        mAdapter = new AdapterMarketZaiav(mContext, new ArrayList<>());
        try {
            mFullDataManager = FullDataManager.getInstance();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        mPresenter.takeView(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mWorkPanel.setVisibility(View.VISIBLE);
        // hide the work panel while scrolling down, show it again when scrolling up
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: going from row 0 to row 3 hides the panel, then going back to row 2
                // shows it again; an unchanged first row leaves the panel as it is.
                if (firstVisibleItem > mPreviousVisibleItem) {
                    mWorkPanel.setVisibility(View.GONE);
                } else if (firstVisibleItem < mPreviousVisibleItem)
                    mWorkPanel.setVisibility(View.VISIBLE);

                mPreviousVisibleItem = firstVisibleItem;

            }
        });
        // The empty filter is the same one the popup's item_all sends, so the first load covers
        // every status.
        mPresenter.getMarketZaiav(mAdapter, "");


        mBtnCall.setOnClickListener(this);

        getPermissions();
        return view;
    }

    public void getPermissions() {
        // The three checks are joined with AND, so the request is made only when none of the three
        // permissions is granted; holding any one of them skips it. Only READ_PHONE_STATE is
        // requested, with request code 2.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.READ_PHONE_STATE}, 2);
            return;

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        initActionBar();
    }

    @Override
    public IMarketZaiavPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void showMessage(String message) {
        // Without a view, as after onDestroyView, the message is dropped instead of shown.
        if (getView() != null) Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Runs from onResume, so the title, the back arrow and the overflow icon are posted again each
     * time the fragment returns; the menu icon is hidden on this screen.
     */
    @Override
    public void initActionBar() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.main_actionbar, null);
        TextView title = view.findViewById(R.id.actionbar_title);
        title.setText("Сервис");
        final ImageView menu = view.findViewById(R.id.actionbar_menu);
        menu.setVisibility(View.GONE);
        menu.setImageResource(R.drawable.ic_dehaze_black_24dp);

        View back = view.findViewById(R.id.actionbar_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        final ImageView notes = view.findViewById(R.id.actionbar_settings);
        notes.setVisibility(View.VISIBLE);
        notes.setImageResource(R.drawable.ic_more_vert_white_24dp);
        notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(v);
            }
        });
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventSetActionBar(view));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter item at the tapped position is sent as it is, so the row shown and the claim
        // opened come from the same data.
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventOpenMarketChild(mAdapter.getItem(position)));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_call_manager:
                String phone;
                // Any exception while reading the dispatcher number, including a null
                // mGeneralInfoRes, falls back to the manager phone kept in preferences.
                try {
                    phone = mFullDataManager.mGeneralInfoRes.getDispatcherPhoneNumber();
                } catch (Exception e) {
                    phone = mFullDataManager.getPreferencesManager().getManagerPhone();
                }
                // ACTION_DIAL only opens the dialer with the number filled in, and the user still
                // starts the call, so no call permission is used.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
                break;
        }
    }

    public void showMenu(View v) {
        PopupMenu popup = new PopupMenu(mContext, v);
        // each menu item filters the claims by its status code
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each choice reloads into the same adapter, so the filtered result replaces the
                // list; for example item_done sends "6" and item_all sends the empty string.
                switch (item.getItemId()) {
                    case R.id.item_all:
                        mPresenter.getMarketZaiav(mAdapter, "");
                        break;
                    case R.id.item_closed:
                        mPresenter.getMarketZaiav(mAdapter, "8");
                        break;
                    case R.id.item_done:
                        mPresenter.getMarketZaiav(mAdapter, "6");
                        break;
                    case R.id.item_new:
                        mPresenter.getMarketZaiav(mAdapter, "1");
                        break;
                    case R.id.item_otklonen:
                        mPresenter.getMarketZaiav(mAdapter, "9");
                        break;
                    case R.id.item_pays:
                        mPresenter.getMarketZaiav(mAdapter, "4");
                        break;
                    case R.id.item_soglas:
                        mPresenter.getMarketZaiav(mAdapter, "2");
                        break;
                    case R.id.item_vernuli:
                        mPresenter.getMarketZaiav(mAdapter, "7");
                        break;
                    case R.id.item_wait_pay:
                        mPresenter.getMarketZaiav(mAdapter, "3");
                        break;
                    case R.id.item_worked:
                        mPresenter.getMarketZaiav(mAdapter, "5");
                        break;
                }
                // Returning true marks the click as handled, even for an id the switch does not
                // list.
                return true;
            }
        });


        // The menu comes from market_menu_layout, whose item ids are the ones matched in the
        // switch above.
        popup.inflate(R.menu.market_menu_layout);

        popup.show();

    }
}
