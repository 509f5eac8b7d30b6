package ru.beldador.otk.mvp.main;

import android.content.Context;

/**
 * The main screen. setVisibleFunc may be called only after the general info has loaded.
 */
public interface IMainView {
    void setVisibleFunc();
    void startAuthActivity();
    Context getContext();
    IMainPresenter getPresenter();
    void showMessage(String message);
}
