package ru.beldador.otk.ui.Fragments.marketClaims;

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
import androidx.fragment.app.FragmentManager;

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
import ru.beldador.otk.mvp.market_zaiav.IMarketZaiavPresenter;
import ru.beldador.otk.mvp.market_zaiav.IMarketZaiavView;
import ru.beldador.otk.mvp.market_zaiav.MarketZaiavPresenter;
import ru.beldador.otk.ui.Fragments.EnumFragments;
import ru.beldador.otk.utils.BusProvider;
import ru.beldador.otk.utils.ConstantManager;

/**
 * Order of a paid service: one of its sub-kinds, which MarketCreateSuperF loaded into the claim
 * dictionary table ("DictType" is the service's id), a description and an optional photo. After the
 * order is saved this screen closes and the list of paid claims opens.
 */
public class MarketCreateF extends Fragment implements IMarketZaiavView, View.OnClickListener {

    private static final String SAVED = "Заявка сохранена";

    MarketZaiavPresenter mPresenter = MarketZaiavPresenter.getInstance();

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
    private FullDataManager mFullDataManager;
    /**
     * The kinds in spinner order.
     */
    private List<ClaimDictModel> mKinds;
    private File mCameraFile;
    private File mPhotoFile;
    private Uri mPhotoUri;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_market_create, container, false);
        ButterKnife.bind(this, view);

        try {
            mFullDataManager = FullDataManager.getInstance();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        mPhoto.setOnClickListener(this);
        mSend.setOnClickListener(this);

        mPresenter.takeView(this);
        // The sub-kinds may still be loading; onLoadEnd shows them again when the load ends.
        BusProvider.INSTANCE.getInstance().register(this);
        fillKinds();
        return view;
    }

    @Override
    public void onDestroyView() {
        BusProvider.INSTANCE.getInstance().unregister(this);
        // Messages go back to the list of paid claims if it is open.
        Fragment list = getActivity().getSupportFragmentManager().findFragmentByTag(EnumFragments.FragmentMarket.toString());
        if (list instanceof IMarketZaiavView) {
            mPresenter.takeView((IMarketZaiavView) list);
        } else {
            mPresenter.dropView();
        }
        super.onDestroyView();
    }

    @Subscribe
    public void onLoadEnd(BusProvider.EventLoadEnd event) {
        fillKinds();
    }

    private void fillKinds() {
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

    @Override
    public IMarketZaiavPresenter getPresenter() {
        return mPresenter;
    }

    /**
     * The presenter's messages, and this screen's own. "Заявка сохранена" closes the screen.
     */
    @Override
    public void showMessage(String message) {
        if (getView() != null) {
            Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).show();
        }
        if (SAVED.equals(message) && isAdded()) {
            getActivity().getSupportFragmentManager().popBackStackImmediate(EnumFragments.FragmentMarketCreate.toString(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // A new list over the service grid; it loads the claims when it is created.
            BusProvider.INSTANCE.getInstance().post(new BusProvider.eventOpenMarketSpis());
        }
    }

    @Override
    public void initActionBar() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.main_actionbar, null);

        TextView txt = view.findViewById(R.id.actionbar_title);
        txt.setText("Заказ услуги");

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

    public static MarketCreateF newInstance(Bundle args) {
        MarketCreateF fragment = new MarketCreateF();
        fragment.setArguments(args);
        return fragment;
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
            showMessage("Введите описание заказа");
            return;
        }
        int position = mKind.getSelectedItemPosition();
        if (mKinds == null || position < 0 || position >= mKinds.size()) {
            showMessage("Выберите вид услуги");
            return;
        }
        final int kindId = mKinds.get(position).id.intValue();

        if (mPhotoUri == null && mPhotoFile == null) {
            mPresenter.creMarketClaim(new CreateClaimReq(kindId, description));
            return;
        }

        MultipartBody.Part part = mPhotoUri != null
                ? new UploadFile().photo(mContext, mPhotoUri)
                : new UploadFile().photoFromCamera(mContext, mPhotoFile);
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadStart());
        // Answers go through the presenter, so they reach the paid claims list if this screen is gone.
        mFullDataManager.uploadPhoto(part).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.code() != 200 || response.body() == null) {
                    BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
                    mPresenter.ShowMessage("Ошибка, код: " + response.code());
                    return;
                }
                mFullDataManager.CreateClaimPaidPhoto(new CreateClaimReq2(kindId, description, response.body()))
                        .enqueue(new Callback<NullRes>() {
                            @Override
                            public void onResponse(Call<NullRes> call, Response<NullRes> response) {
                                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
                                mPresenter.ShowMessage(response.code() == 200 ? SAVED : "Ошибка, код: " + response.code());
                            }

                            @Override
                            public void onFailure(Call<NullRes> call, Throwable t) {
                                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
                                mPresenter.ShowMessage("Ошибка: " + t.getMessage());
                            }
                        });
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
                mPresenter.ShowMessage("Ошибка: " + t.getMessage());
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
        if (requestCode == 92 && data != null && data.getData() != null) {
            mPhotoUri = data.getData();
            mPhotoFile = null;
        } else if (requestCode == 91 && mCameraFile != null) {
            mPhotoFile = mCameraFile;
            mPhotoUri = null;
        } else {
            return;
        }
        mPhotoState.setText("Фото прикреплено");
    }
}
