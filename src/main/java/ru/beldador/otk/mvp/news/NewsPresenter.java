package ru.beldador.otk.mvp.news;

import ru.beldador.otk.BuildConfig;
import ru.beldador.otk.ui.adapters.AdapterNews;

/**
 * Process-wide singleton created eagerly. Its constructor builds the news model of the build's
 * flavour: the club's news site for "countryclub", the portal's notifications otherwise.
 */
public class NewsPresenter implements INewsPresenter {
    private static NewsPresenter ourInstance = new NewsPresenter();

    public static NewsPresenter getInstance() {
        return ourInstance;
    }

    private INewsView mView;
    private INewsModel mModel;

    private NewsPresenter() {
        if ("countryclub".equals(BuildConfig.FLAVOR)) {
            mModel = new ru.beldador.countryclub.mvp.news.NewsModel(this);
        } else {
            mModel = new ru.beldador.otk.mvp.news.NewsModel(this);
        }
    }

    @Override
    public void takeView(INewsView newsView) {
        mView = newsView;
    }

    @Override
    public void dropView() {
        mView = null;
    }

    /**
     * Model callbacks may answer after the view was dropped; the message is then not shown.
     */
    @Override
    public void ShowMessage(String msg) {
        if (mView != null) {
            mView.showMessage(msg);
        }
    }

    @Override
    public void getNews(AdapterNews mAdapter) {
        mModel.getNews(mAdapter);
    }
}
