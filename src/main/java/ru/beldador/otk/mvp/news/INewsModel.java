package ru.beldador.otk.mvp.news;

import ru.beldador.otk.ui.adapters.AdapterNews;

/**
 * Fills the adapter with the news items; load progress goes to the bus.
 */
public interface INewsModel {
    void getNews(AdapterNews mAdapter);
}
