/*
 * Shows the news list through the shared news presenter. On creating its view it makes an empty
 * adapter, attaches itself to the presenter and asks for the news; the model loads them into that
 * adapter, and messages come back through showMessage. The action bar, the menu button and row
 * taps are not handled here but posted as bus events for whoever listens.
 */
package ru.beldador.otk.ui.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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

import java.util.ArrayList;

import ru.beldador.otk.R;
import ru.beldador.otk.data.network.types.News;
import ru.beldador.otk.mvp.news.INewsPresenter;
import ru.beldador.otk.mvp.news.INewsView;
import ru.beldador.otk.mvp.news.NewsPresenter;
import ru.beldador.otk.ui.adapters.AdapterNews;
import ru.beldador.otk.utils.BusProvider;

/**
 * The start screen: the news list. Pull-to-refresh reloads it, and tapping a row opens the item.
 */
public class NewsF extends Fragment implements INewsView, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    /**
     * The presenter outlives this fragment, and each takeView replaces the view it reports to.
     */
    NewsPresenter mPresenter = NewsPresenter.getInstance();
    private AdapterNews mAdapter;
    private Context mContext;

    @BindView(R.id.refresh)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.fragment_news_listview)
    ListView mListView;

    public NewsF() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The context is kept because the adapter and the action bar are both built from it after
        // attach.
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_news, container, false);
        ButterKnife.bind(this, view);

        // A fresh adapter is made each time the view is created, so a recreated view starts empty
        // and is refilled by the request below.
        mAdapter = new AdapterNews(mContext, new ArrayList<>());
        // Attached before the load so messages from this request reach this screen.
        mPresenter.takeView(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // The model clears the adapter before it loads, so a reload never doubles the rows.
        mPresenter.getNews(mAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorScheme(R.color.blue,
                R.color.green,
                R.color.yellow,
                R.color.red);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume so the bar shows this screen's title and menu again after
        // another screen changed it.
        initActionBar();
    }

    @Override
    public INewsPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void showMessage(String msg) {
        // Model callbacks may answer after this screen was replaced.
        if (getView() != null) {
            Snackbar.make(getView(), msg, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void initActionBar() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.main_actionbar, null);

        TextView txt = view.findViewById(R.id.actionbar_title);
        txt.setText("Новости");

        ImageView menu = view.findViewById(R.id.actionbar_menu);
        menu.setVisibility(View.VISIBLE);
        menu.setImageResource(R.drawable.ic_dehaze_black_24dp);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventOpenMenu2());
            }
        });

        // Settings and back are hidden, leaving only the menu button beside the title.
        view.findViewById(R.id.actionbar_settings).setVisibility(View.GONE);
        view.findViewById(R.id.actionbar_back).setVisibility(View.GONE);

        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventSetActionBar(view));
    }

    @Override
    public void onRefresh() {
        mPresenter.getNews(mAdapter);
        // The pull spinner is stopped at once, and the model reports load progress on the bus
        // instead.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter directly, as the list has no header rows.
        News news = mAdapter.getItem(position);
        // The row's body holds its date.
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventOpenNewsChildFragment(
                news.getTitle(), news.getPhoto_url(), news.getBody(), news.getDescription()));
    }
}
