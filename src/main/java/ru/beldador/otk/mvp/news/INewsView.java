/*
 * What a news screen gives its presenter: messages, presenter access and action bar.
 */
package ru.beldador.otk.mvp.news;

public interface INewsView {
    void showMessage(String msg);
    INewsPresenter getPresenter();
    void initActionBar();
}
