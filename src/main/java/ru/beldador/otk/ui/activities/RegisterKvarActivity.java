/*
 * Registration screen that prefills its form from stored preferences and, on the finish button,
 * runs validation, account registration, login and room registration in sequence. The sequence
 * goes through the FullDataManager singleton, and each step is started from the Retrofit callback
 * of the one before. Login retries up to three requests on any non-200 reply and saves the
 * credentials on success. A successful room registration logs in once more and closes the screen.
 */
package ru.beldador.otk.ui.activities;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.beldador.otk.R;
import ru.beldador.otk.data.managers.FullDataManager;
import ru.beldador.otk.data.network.req.LoginReq;
import ru.beldador.otk.data.network.req.RegisterAbonentReq;
import ru.beldador.otk.data.network.req.RegisterRoomReq;
import ru.beldador.otk.data.network.res.LoginRes;
import ru.beldador.otk.data.network.res.NullRes;
import ru.beldador.otk.utils.AppConfig;

public class RegisterKvarActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String passwordPattern = "^\\S{6,}$";  //минимум 6 символов
    private static final String pKodPattern = "^\\S{10,}$";  //минимум 10 символов
    /**
     * Injected by ButterKnife.bind in onCreate, null before it.
     */
    @BindView(R.id.finish_btn) Button mFinishBtn;
    @BindView(R.id.coordinator_container) LinearLayout mCoordinatorLayout;
    @BindView(R.id.login_email_et) EditText mEmail;
    @BindView(R.id.login_password_et) EditText mPas;
    @BindView(R.id.login_pkod_ed) EditText mPKod;
    @BindView(R.id.login_fam_et) EditText mFam;
    @BindView(R.id.login_room_et) EditText mRoom;
    /**
     * Singleton for network calls and for the preferences read and written here.
     */
    private FullDataManager mFullDataManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Must come after setContentView so the bound views exist before the listener and prefill
        // lines use them.
        ButterKnife.bind(this);

        try {
            mFullDataManager = FullDataManager.getInstance();//данные получаем уже из класса
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        mFinishBtn.setOnClickListener(this);

        // Prefill with the last saved credentials and room data.
        mEmail.setText(mFullDataManager.getPreferencesManager().getEmail());
        mPas.setText(mFullDataManager.getPreferencesManager().getPass());
        mPKod.setText(mFullDataManager.getPreferencesManager().getUserPlatKod());
        mFam.setText(mFullDataManager.getPreferencesManager().getUserSurname());
        mRoom.setText(mFullDataManager.getPreferencesManager().getUserRoomNumber());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish_btn:
                clickFinish();
                break;
        }
    }

    /**
     * Returns false at the first failing field after a short toast. A blank email is allowed,
     * because the pattern is applied only to non-empty text. The password needs at least 6
     * characters, the account number at least 10, and the surname at least 1. Example: "12345" as
     * password fails, and "abcdef" passes.
     */
    public boolean validate() {
        String password = mPas.getText().toString();
        String email = mEmail.getText().toString();
        String pkod = mPKod.getText().toString();
        String fam = mFam.getText().toString();
        String room = mRoom.getText().toString();


        // проверка на email
        Pattern pattern = Pattern.compile(AppConfig.Companion.getEMAIL_PATTERN());
        Matcher matcher = pattern.matcher(email);
        if (!email.isEmpty()) {
            if (!matcher.matches()) {
                showMessage("Не корректный email");
                return false;
            }
        }

        // проверка на логин/пароль
        pattern = Pattern.compile(passwordPattern);
        matcher = pattern.matcher(password);
        if (password.isEmpty() || password.length() < 6) {
            showMessage("Короткий пароль");
            return false;

        }

        if (pkod.isEmpty() || pkod.length() < 10) {
            showMessage("Короткий номер ЛС");
            return false;
        }

        if (fam.isEmpty()) {
            showMessage("Короткая фамилия");
            return false;
        }

        return true;
    }

    /**
     * Starts the network chain only after all checks pass.
     */
    public void clickFinish() {
        if (validate()) {
            RegisterAbonent();//регистрация
        }
    }

    /**
     * The password text is sent for both password arguments. Codes 200 and 400 continue to
     * login(0), and 400 first warns that the email is taken and the account will be linked. Other
     * codes show the code and stop. A transport failure still continues to login(0).
     */
    public void RegisterAbonent() {
        Call<NullRes> callRegister = mFullDataManager.RegisterAbonent(new RegisterAbonentReq(mEmail.getText().toString(), mPas.getText().toString(), mPas.getText().toString()));
        callRegister.enqueue(new Callback<NullRes>() {
            @Override
            public void onResponse(Call<NullRes> call, Response<NullRes> response) {

                if (response.code() == 200) {
                    //регистрация
                    login(0);
                } else if (response.code() == 400) {
                    showMessage("Email используется. Производится привязка абонента");
                    //регистрация
                    login(0);
                } else {
                    showMessage("Ошибка, код: " + Integer.toString(response.code()));
                }
            }

            @Override
            public void onFailure(Call<NullRes> call, Throwable t) {
                //регистрация
                login(0);
            }
        });
    }

    /**
     * Sends account number, surname and room. Any code other than 200, or a transport failure,
     * shows a long toast and keeps the screen open. For 404 the toast asks the user to check the
     * account number against the payment receipt.
     */
    public void RegisterKvar() {
        Call<NullRes> callRegister = mFullDataManager.RegisterKvar(new RegisterRoomReq(mPKod.getText().toString(), mFam.getText().toString(), mRoom.getText().toString()));
        callRegister.enqueue(new Callback<NullRes>() {
            @Override
            public void onResponse(Call<NullRes> call, Response<NullRes> response) {

                switch (response.code()) {
                    case 200:
                        //регистрация выполнена
                        showMessageLong("Регистрация проведена");
                        // nextAttempt becomes 5 here, which fails both the below-4 and below-3
                        // checks. This login only saves the credentials on 200 and never repeats
                        // the room registration or retries.
                        login(4);
                        // Closes right after enqueueing. The toasts use the application context.
                        finish();
                        break;

                    case 400://BadRequest
                        showMessageLong("Ошибка, код: " + Integer.toString(response.code()));
                        break;
                    case 404://NotFound
                        showMessageLong("Указанный лицевой счет не найден. Сверьте данные с квитанцией по оплате");
                        break;


                    case 500: //Internal Server Error
                        showMessageLong("Ошибка, код: " + Integer.toString(response.code()));
                        break;

                    default:
                        showMessageLong("Ошибка, код: " + Integer.toString(response.code()));
                        break;

                }
            }

            @Override
            public void onFailure(Call<NullRes> call, Throwable t) {
                //при ошибке связи регистрация не проведена
                showMessageLong("Ошибка: " + t.getMessage());
            }
        });
    }


    /**
     * Short centered toast built on the application context.
     */
    public void showMessage(String message) {
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showMessageLong(String message) {
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    //авторизация
    public void login(final int attempt) {
        // Re-read on each call, so every retry sends the form's current text.
        final String mail = mEmail.getText().toString();
        final String pass = mPas.getText().toString();
        // Trace: login(0), login(1) and login(2) give nextAttempt 1, 2 and 3. Retries happen only
        // below 3, so at most three requests go out, and a 200 from any of them (below 4)
        // registers the room.
        final int nextAttempt = attempt + 1; // для увеличения колва авторизаций
        //ограничиваем таким образом количество авторизаций до 3х
        Call<LoginRes> callLogin = mFullDataManager.Login(new LoginReq(mail, pass));
        callLogin.enqueue(new Callback<LoginRes>() {
            @Override
            public void onResponse(Call<LoginRes> call, Response<LoginRes> response) {

                if (response.code() == 200) {
                    saveAuthToken(mail, pass);//сохраняем в настройки данные по пользователе и паролю
                    //при успешной авторизации - запускаем регистрацию квартиры
                    if (nextAttempt < 4) {
                        RegisterKvar();
                    }
                } else {
                    // Every non-200 code, 404 included, shows the code and retries while
                    // nextAttempt is below 3.
                    showMessage("Ошибка, код: " + Integer.toString(response.code()));
                    //если не прошло пробуем еще, но максимум прогоняем до 3 раз
                    if (nextAttempt < 3) {
                        login(nextAttempt);
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginRes> call, Throwable t) {
                // A transport failure ends the chain with no retry.
                showMessage("Ошибка, код: " + "bad!");
            }
        });
    }

    /**
     * Saves the email and password just used for a successful login, and onCreate reads them back.
     */
    private void saveAuthToken(String login, String pass) {
        mFullDataManager.getPreferencesManager().setEmail(login);
        mFullDataManager.getPreferencesManager().setPass(pass);
    }
}
