/*
 * The contract NewsPresenter fulfils: attaching one view, relaying messages and requesting the
 * news list.
 */
package ru.beldador.otk.mvp.news;

import ru.beldador.otk.ui.adapters.AdapterNews;

public interface INewsPresenter {
    void takeView(INewsView newsView);
    void dropView();
    void ShowMessage(String msg);
    void getNews(AdapterNews mAdapter);
}
