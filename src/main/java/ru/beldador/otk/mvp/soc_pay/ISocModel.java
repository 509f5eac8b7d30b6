package ru.beldador.otk.mvp.soc_pay;

import ru.beldador.otk.ui.adapters.payments.AdapterPaymentSocial;

/**
 * Fills the adapter with the social payments of the given month (1-based) and year.
 */
public interface ISocModel {
    void GetSocPayments(AdapterPaymentSocial mAdapter, int month, int year);
}
