/*
 * Shows a grid of paid service types taken from the shared FullDataManager list and lets the user
 * start a claim for one of them. onCreateView registers the fragment on the Otto bus. If the list
 * is empty it asks the manager to load the dictionary and leaves onLoadEnd to build the grid;
 * otherwise setMarketAdapter builds the grid at once. A grid tap looks up the entry in that same
 * manager list, passes its id to getMarketZaiavTypeIntoDb and opens a confirmation dialog whose
 * positive button posts eventOpenMarketCreate with the id. The history button and the action bar
 * menu icon also act only by posting bus events, and onDestroyView undoes the bus registration.
 */
package ru.beldador.otk.ui.Fragments.marketClaims;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import ru.beldador.otk.R;
import ru.beldador.otk.data.managers.FullDataManager;
import ru.beldador.otk.data.network.res.ClaimsPaidDictionaryRes;
import ru.beldador.otk.ui.adapters.AdapterMarketZaiavSuperCreate;
import ru.beldador.otk.utils.BusProvider;

public class MarketCreateSuperF extends Fragment  implements View.OnClickListener {
    /**
     * Set in onAttach from the host activity and used as the context for the adapter, the dialog
     * and the action bar inflation, so those steps assume the fragment is attached.
     */
    private Context mContext;
    /**
     * Shared singleton fetched in onCreateView; its mPaidDictList is both the adapter's data and
     * the list that item clicks index into.
     */
    private FullDataManager mFullDataManager;

    @BindView(R.id.gridview)
    GridView mTable;
    @BindView(R.id.fragment_claim_history)
    Button mClaimHistory;
    /**
     * Null until setMarketAdapter first runs; onLoadEnd treats a null or empty adapter as a grid
     * that still has to be built.
     */
    private AdapterMarketZaiavSuperCreate mAdapter;
    private ArrayList<ClaimsPaidDictionaryRes> mGridData;
    private ArrayList<TableRow> mRows;

    public MarketCreateSuperF() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_market_create, container, false);
        ButterKnife.bind(this, view);
        try {
            mFullDataManager = FullDataManager.getInstance();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        mGridData = new ArrayList<>();
        // The dictionary is requested only when the manager's list is empty, and onLoadEnd builds
        // the grid once the request has ended, however long it takes. Otherwise the grid is built
        // right away from the list that is already there.
        BusProvider.INSTANCE.getInstance().register(this);
        if (mFullDataManager.mPaidDictList.size() == 0) {
            mFullDataManager.getClaimPaidDictionary();
        } else
            setMarketAdapter();


        initViews();
        inflateView();
        // onResume calls this again, so on first display the action bar is posted twice.
        initActionBar();
        return view;
    }

    @Subscribe
    public void onLoadEnd(BusProvider.EventLoadEnd event) {
        // A grid still without services is built again over the manager's current list.
        if (mAdapter == null || mAdapter.getCount() == 0)
            setMarketAdapter();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onCreateView, so no onLoadEnd reaches the fragment once
        // its views are gone.
        BusProvider.INSTANCE.getInstance().unregister(this);
        super.onDestroyView();
    }

    private void setMarketAdapter() {
        // The adapter is handed the manager's list itself, so grid positions match the indexes
        // used in gridviewOnItemClickListener.
        mAdapter = new AdapterMarketZaiavSuperCreate(mContext, R.layout.table_cell, mFullDataManager.mPaidDictList);
        mTable.setAdapter(mAdapter);
        // These listeners are attached only here, so while the dictionary is awaited neither the
        // grid nor the history button responds.
        mClaimHistory.setOnClickListener(this);
        mTable.setOnItemClickListener(gridviewOnItemClickListener);
    }

    private void openOrderDialog(final ClaimsPaidDictionaryRes item) {
        String itemName = item.note;

        // Runs as soon as the dialog opens, before the user chooses, so it happens even when the
        // dialog is cancelled.
        mFullDataManager.getMarketZaiavTypeIntoDb(String.valueOf(item.id));

        ad = new AlertDialog.Builder(mContext);
        ad.setTitle("Подать заявку");  // заголовок
        ad.setMessage(itemName); // сообщение
        ad.setPositiveButton("Подать", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                // Only this button leads further, carrying the chosen id as a string in the event;
                // the negative button and the cancel listener do nothing.
                BusProvider.INSTANCE.getInstance().post(new BusProvider.eventOpenMarketCreate(String.valueOf(item.id)));
            }
        });
        ad.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
            }
        });
        ad.setCancelable(true);
        ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });
        ad.show();
    }

    /**
     * Holds the most recent dialog builder; each openOrderDialog call replaces it.
     */
    AlertDialog.Builder ad;

    private void inflateView() {
    }

    private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {
            // position indexes the manager list directly, which matches the grid because
            // setMarketAdapter gave the adapter that same list.
            ClaimsPaidDictionaryRes listItem = mFullDataManager.mPaidDictList.get(position);


            openOrderDialog(listItem);
        }
    };

    private void initViews() {
    }

    @Override
    public void onResume() {
        super.onResume();

        initActionBar();
    }

    /**
     * Builds a fresh action bar view on every call and hands it over through EventSetActionBar.
     * The menu icon posts EventOpenMenu2, and the back and settings views are hidden; the back
     * view still keeps a listener that pops the back stack.
     */
    public void initActionBar() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.main_actionbar, null);
        TextView title = view.findViewById(R.id.actionbar_title);
        title.setText("Выберите тип услуги");
        final ImageView menu = view.findViewById(R.id.actionbar_menu);
        menu.setVisibility(View.VISIBLE);
        menu.setImageResource(R.drawable.ic_dehaze_black_24dp);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventOpenMenu2());
            }
        });
        View back = view.findViewById(R.id.actionbar_back);
        back.setVisibility(View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        View notes = view.findViewById(R.id.actionbar_settings);
        notes.setVisibility(View.GONE);

        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventSetActionBar(view));
    }

    public static MarketCreateSuperF newInstance() {
        return new MarketCreateSuperF();
    }

    @Override
    public void onClick(View v) {
        // Only the history button's id is handled; any other view id does nothing.
        switch (v.getId()) {
            case R.id.fragment_claim_history:
                BusProvider.INSTANCE.getInstance().post(new BusProvider.eventOpenMarketSpis());
                break;
        }
    }
}
