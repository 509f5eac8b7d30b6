/*
 * One personal account: id, payment code, apartment address and owner name; the empty constructor
 * leaves every field unset.
 */
package ru.beldador.otk.data.network.res;

public class AllPersonalAccountsRes {
    public int id;
    public String paymentCode;
    public String apartmentFullAddress;
    public String apartmentOwnerFullName;

    public AllPersonalAccountsRes() {
    }
}
