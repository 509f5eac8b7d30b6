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

/**
 * A web page with a back button; the subclass says which URL it loads.
 */
public abstract class BaseWebActivity extends AppCompatActivity {

    @BindView(R.id.web_back)
    Button mBack;
    @BindView(R.id.web_view)
    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ButterKnife.bind(this);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The page's own links and form posts stay in this view.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(url());
    }

    /**
     * The absolute URL to load, read from the intent.
     */
    protected abstract String url();
}
