package ru.beldador.otk.data.network;

import android.content.Context;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

/**
 * Makes Picasso load images through an OkHttp client that shares the app's cookie jar, so images
 * behind the portal session (avatars, attached files) load with the sign-in cookie. The instance
 * is installed as Picasso's singleton, which is what Picasso.with(context) returns.
 */
public class PicassoCache {

    private Picasso mPicasso;

    public PicassoCache(Context context, CookieJar cookieJar) {
        OkHttpClient client = new OkHttpClient.Builder()
                .cookieJar(cookieJar)
                .build();
        Picasso picasso = new Picasso.Builder(context)
                .downloader(new OkHttp3Downloader(client))
                .build();
        try {
            Picasso.setSingletonInstance(picasso);
            mPicasso = picasso;
        } catch (IllegalStateException e) {
            // Picasso.with() has already made a singleton; that one stays in use.
            picasso.shutdown();
            mPicasso = Picasso.with(context);
        }
    }

    public Picasso getPicassoInstance() {
        return mPicasso;
    }
}
