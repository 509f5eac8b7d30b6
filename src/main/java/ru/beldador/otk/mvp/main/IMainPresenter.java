package ru.beldador.otk.mvp.main;

/**
 * The view is attached with takeView; initView starts the session check.
 */
public interface IMainPresenter {
    void takeView(IMainView mainView);
    void initView();
    void GetAllPersonalAccounts();
    String getSurname();
    String getAdress();
    void SetPersonalAccountAsCurrent(long id);
    void ShowMessage(String msg);
    void setVisibleFunc();
    void startAuthActivity();
}
