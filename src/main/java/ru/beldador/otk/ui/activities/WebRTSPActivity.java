package ru.beldador.otk.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import ru.beldador.otk.R;
import ru.beldador.otk.utils.AppConfig;

/**
 * A camera's stream page: the "linkCamera" extra, or the building controller's camera page when
 * the extra is missing.
 */
public class WebRTSPActivity extends AppCompatActivity {

    @BindView(R.id.web_back)
    Button mBack;
    @BindView(R.id.web_view)
    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_rtsp);
        ButterKnife.bind(this);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String link = getIntent().getStringExtra("linkCamera");
        if (link == null || link.isEmpty()) {
            link = AppConfig.Companion.getHOST_DOP_FUNC() + "camera";
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(link);
    }

    @Override
    protected void onDestroy() {
        // Stops the stream.
        mWebView.destroy();
        super.onDestroy();
    }
}
