package ru.beldador.otk.ui.Fragments.claims;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.beldador.otk.R;
import ru.beldador.otk.data.managers.FullDataManager;
import ru.beldador.otk.data.network.req.CreateClaimReq;
import ru.beldador.otk.data.network.req.CreateClaimReq2;
import ru.beldador.otk.data.network.req.UploadFile;
import ru.beldador.otk.data.network.res.NullRes;
import ru.beldador.otk.data.storage.models.ClaimDictModel;
import ru.beldador.otk.utils.BusProvider;
import ru.beldador.otk.utils.ConstantManager;

/**
 * A new claim or paid order: a kind from the claim dictionary table, a description and an optional
 * photo from the gallery or the camera. The subclass names the screen, talks to its presenter (each
 * implements its own view interface), sends the claim and says what happens after it is saved.
 */
public abstract class BaseClaimCreateF extends Fragment implements View.OnClickListener {

    protected static final String SAVED = "Заявка сохранена";

    @BindView(R.id.create_kind_label)
    TextView mKindLabel;
    @BindView(R.id.create_kind)
    Spinner mKind;
    @BindView(R.id.create_description)
    EditText mDescription;
    @BindView(R.id.create_photo)
    Button mPhoto;
    @BindView(R.id.create_photo_state)
    TextView mPhotoState;
    @BindView(R.id.create_send)
    Button mSend;

    private Context mContext;
    protected FullDataManager mFullDataManager;
    /**
     * The kinds in spinner order.
     */
    private List<ClaimDictModel> mKinds;
    private File mCameraFile;
    private File mPhotoFile;
    private Uri mPhotoUri;

    /**
     * Otto finds @Subscribe methods only on the registered object's own class, not on its
     * superclasses, so this listener is registered in place of the fragment.
     */
    private final Object mBusListener = new Object() {
        @Subscribe
        public void onLoadEnd(BusProvider.EventLoadEnd event) {
            fillKinds();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_claims_create, container, false);
        ButterKnife.bind(this, view);
        mKindLabel.setText(kindLabel());

        try {
            mFullDataManager = FullDataManager.getInstance();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        mPhoto.setOnClickListener(this);
        mSend.setOnClickListener(this);

        takePresenterView();
        // fillKinds shows the kinds each time a load ends; loadKinds starts their load or shows them.
        BusProvider.INSTANCE.getInstance().register(mBusListener);
        loadKinds();
        return view;
    }

    @Override
    public void onDestroyView() {
        BusProvider.INSTANCE.getInstance().unregister(mBusListener);
        giveBackPresenterView();
        super.onDestroyView();
    }

    /**
     * Shows the kinds stored in the claim dictionary table, keeping the selected one.
     */
    protected void fillKinds() {
        int selected = mKind.getSelectedItemPosition();
        mKinds = mFullDataManager.getClaimDictModelListFromDatabase();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item,
                mFullDataManager.getClaimDictNameListFromDB());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mKind.setAdapter(adapter);
        if (selected >= 0 && selected < mKinds.size()) {
            mKind.setSelection(selected);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initActionBar();
    }

    /**
     * The presenter's messages, and this screen's own. "Заявка сохранена" closes the screen.
     */
    public void showMessage(String message) {
        if (getView() != null) {
            Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).show();
        }
        if (SAVED.equals(message) && isAdded()) {
            onSaved();
        }
    }

