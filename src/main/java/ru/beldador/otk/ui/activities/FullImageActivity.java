/*
 * Shows a single image on its own screen. A non-blank "ImageUrl" extra is loaded through Picasso,
 * first from cache only and then again allowing network if that fails. A blank extra falls back to
 * the image URI stored in preferences, or to temp.jpg in the app's external files directory when
 * that preference is blank too. The context for Picasso and toasts comes from the data manager
 * rather than from this activity.
 */
package ru.beldador.otk.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import ru.beldador.otk.R;
import ru.beldador.otk.data.managers.FullDataManager;

public class FullImageActivity extends Activity {
    private ImageView mImageView;
    private String mImageUrl;
    private Context mContext;
    private FullDataManager mDataManager;


    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.full_image);
        Intent intent = getIntent( );
        mImageView= findViewById(R.id.full_image_view);
        try {
            mDataManager = FullDataManager.getInstance();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // The data manager's context is used instead of the activity, so Picasso requests and
        // toasts are bound to it.
        mContext = mDataManager.getContext();
        Bundle bundle =  intent.getExtras();
        mImageUrl = bundle.getString("ImageUrl");
        // -- Set image
        if (mImageUrl.trim().length() > 0 ) {
            LoadImage(mImageUrl);
        } else {
            try {

                Uri imageUri= Uri.parse(mDataManager.getPreferencesManager().getImage_url());
                // The URI is reset to null first because ImageView skips reloading when given the
                // same URI it already shows.
                mImageView.setImageURI(null);
                mImageView.setImageURI(imageUri);
                if (mDataManager.getPreferencesManager().getImage_url().trim().length()==0){
                    // When the stored URL is blank the file is read from getExternalFilesDir(null)
                    // plus the separator plus "temp.jpg".
                    mImageView.setImageURI(Uri.parse(mContext.getExternalFilesDir(null)+ File.separator+"temp.jpg"));
                }else {
                    mImageView.setImageURI(imageUri);
                }
            }catch (Exception e){
                // Any failure while parsing or loading shows the exception message and falls back
                // to the add-photo drawable.
                Toast.makeText(mContext,"err "+e.getMessage(),Toast.LENGTH_SHORT).show();
                mImageView.setImageResource(R.drawable.btn_add_photo);
            }
        }
    }

    private void LoadImage(final String url){
        // Invalidating first removes Picasso's memory-cached bitmap for this URL, so the view does
        // not show a stale image.
        Picasso.with(mContext)
                .invalidate(url);
        Picasso.with(mContext)
                .load(url)
                .placeholder(getResources().getDrawable(R.drawable.user_photo))
                .error(getResources().getDrawable(R.drawable.user_photo))
                .networkPolicy(NetworkPolicy.OFFLINE)
                .resize(200, 0)
                .into(mImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                        try {
                            FullDataManager.getInstance().getPicassoCache().getPicassoInstance();
                            // The retry uses Picasso's default network policy, so it may fetch
                            // over the network, and it sets no error drawable.
                            Picasso.with(mContext)
                                    .load(url)
                                    .placeholder(mContext.getResources().getDrawable(R.drawable.user_photo))
                                    .resize(200, 0)
                                    .into(mImageView);
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        } catch (KeyManagementException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

}
