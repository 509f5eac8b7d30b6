package ru.beldador.otk.data.network.res;

/**
 * paysData is the absolute URL of the payment page.
 */
public class PaysDataRes {
    public String paysData;
    public String signature;
}
