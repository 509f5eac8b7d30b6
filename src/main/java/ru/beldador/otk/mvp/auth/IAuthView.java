/*
 * Contract the sign-in presenter drives: it reads the typed email and password, swaps the login
 * button for its progress indicator, marks each field as acceptable, unacceptable or wrong, and
 * starts the next screens.
 */
package ru.beldador.otk.mvp.auth;

import android.content.Context;
import android.content.Intent;

import ru.beldador.otk.ui.custom_views.AuthPanel;

/**
 * The sign-in screen.
 */
public interface IAuthView {
    IAuthPresenter getPresenter();
    AuthPanel getAuthPanel();

    String getEmail();
    String getPassword();

    void showMessage(String message);
    void showError(Throwable e);
    void showLoad();
    void hideLoad();

    void showLoginBtn();
    void hideLoginBtn();
    void showLoginProgress();
    void hideLoginProgress();

    void setNonAcceptableEmail();
    void setNonAcceptablePassword();
    void setAcceptableEmail();
    void setAcceptablePassword();
    void setWrongPassword();
    void setWrongEmail();

    /**
     * startMyIntent launches an intent built by the caller, while startMainActivity needs none.
     */
    void startMyIntent(Intent myIntent);
    void startMainActivity();
    void clickRegister();
    void rotateLogo();
    Context getContext();
}
