/*
 * Social-payments presenter contract: view attachment, message relay and passing the shown month
 * and year to the view.
 */
package ru.beldador.otk.mvp.soc_pay;

import ru.beldador.otk.ui.adapters.payments.AdapterPaymentSocial;

public interface ISocPresenter {
    void takeView(ISocView socView);
    void dropView();
    void ShowMessage(String msg);
    void setShowMonth(int month, int year);
    void GetSocPayments(AdapterPaymentSocial mAdapter, int month, int year);
}
