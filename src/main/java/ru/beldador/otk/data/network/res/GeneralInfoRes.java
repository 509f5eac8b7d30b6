/*
 * Settings of the server and period, read through public fields or the getters below.
 */
package ru.beldador.otk.data.network.res;

/**
 * Answer of SystemInfo/GeneralInfo: the current calculation period (month 1..12) and what this
 * server allows the app to do.
 */
public class GeneralInfoRes {
    public int calculationMonth;
    public int calculationYear;
    public boolean claimsPaidModuleAllowed;
    public boolean multiAccountsAllowed;
    public int androidCriticalVersion;
    public boolean paymentAllowed;
    public int paymentMode;
    /**
     * Carried as text, not a number, so the app shows it as the server sends it.
     */
    public String paymentComission;
    public String dispatcherPhoneNumber;

    /**
     * Each getter returns its field unchanged; calculationMonth, calculationYear and
     * claimsPaidModuleAllowed have no getter and are read as fields.
     */
    public boolean isMultiAccountsAllowed() {
        return multiAccountsAllowed;
    }

    public int getAndroidCriticalVersion() {
        return androidCriticalVersion;
    }

    public boolean getPaymentAllowed() {
        return paymentAllowed;
    }

    public int getPaymentMode() {
        return paymentMode;
    }

    public String getPaymentComission() {
        return paymentComission;
    }

    public String getDispatcherPhoneNumber() {
        return dispatcherPhoneNumber;
    }
}
