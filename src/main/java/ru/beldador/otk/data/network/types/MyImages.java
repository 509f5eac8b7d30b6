package ru.beldador.otk.data.network.types;

import android.net.Uri;

/**
 * Holds the Uri of the picture picked from the gallery until it is uploaded.
 */
public class MyImages {
    private Uri uri;

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
