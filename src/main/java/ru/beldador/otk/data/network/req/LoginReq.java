package ru.beldador.otk.data.network.req;

/**
 * Body of Account/Login: the sign-in e-mail and password.
 */
public class LoginReq {
    public String email;
    public String password;

    public LoginReq(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
