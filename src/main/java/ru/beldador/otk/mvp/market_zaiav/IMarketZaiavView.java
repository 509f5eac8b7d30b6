/*
 * What a paid-claims screen offers its presenter: messages, presenter access and action bar setup.
 */
package ru.beldador.otk.mvp.market_zaiav;

public interface IMarketZaiavView {
    IMarketZaiavPresenter getPresenter();
    void showMessage(String message);
    void initActionBar();
}
