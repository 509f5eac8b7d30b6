/*
 * Login screen that serves as the view for the authentication presenter. onCreate binds the
 * widgets, attaches this activity to the presenter and fills the email and password fields from
 * stored preferences. Clicks on login and news are passed to the presenter, which calls back
 * through the view methods to read input, mark fields, toggle progress and open the next screen.
 * Register and logo clicks are handled here directly. The presenter is detached in onDestroy, and
 * a static progress dialog serves as the full-screen loading overlay.
 */
package ru.beldador.otk.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import ru.beldador.otk.R;
import ru.beldador.otk.data.managers.FullDataManager;
import ru.beldador.otk.mvp.auth.AuthPresenter;
import ru.beldador.otk.mvp.auth.IAuthPresenter;
import ru.beldador.otk.mvp.auth.IAuthView;
import ru.beldador.otk.ui.custom_views.AuthPanel;

public class AuthActivity extends AppCompatActivity implements IAuthView, View.OnClickListener {
    /**
     * The presenter comes from a static getInstance rather than being built here, so the takeView
     * in onCreate and the dropView in onDestroy tie it to this activity's lifetime.
     */
    AuthPresenter mPresenter = AuthPresenter.getInstance();
    private FullDataManager mFullDataManager;

    @BindView(R.id.coordinator_container)
    CoordinatorLayout mCoordinatorLayout;

    @BindView(R.id.login_email_et)
    EditText mEmailText;

    @BindView(R.id.login_password_et)
    EditText mPasswordText;

    @BindView(R.id.login_email_wrap)
    TextInputLayout mEmailWrap;

    @BindView(R.id.login_password_wrap)
    TextInputLayout mPasswordWrap;

    @BindView(R.id.login_btn)
    Button mLoginBtn;

    @BindView(R.id.show_news_btn)
    Button mShowNewsBtn;

    @BindView(R.id.logo_img)
    ImageView mLogo;

    @BindView(R.id.login_reg)
    Button mRegisterBtn;

    @BindView(R.id.auth_wrapper)
    AuthPanel mAuthPanel;
    @BindView(R.id.enter_pb)
    ProgressBar mEnterProgressBar;

    /**
     * These are only defaults until onCreate reads the colours the layout actually gave the
     * fields, which setAcceptableEmail and setAcceptablePassword restore after the red error
     * colour.
     */
    private int mEmailTextColor = Color.BLACK;
    private int mPasswordTextColor = Color.BLACK;

    /**
     * This dialog is static, so one instance is shared by every AuthActivity. It is built on the
     * first showLoad with that activity as its context, and dropped in onDestroy, so that the next
     * activity builds its own.
     */
    protected static ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        ButterKnife.bind(this);
        // The view is attached before initView is called, so the presenter has a view to
        // configure.
        mPresenter.takeView(this);
        mPresenter.initView();
        try {
            mFullDataManager = FullDataManager.getInstance();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        mLoginBtn.setOnClickListener(this);
        mShowNewsBtn.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);
        // The colours are read after ButterKnife.bind, so they reflect the inflated layout's
        // styling and not the black defaults.
        mEmailTextColor = mEmailText.getCurrentTextColor();
        mPasswordTextColor = mPasswordText.getCurrentTextColor();
        mLogo.setOnClickListener(this);

