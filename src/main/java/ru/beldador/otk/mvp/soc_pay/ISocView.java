package ru.beldador.otk.mvp.soc_pay;

/**
 * The presenter forwards model messages to showMessage and the shown period to setShowMonth.
 */
public interface ISocView {
    void initActionBar();
    ISocPresenter getPresenter();
    void showMessage(String mes);
    void setShowMonth(int month, int year);
}
