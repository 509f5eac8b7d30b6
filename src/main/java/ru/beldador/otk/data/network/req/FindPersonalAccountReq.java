/*
 * Query for a personal account by its payment code and surname, with no room number.
 */
package ru.beldador.otk.data.network.req;

public class FindPersonalAccountReq {
    public String paymentCode;
    public String surname;

    public FindPersonalAccountReq(String paymentCode, String surname) {
        this.paymentCode = paymentCode;
        this.surname = surname;
    }
}