    public void initActionBar() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.main_actionbar, null);

        TextView txt = view.findViewById(R.id.actionbar_title);
        txt.setText(title());

        view.findViewById(R.id.actionbar_menu).setVisibility(View.GONE);
        view.findViewById(R.id.actionbar_settings).setVisibility(View.GONE);

        View back = view.findViewById(R.id.actionbar_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventSetActionBar(view));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_photo:
                openImageDialog();
                break;
            case R.id.create_send:
                send();
                break;
        }
    }

    private void send() {
        final String description = mDescription.getText().toString().trim();
        if (description.isEmpty()) {
            showMessage(noDescriptionMessage());
            return;
        }
        int position = mKind.getSelectedItemPosition();
        if (mKinds == null || position < 0 || position >= mKinds.size()) {
            showMessage(noKindMessage());
            return;
        }
        final int kindId = mKinds.get(position).id.intValue();

        if (mPhotoUri == null && mPhotoFile == null) {
            createClaim(new CreateClaimReq(kindId, description));
            return;
        }

        MultipartBody.Part part = mPhotoUri != null
                ? new UploadFile().photo(mContext, mPhotoUri)
                : new UploadFile().photoFromCamera(mContext, mPhotoFile);
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadStart());
        // Answers go through the presenter, so they reach the list if this screen is gone.
        mFullDataManager.uploadPhoto(part).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.code() != 200 || response.body() == null) {
                    BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
                    showPresenterMessage("Ошибка, код: " + response.code());
                    return;
                }
                createClaimPhoto(new CreateClaimReq2(kindId, description, response.body()))
                        .enqueue(new Callback<NullRes>() {
                            @Override
                            public void onResponse(Call<NullRes> call, Response<NullRes> response) {
                                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
                                showPresenterMessage(response.code() == 200 ? SAVED : "Ошибка, код: " + response.code());
                            }

                            @Override
                            public void onFailure(Call<NullRes> call, Throwable t) {
                                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
                                showPresenterMessage("Ошибка: " + t.getMessage());
                            }
                        });
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
                showPresenterMessage("Ошибка: " + t.getMessage());
            }
        });
    }

    private void openImageDialog() {
        AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
        ad.setTitle(getString(R.string.avatar_load_info));
        // Items of photo_menu: 0 gallery, 1 camera, 2 cancel.
        ad.setItems(getResources().getStringArray(R.array.photo_menu), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        loadPhotoFromGallary();
                        break;
                    case 1:
                        loadPhotoFromCamera();
                        break;
                    default:
                        dialog.cancel();
                        break;
                }
            }
        });
        ad.show();
    }

    private void loadPhotoFromGallary() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
        startActivityForResult(Intent.createChooser(photoPickerIntent, getString(R.string.avatar_select)),
                ConstantManager.Companion.getREQUEST_GALLARY_PICTURE());
    }

    private void loadPhotoFromCamera() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The fragment's own request, so that the answer comes to onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    ConstantManager.Companion.getCAMERA_REQUEST_PERMISSION_CODE());
            return;
        }
        // Lets the file:// Uri below reach the camera app.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        try {
            mCameraFile = File.createTempFile("IMG_" + new SimpleDateFormat("yyyyMMdd").format(new Date()), ".jpg",
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        } catch (IOException e) {
            showMessage("Ошибка: " + e.getMessage());
            return;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
        startActivityForResult(takePictureIntent, ConstantManager.Companion.getREQUEST_CAMERA_PICTURE());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            loadPhotoFromCamera();
        } else {
            showMessage("Нет разрешения на камеру");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // 92 = gallery (the picked Uri), 91 = camera (the file it wrote).
        if (requestCode == ConstantManager.Companion.getREQUEST_GALLARY_PICTURE() && data != null && data.getData() != null) {
            mPhotoUri = data.getData();
            mPhotoFile = null;
        } else if (requestCode == ConstantManager.Companion.getREQUEST_CAMERA_PICTURE() && mCameraFile != null) {
            mPhotoFile = mCameraFile;
            mPhotoUri = null;
        } else {
            return;
        }
        mPhotoState.setText("Фото прикреплено");
    }

    /**
     * The kind label above the spinner.
     */
    protected abstract String kindLabel();

    /**
     * The action bar's title.
     */
    protected abstract String title();

    protected abstract String noDescriptionMessage();

    protected abstract String noKindMessage();

    /**
     * Makes this screen the presenter's view.
     */
    protected abstract void takePresenterView();

    /**
     * Gives the presenter's messages back to the list if it is open, else drops the view.
     */
    protected abstract void giveBackPresenterView();

    /**
     * Shows the kinds, now or when their load ends (fillKinds runs on each EventLoadEnd).
     */
    protected abstract void loadKinds();

    /**
     * Shows a message through the presenter, which reaches the list if this screen is gone.
     */
    protected abstract void showPresenterMessage(String message);

    /**
     * Sends a claim without a photo; the presenter reports the outcome.
     */
    protected abstract void createClaim(CreateClaimReq req);

    /**
     * The request that sends a claim with an uploaded photo.
     */
    protected abstract Call<NullRes> createClaimPhoto(CreateClaimReq2 req);

    /**
     * Runs after the claim is saved, while the screen is added.
     */
    protected abstract void onSaved();
}
