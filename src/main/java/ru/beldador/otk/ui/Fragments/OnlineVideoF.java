/*
 * Shows a web page from the configured host's "camera" path inside a WebView with JavaScript
 * turned on. Each time the screen resumes it builds its own action bar, with a title and a back
 * button, and posts it on the bus for whichever screen installs action bars. The context stored in
 * onAttach is used later to inflate that bar.
 */
package ru.beldador.otk.ui.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import ru.beldador.otk.R;
import ru.beldador.otk.utils.AppConfig;
import ru.beldador.otk.utils.BusProvider;

/**
 * Shows the building controller's camera page.
 */
public class OnlineVideoF extends Fragment {

    @BindView(R.id.online_video_webview)
    WebView mWebView;

    /**
     * Set in onAttach, which runs before onResume, so initActionBar always has a context to
     * inflate with.
     */
    private Context mContext;

    public OnlineVideoF() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_online_video, container, false);
        ButterKnife.bind(this, view);

        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links of the page open here rather than in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        // Loading starts whenever the view is created, so returning to this screen from the back
        // stack loads the page again.
        mWebView.loadUrl(AppConfig.Companion.getHOST_DOP_FUNC() + "camera");
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the stream once the screen is closed.
        mWebView.destroy();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume, so this screen's bar is posted again each time it becomes
        // visible.
        initActionBar();
    }

    public void initActionBar() {
        // There is no parent because the view is not placed here; the bus subscriber places it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.main_actionbar, null);

        TextView txt = view.findViewById(R.id.actionbar_title);
        txt.setText("Камера");

        view.findViewById(R.id.actionbar_menu).setVisibility(View.GONE);
        view.findViewById(R.id.actionbar_settings).setVisibility(View.GONE);

        View back = view.findViewById(R.id.actionbar_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the previous screen on the back stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventSetActionBar(view));
    }
}
