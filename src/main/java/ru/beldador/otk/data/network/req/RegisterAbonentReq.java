package ru.beldador.otk.data.network.req;

/**
 * Body of Account/Register. The screen sends the password twice, as password and confirmation.
 */
public class RegisterAbonentReq {
    public String email;
    public String password;
    public String confirmPassword;

    public RegisterAbonentReq(String email, String password, String confirmPassword) {
        this.email = email;
        this.password = password;
        this.confirmPassword = confirmPassword;
    }
}
