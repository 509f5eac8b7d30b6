package ru.beldador.otk.mvp.auth;

import java.util.regex.Pattern;

import ru.beldador.otk.utils.AppConfig;

/**
 * Process-wide singleton created eagerly. Its constructor builds the model, which fetches the data
 * manager when this class loads.
 */
public class AuthPresenter implements IAuthPresenter {
    private static AuthPresenter ourInstance = new AuthPresenter();

    public static AuthPresenter getInstance() {
        return ourInstance;
    }

    private IAuthView mView;
    private IAuthModel mModel;

    private AuthPresenter() {
        mModel = new AuthModel();
    }

    @Override
    public IAuthView getView() {
        return mView;
    }

    @Override
    public void takeView(IAuthView authView) {
        mView = authView;
    }

    @Override
    public void dropView() {
        mView = null;
    }

    /**
     * The fields are prefilled by the activity itself; here the screen only starts with the
     * buttons shown and no progress.
     */
    @Override
    public void initView() {
        mView.hideLoginProgress();
    }

    @Override
    public void setCustomState() {
        mView.getAuthPanel().setCustomState(1);
    }

    /**
     * Both fields are checked before any request: the e-mail must match AppConfig.EMAIL_PATTERN
     * and the password must not be empty. Only then is the sign-in sent.
     */
    @Override
    public void clickOnLogin() {
        String email = mView.getEmail();
        String pass = mView.getPassword();

        boolean emailOk = !email.isEmpty()
                && Pattern.compile(AppConfig.Companion.getEMAIL_PATTERN()).matcher(email).matches();
        boolean passOk = !pass.isEmpty();

        if (emailOk) {
            mView.setAcceptableEmail();
        } else {
            mView.setNonAcceptableEmail();
            mView.setWrongEmail();
        }
        if (passOk) {
            mView.setAcceptablePassword();
        } else {
            mView.setNonAcceptablePassword();
            mView.setWrongPassword();
        }

        if (emailOk && passOk) {
            mView.showLoginProgress();
            mModel.loginUser(email, pass);
        }
    }

    @Override
    public void clickShowNews() {
        mView.startMainActivity();
    }

    /**
     * Called from the model's network callback, which may answer after the activity is gone.
     */
    @Override
    public void onLoginError(String message) {
        if (mView != null) {
            mView.hideLoginProgress();
            mView.showMessage(message);
        }
    }
}
