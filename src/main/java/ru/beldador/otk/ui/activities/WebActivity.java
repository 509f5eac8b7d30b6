package ru.beldador.otk.ui.activities;

/**
 * The payment page, whose absolute URL comes in the "paysData" extra.
 */
public class WebActivity extends BaseWebActivity {

    @Override
    protected String url() {
        return getIntent().getStringExtra("paysData");
    }
}
