/*
 * Reloads the news shown by an AdapterNews. It empties the adapter, posts a load-start event on
 * the bus, fills the adapter from the data manager's generated news and then posts a load-end
 * event.
 */
package ru.beldador.countryclub.mvp.news;

import android.content.Context;

import java.util.ArrayList;

import ru.beldador.countryclub.data.managers.DataManager;
import ru.beldador.otk.data.network.types.News;
import ru.beldador.otk.mvp.news.INewsModel;
import ru.beldador.otk.mvp.news.NewsPresenter;
import ru.beldador.otk.ui.adapters.AdapterNews;
import ru.beldador.otk.utils.BusProvider;

public class NewsModel implements INewsModel {
    NewsPresenter mPresenter;
    private DataManager mDataManager;
    private Context mContext;

    final ArrayList<News> mNewsList = new ArrayList<News>();

    public NewsModel(NewsPresenter mPresenter) {
        mDataManager = DataManager.getInstance();
        mContext = mDataManager.getContext();
        this.mPresenter = mPresenter;
    }

    @Override
    public void getNews(AdapterNews adapterNews) {
        // The adapter and the local list are both emptied and the adapter is notified first, so
        // the view shows no old items while the new ones load.
        adapterNews.clear();
        mNewsList.clear();
        adapterNews.notifyDataSetChanged();
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadStart());
        ArrayList<News> newsList = mDataManager.generateNews();
        for (News n:newsList) {
            // Each item is copied into a new News, with its id turned into text by String.valueOf.
            adapterNews.add(new News(String.valueOf(n.getId()),n.getTitle(), n.getPhoto_url(), n.getBody(), n.getDescription()));
        }
        adapterNews.notifyDataSetChanged();
        // The end event is posted only after the adapter has been notified, so listeners see the
        // filled list.
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
    }

}
