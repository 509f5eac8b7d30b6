package ru.beldador.otk.ui.activities;

import ru.beldador.otk.utils.AppConfig;

/**
 * A camera's stream page: the "linkCamera" extra, or the building controller's camera page when
 * the extra is missing.
 */
public class WebRTSPActivity extends BaseWebActivity {

    @Override
    protected String url() {
        String link = getIntent().getStringExtra("linkCamera");
        if (link == null || link.isEmpty()) {
            link = AppConfig.Companion.getHOST_DOP_FUNC() + "camera";
        }
        return link;
    }

    @Override
    protected void onDestroy() {
        // Stops the stream.
        mWebView.destroy();
        super.onDestroy();
    }
}
