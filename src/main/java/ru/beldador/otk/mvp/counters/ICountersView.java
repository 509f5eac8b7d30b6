package ru.beldador.otk.mvp.counters;

/**
 * The meter readings entry screen. setTvError shows the reason a reading was refused.
 */
public interface ICountersView {
    void initActionBar();
    void showMessage(String message);
    ICountersPresenter getPresenter();
    void setShowMonth(String showMonth);
    void setTvError(String message);
}
