/*
 * What a claims screen gives its presenter: messages, presenter access and action bar.
 */
package ru.beldador.otk.mvp.zaiav;

public interface IZaiavView {
    void showMessage(String message);
    IZaiavPresenter getPresenter();
    void initActionBar();
}
