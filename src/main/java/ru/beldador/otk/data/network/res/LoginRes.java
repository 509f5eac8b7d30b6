package ru.beldador.otk.data.network.res;

/**
 * Answer of Account/Login: the signed-in user's current personal account.
 */
public class LoginRes {
    public String paymentCode;
    public long personalAccountId;
    public String apartmentFullAddress;
    public String apartmentOwnerFullName;
}
