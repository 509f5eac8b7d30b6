/*
 * Lets the user replace their profile avatar and shows the current one. A floating button opens a
 * dialog with gallery, camera or cancel. The chosen image comes back through onActivityResult and
 * goes to postPhoto, which uploads it as a multipart part through the data manager and then
 * reloads the avatar with Picasso. The profile read in onCreateView supplies the user id for both
 * the upload and the image URL. Loading state and the action bar are posted as events on the
 * shared bus for the host to apply.
 */
package ru.beldador.otk.ui.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

import ru.beldador.otk.R;
import ru.beldador.otk.data.managers.FullDataManager;
import ru.beldador.otk.data.network.req.UploadFile;
import ru.beldador.otk.data.network.res.UserProfileRes;
import ru.beldador.otk.data.network.types.MyImages;
import ru.beldador.otk.mvp.profile.ProfilePresenter;
import ru.beldador.otk.utils.AppConfig;
import ru.beldador.otk.utils.BusProvider;
import ru.beldador.otk.utils.ConstantManager;

public class AvatarFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    ProfilePresenter mPresenter = ProfilePresenter.getInstance();
    @BindView(R.id.fab)
    FloatingActionButton mFab;

    @BindView(R.id.new_user_avatar)
    ImageView mImageView;

    /**
     * Set in onAttach and used by every Toast, Picasso call, dialog and permission check, so none
     * of them can run before the fragment is attached.
     */
    private Context mContext;
    /**
     * Target file for a camera capture. It is created just before the camera is launched, then
     * read in onActivityResult and by postPhoto(1) after the camera returns.
     */
    private File mPhotoFile;
    /**
     * Holds the gallery URI between insertPhotoToProfile(Uri) and postPhoto(0), which reads it
     * back with getUri.
     */
    private MyImages mImages;
    private FullDataManager mDataManager;
    private UserProfileRes mProfile;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_avatar, container, false);

        try {
            mDataManager = FullDataManager.getInstance();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        ButterKnife.bind(this, view);
        // mProfile must be set here, before reLoadAvatar and any upload, because both use its
        // applicationUserId.
        mProfile = mDataManager.getUserProfile();
        initView();

        mImages = new MyImages();

        // The button is the only entry point into the pick-and-upload flow.
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageDialog();
            }
        });


        reLoadAvatar();

        return view;
    }





    /**
     * The memory-cache entry for the avatar URL is invalidated first so that a freshly uploaded
     * picture is not served from it. The load then uses the OFFLINE policy, which reads only
     * Picasso's disk cache. If that misses, onError repeats the load without the policy.
     * resize(200, 0) scales the width to 200 pixels and keeps the aspect ratio.
     */
    private void reLoadAvatar() {

        Picasso.with(mContext).invalidate(AppConfig.Companion.getPHOTO_URL() + "GetAvatar?applicationUserId=" + mProfile.applicationUserId);
        Picasso.with(mContext)
                .load(AppConfig.Companion.getPHOTO_URL() + "GetAvatar?applicationUserId=" + mProfile.applicationUserId)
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
                        //Try again online if cache failed
                        ProfilePresenter.getInstance().getPicassoCache().getPicassoInstance();
                        // This retry has no network policy, so Picasso may fetch from the server.
                        // It also has no error drawable, so if it fails the placeholder stays
                        // shown.
                        Picasso.with(mContext)
                                .load(AppConfig.Companion.getPHOTO_URL() + "GetAvatar?applicationUserId=" + mProfile.applicationUserId)
                                .placeholder(mContext.getResources().getDrawable(R.drawable.user_photo))
                                .resize(200, 0)
                                .into(mImageView);
                    }
                });
    }


    @Override
    public void onResume() {
        super.onResume();
        initActionBar();
    }

    public static AvatarFragment newInstance() {
        return new AvatarFragment();
    }


    /**
     * A new bar view is inflated on every resume and sent over the bus for the host to install.
     * Here menu and settings are hidden and the back arrow is shown; tapping back pops the host's
     * fragment back stack.
     */
    public void initActionBar() {
        View actionBarView = LayoutInflater.from(mContext).inflate(R.layout.main_actionbar, null);

        TextView txt = actionBarView.findViewById(R.id.actionbar_title);
        txt.setText("Аватар");

        ImageView img = actionBarView.findViewById(R.id.actionbar_menu);
        img.setVisibility(View.GONE);

        img = actionBarView.findViewById(R.id.actionbar_settings);
        img.setVisibility(View.GONE);

        View v = actionBarView.findViewById(R.id.actionbar_back);
        v.setVisibility(View.VISIBLE);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventSetActionBar(actionBarView));


    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            
        }
    }
    private void initView() {

    }


    /**
     * Returns an empty string for the literal text "null", even with spaces around it. A null
     * argument makes trim throw, and the catch also returns an empty string. Any other name comes
     * back unchanged. For example, " null " gives "".
     */
    private String getFileUrl(String fileName) {
        try {
            if (fileName.trim().equals("null")) return "";
        } catch (Exception e) {
            return "";
        }
        return fileName;
    }



    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {

        }
    }


    /**
     * The camera branch does not read the returned intent; the picture is already in mPhotoFile,
     * which was passed as EXTRA_OUTPUT. Any exception from the upload path is shown as a toast
     * prefixed "Act_res".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {
                // gallery pick
                case 92:
                    // A gallery result with no intent carries no URI, so nothing is uploaded.
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        Uri selectedImage = data.getData();

                        insertPhotoToProfile(selectedImage);
                    }
                    break;

                // camera capture
                case 91:
                    if (resultCode == Activity.RESULT_OK && mPhotoFile != null) {

                        insertPhotoToProfile(mPhotoFile);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Toast.makeText(mContext, "Act_res " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the URI in mImages because postPhoto(0) reads it from there, not from a parameter.
     */
    private void insertPhotoToProfile(Uri photo) {
        try {
            mImages.setUri(photo);
            postPhoto(0);
        } catch (Exception e) {
            Toast.makeText(mContext, "pic" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The parameter is not read. postPhoto(1) builds the part from the mPhotoFile field, which is
     * the same file the camera branch passes in.
     */
    private void insertPhotoToProfile(File photo) {
        try {
            postPhoto(1);
        } catch (Exception e) {
            Toast.makeText(mContext, "pic" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Source 0 builds the part from the gallery URI; any other value uses mPhotoFile.
     * EventLoadStart is posted before the request is queued. Both callbacks post EventLoadEnd
     * first, so the loading indicator is ended whatever the outcome.
     */
    private void postPhoto(int source) {
        MultipartBody.Part part = source == 0 ? new UploadFile().photo(mContext, mImages.getUri())
                : new UploadFile().photoFromCamera(mContext, mPhotoFile);
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadStart());
        mDataManager.uploadAvatar(mProfile.applicationUserId, part).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
                // The user may have left this screen before the answer came.
                if (!isAdded()) return;
                // On a 2xx reply the avatar is reloaded past the cache, and EventSetCircleAvatar
                // lets other screens refresh their copy. Any other status shows its HTTP code.
                if (response.isSuccessful()) {
                    reLoadAvatar();
                    BusProvider.INSTANCE.getInstance().post(new BusProvider.EventSetCircleAvatar());
                } else {
                    Toast.makeText(mContext, "Ошибка, код: " + response.code(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
                // Covers network errors and requests that could not be executed; the throwable's
                // message is shown as is.
                Toast.makeText(mContext, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public File getPhotoFile() {
        return mPhotoFile;
    }

    /**
     * The items come from R.array.photo_menu. Positions 0, 1 and 2 are handled as gallery, camera
     * and cancel.
     */
    private void openImageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.avatar_load_info));
        String[] names = getResources().getStringArray(R.array.photo_menu);
        builder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                // a failed option falls through to the next one
                switch (item) {
                    case 0:


                        try {
                            loadPhotoFromGallary();
                            // The break is reached only if the call returns without throwing. If
                            // it throws, a toast is shown and control falls into case 1, which
                            // tries the camera.
                            break;
                        } catch (Exception e) {
                            Toast.makeText(mContext, "dial "+e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    case 1:
                        try {
                            loadPhotoFromCamera();
                            break;
                        } catch (Exception e) {
                            Toast.makeText(mContext, "dial " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    case 2:
                        try {
                            dialog.cancel();
                        } catch (Exception e) {
                            Toast.makeText(mContext, "dial " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Picks from external media images, wrapped in a system chooser titled with avatar_select. The
     * result returns to onActivityResult under REQUEST_GALLARY_PICTURE.
     */
    private void loadPhotoFromGallary() {

        try {
            Intent takeGalaryPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            takeGalaryPhoto.setType("image/*");
            startActivityForResult(Intent.createChooser(takeGalaryPhoto, getString(R.string.avatar_select)), ConstantManager.Companion.getREQUEST_GALLARY_PICTURE());
        } catch (Exception e) {
            Toast.makeText(mContext, "gall"+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both CAMERA and WRITE_EXTERNAL_STORAGE must already be granted. Otherwise both are
     * requested, and onRequestPermissionsResult calls this method again once they are granted.
     */
    private void loadPhotoFromCamera() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            //Открыватель камеры

            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            // The VM policy set just above has no detectors enabled, so StrictMode's file-URI
            // exposure check is off. That check would otherwise stop Uri.fromFile below from being
            // handed to the camera app.
            Intent takeCameraPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Cleared so a failed createImageFile cannot leave the file from an earlier capture in
            // place. With a null file the camera is not started at all.
            mPhotoFile = null;
            try {
                mPhotoFile = createImageFile();

            } catch (IOException e) {
                e.printStackTrace();
            }

            if (mPhotoFile != null) {
                takeCameraPhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
                startActivityForResult(takeCameraPhoto, ConstantManager.Companion.getREQUEST_CAMERA_PICTURE());
            }
        } else {
            //Запросить разрешение
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                    , ConstantManager.Companion.getCAMERA_REQUEST_PERMISSION_CODE());
        }
    }




    /**
     * The name is "IMG_" plus the day as yyyyMMdd. createTempFile adds random characters, so
     * several captures on the same day still get distinct files in the public Pictures directory.
     */
    private File createImageFile() throws IOException {
        //название файла со штампом времени
        String imageFileName = "IMG_" + new SimpleDateFormat("yyyyMMdd").format(new Date());
        //путь к положению изображения
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        //Простое добавление в Галарею
        try {
            // Registers the file's path with MediaStore so the gallery lists it. If this fails,
            // only a toast is shown and the file is still returned.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.MediaColumns.DATA, image.getAbsolutePath());
            mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            Toast.makeText(mContext, "tmp"+e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        return (image);
    }

    /**
     * Both results must be granted, in the order requested: CAMERA first, then storage. Anything
     * else, including an empty array from an interrupted request, opens the app settings screen.
     * The request code is not checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean hasPermission = (grantResults.length > 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED);
        if (hasPermission) {
            loadPhotoFromCamera();
        } else {
            openApplicationSetting();
        }
    }

    /**
     * Opens the system details page for this package, where the user can grant the permissions by
     * hand.
     */
    public void openApplicationSetting() {
        try {
            Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + mContext.getPackageName()));
            startActivityForResult(appSettingsIntent, ConstantManager.Companion.getPERMISSION_REQUEST_KEY());
        } catch (Exception e) {
            Toast.makeText(mContext, "sett"+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

}
