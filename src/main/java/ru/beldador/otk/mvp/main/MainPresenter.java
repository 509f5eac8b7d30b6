/*
 * A single process-wide presenter of the main screen that passes calls between the attached view
 * and a model holding the stored account. The model is built with this presenter, so its network
 * callbacks come back through ShowMessage, setVisibleFunc and startAuthActivity to the view.
 */
package ru.beldador.otk.mvp.main;

public class MainPresenter implements IMainPresenter {
    private static MainPresenter ourInstance = new MainPresenter();

    public static MainPresenter getInstance() {
        return ourInstance;
    }

    private IMainView mView;
    private IMainFragmentModel mModel;

    private MainPresenter() {
        mModel = new MainFragmentModel(this);
    }

    @Override
    public void takeView(IMainView mainView) {
        // mView is whatever view was set last; this presenter never clears it.
        mView = mainView;
    }

    /**
     * With a stored payment code the session is renewed; the general info, and with it
     * setVisibleFunc, follows asynchronously. Without one nothing is loaded (news only).
     */
    @Override
    public void initView() {
        // An empty stored payment code means no account is bound, so no request is made.
        if (!"".equals(mModel.getPlatKod())) {
            mModel.loginUser();
        }
    }

    @Override
    public void GetAllPersonalAccounts() {
        mModel.GetAllPersonalAccounts();
    }

    @Override
    public String getSurname() {
        return mModel.getSurname();
    }

    @Override
    public String getAdress() {
        return mModel.getAddress();
    }

    @Override
    public void SetPersonalAccountAsCurrent(long id) {
        mModel.SetPersonalAccountAsCurrent(id);
    }

    @Override
    public void ShowMessage(String msg) {
        // Called from the model's callbacks, which reach mView without a null check.
        mView.showMessage(msg);
    }

    @Override
    public void setVisibleFunc() {
        mView.setVisibleFunc();
    }

    @Override
    public void startAuthActivity() {
        mView.startAuthActivity();
    }
}
