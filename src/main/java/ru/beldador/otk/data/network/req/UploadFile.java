package ru.beldador.otk.data.network.req;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Builds the multipart part "file" that Import/ImportFile takes, from a picked image (a content
 * Uri) or from the file the camera wrote.
 */
public class UploadFile {

    private static final MediaType IMAGE_JPEG = MediaType.parse("image/jpeg");

    /**
     * The bytes are read from the content resolver when the request is written, so a Uri that
     * cannot be opened reaches the call's onFailure instead of throwing here.
     */
    public MultipartBody.Part photo(final Context context, final Uri uri) {
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return IMAGE_JPEG;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                InputStream in = context.getContentResolver().openInputStream(uri);
                if (in == null) {
                    throw new FileNotFoundException(String.valueOf(uri));
                }
                try (Source source = Okio.source(in)) {
                    sink.writeAll(source);
                }
            }
        };
        return MultipartBody.Part.createFormData("file", fileName(uri.getLastPathSegment()), body);
    }

    public MultipartBody.Part photoFromCamera(Context context, File file) {
        return MultipartBody.Part.createFormData("file", fileName(file.getName()),
                RequestBody.create(IMAGE_JPEG, file));
    }

    private static String fileName(String name) {
        if (name == null || name.isEmpty()) {
            return "photo.jpg";
        }
        return name.contains(".") ? name : name + ".jpg";
    }
}
