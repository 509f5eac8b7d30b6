/*
 * Names the screens the app can show, grouped by section, with isTop marking the single screen
 * treated as the top level.
 */
package ru.beldador.otk.ui.Fragments;

public enum EnumFragments {
    FragmentNews,
    FragmentNewsChild,
    FragmentProfile,
    FragmentDocs,
    FragmentDevices,

    FragmentIngeneer,
    FragmentContacts,
    FragmentCamera,

    FragmentClaims,// Заявки
    FragmentClaimsChuld,
    FragmentClaimsCreate,
    FragmentClaimsComments,
    FragmentMarket,// Маркетплейс
    FragmentMarketChuld,
    FragmentMarketCreate,
    FragmentMarketComments,
    FragmentMarketCreateSuper,
    FragmentEnterPU,
    FragmentHistoryPU,


    FragmentPayments,
    FragmentPaymDetails,
    FragmentPaymentSocial,
    FragmentPaymentHistory;

    /**
     * True only for FragmentNews; every other constant returns false.
     */
    public boolean isTop() {
        return this == FragmentNews;
    }

}
