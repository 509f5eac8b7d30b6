/*
 * Presenter contract for the sign-in screen: attaching the view, click handlers, and reporting
 * sign-in errors.
 */
package ru.beldador.otk.mvp.auth;

public interface IAuthPresenter {
    IAuthView getView();
    void takeView(IAuthView authView);
    void dropView();
    void initView();
    void setCustomState();
    void clickOnLogin();
    void clickShowNews();
    void onLoginError(String message);
}