        // A stored int preference "INIT_MODE" equal to 1 makes the presenter switch the panel into
        // its custom state at startup.
        if (mFullDataManager.getPreferencesManager().getPrefInt("INIT_MODE")==1)
            mPresenter.setCustomState();
        // Both fields are prefilled from saved credentials, so a returning user can log in without
        // typing.
        mEmailText.setText(mFullDataManager.getPreferencesManager().getEmail());
        mPasswordText.setText(mFullDataManager.getPreferencesManager().getPass());

    }

    @Override
    protected void onDestroy() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        mPresenter.dropView();
        super.onDestroy();
    }

    @Override
    public IAuthPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    public AuthPanel getAuthPanel() {
        return mAuthPanel;
    }

    @Override
    public String getEmail() {
        return mEmailText.getText().toString();
    }

    @Override
    public String getPassword() {
        return mPasswordText.getText().toString();
    }

    @Override
    public void showMessage(String message) {
        Snackbar.make(mCoordinatorLayout, message, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void showError(Throwable e) {
        // The throwable is not inspected: every error shows the same generic message.
        showMessage(getString(R.string.auth_err_unknown));
    }

    @Override
    public void showLoad() {
        // The dialog is built only once and then reused by later calls until onDestroy clears it.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this, R.style.custom_dialog);
            mProgressDialog.setCancelable(false);
            mProgressDialog.getWindow().setBackgroundDrawable( new ColorDrawable(
                    Color.TRANSPARENT));
        }
        // The custom layout is set after show(), replacing the dialog's default content.
        mProgressDialog.show();
        mProgressDialog.setContentView(R.layout.progress_splash);
    }

    @Override
    public void hideLoad() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            // hide() keeps the dialog instance for the next showLoad. It is dismissed only in
            // onDestroy.
            mProgressDialog.hide();
        }
    }

    @Override
    public void showLoginBtn() {
        mLoginBtn.setVisibility(View.VISIBLE);
        mRegisterBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoginBtn() {
        mLoginBtn.setVisibility(View.GONE);
        mRegisterBtn.setVisibility(View.GONE);
    }


    @Override
    public void showLoginProgress() {
        // The progress bar takes the place of both buttons while a login runs, and
        // hideLoginProgress reverses exactly these three changes.
        mLoginBtn.setVisibility(View.GONE);
        mRegisterBtn.setVisibility(View.GONE);
        mEnterProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoginProgress() {
        mLoginBtn.setVisibility(View.VISIBLE);
        mRegisterBtn.setVisibility(View.VISIBLE);
        mEnterProgressBar.setVisibility(View.GONE);
    }

    /**
     * This only colours the text. The error label comes from setWrongEmail, and
     * setAcceptableEmail clears both.
     */
    @Override
    public void setNonAcceptableEmail() {
        mEmailText.setTextColor(Color.RED);
    }

    @Override
    public void setNonAcceptablePassword() {
        mPasswordText.setTextColor(Color.RED);
    }

    @Override
    public void setAcceptableEmail() {
        mEmailWrap.setErrorEnabled(false);
        mEmailText.setTextColor(mEmailTextColor);
    }

    @Override
    public void setAcceptablePassword() {
        mPasswordWrap.setErrorEnabled(false);
        mPasswordText.setTextColor(mPasswordTextColor);
    }

    @Override
    public void setWrongPassword() {
        // The error is enabled before the text is set, and setAcceptablePassword turns it off
        // again, which removes the label.
        mPasswordWrap.setErrorEnabled(true);
        mPasswordWrap.setError(getString(R.string.auth_err_last_name_input));
    }

    @Override
    public void setWrongEmail() {
        mEmailWrap.setErrorEnabled(true);
        mEmailWrap.setError(getString(R.string.auth_err_plat_kod_input));
    }

    @Override
    public void startMyIntent(Intent myIntent) {
        startActivity(myIntent);
    }

    @Override
    public void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP, any existing MainActivity is brought forward and the activities above it
        // are cleared. finish then removes the login screen, so Back does not return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startMyIntent(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first returns a non-idle panel to state 0. The activity only closes once the panel
        // is idle.
        if (!mAuthPanel.isIdle()) {
            mAuthPanel.setCustomState(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, and ids outside these four cases are ignored.
        switch (v.getId()) {
            case R.id.login_btn: {
                mPresenter.clickOnLogin();
                break;
            }
            case R.id.show_news_btn:{
                mPresenter.clickShowNews();
                break;
            }
            case R.id.login_reg:{
                clickRegister();
                break;
            }
            case R.id.logo_img:{
                rotateLogo();
                break;
            }
        }
    }

    @Override
    public void clickRegister() {
        Intent intent = new Intent(this, RegisterAbonentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // This activity is not finished here, so leaving registration returns to the login screen.
        startMyIntent(intent);
    }

    @Override
    public void rotateLogo() {
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        mLogo.startAnimation(rotate);
    }

    @Override
    public Context getContext() {
        return this;
    }
}
