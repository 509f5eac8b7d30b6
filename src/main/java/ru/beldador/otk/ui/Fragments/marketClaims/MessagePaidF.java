/*
 * Shows and extends the comment thread of one paid claim: a list view bound to a shared message
 * list, a text field with a send button, and a button that attaches a picture from the gallery or
 * the camera. A successful load asks the data manager for the thread, clears the list and rebuilds
 * it from the answer, marking comments without an employee as the user's own. Sending text, and
 * linking an uploaded picture's returned file reference to the claim, both end by reloading the
 * thread, whether that request succeeds or fails. Picture picking first checks camera and storage
 * permissions; if they are missing it asks for them, then resumes the option that asked or opens
 * the app's settings.
 */
package ru.beldador.otk.ui.Fragments.marketClaims;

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
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.beldador.otk.R;
import ru.beldador.otk.data.managers.FullDataManager;
import ru.beldador.otk.data.network.req.AddClaimPaidCommentReq;
import ru.beldador.otk.data.network.req.AddClaimPaidFileReq;
import ru.beldador.otk.data.network.req.UploadFile;
import ru.beldador.otk.data.network.res.MessagesRes;
import ru.beldador.otk.data.network.res.NullRes;
import ru.beldador.otk.data.network.types.MyImages;
import ru.beldador.otk.ui.activities.FullImageActivity;
import ru.beldador.otk.ui.adapters.MessageAdapter;
import ru.beldador.otk.utils.BusProvider;
import ru.beldador.otk.utils.ChatMessage;
import ru.beldador.otk.utils.ConstantManager;

public class MessagePaidF extends Fragment {
    @BindView(R.id.fab)
    FloatingActionButton mFab;
    @BindView(R.id.fabFile)
    FloatingActionButton mFabFile;
    @BindView(R.id.input)
    EditText mInput;

    /**
     * Set in onAttach and used for every toast, dialog, inflation and permission check, so those
     * calls rely on the fragment being attached.
     */
    private Context mContext;
    private FullDataManager mDataManager;

    private boolean mRefresh;
    private String mClaimId;
    private MessageAdapter mAdapter;
    /**
     * The adapter is built on this same list object, so any change here shows up only after
     * mAdapter.notifyDataSetChanged() is called.
     */
    ArrayList<ChatMessage> mMessageList = new ArrayList<>();

    /**
     * File the camera writes into, kept between launching the camera and onActivityResult; it is
     * null when file creation failed.
     */
    private File mPhotoFile;
    /**
     * Holds the gallery image URI between onActivityResult and postPhoto(0), which reads it back.
     */
    private MyImages mImages;

    public MessagePaidF() {
    
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_layout, container, false);
        ButterKnife.bind(this, view);

        // The load-start event is posted before the request is queued; both callbacks of
        // getMessageList post the matching load-end event.
        mRefresh = true;

        try {
            mDataManager = FullDataManager.getInstance();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        // Without a "claimsId" argument, mClaimId stays null, and both the title and the
        // requests then use null.
        if (getArguments() != null && getArguments().containsKey("claimsId"))
            mClaimId = getArguments().getString("claimsId");

        // The adapter must exist before getMessageList runs, because the callback notifies it.
        mAdapter = new MessageAdapter(mContext, mMessageList);
        ListView listView = view.findViewById(R.id.chat_list);
        listView.setAdapter(mAdapter);
        initActionBar();

        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadStart());

        getMessageList();

        mImages = new MyImages();
        
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInput.getText().toString().trim().equals("")) {
                    Toast.makeText(mContext, "Пожалуйста, введите текст перед отправкой ", Toast.LENGTH_SHORT).show();
                } else {
                    // The request is queued before the local copy is added. Its callback later
                    // runs on the main thread and calls getMessageList, whose answer replaces the
                    // list, so the copy added below only shows until the server's list arrives.
                    setNewMessage(new AddClaimPaidCommentReq(mClaimId, mInput.getText().toString().trim()));

                    // Uses the same "Вы"/"0" sender pair that generateModels gives comments
                    // without an employee, so this copy looks like the server's version of it.
                    mMessageList.add(new ChatMessage(mInput.getText().toString().trim(),
                            "Вы",
                            "0",
                            (String) DateFormat.format("dd-MM-yyyy (HH:mm:ss)", new Date().getTime())
                    ));

                    mAdapter.notifyDataSetChanged();

                    mInput.setText("");
                }
            }
        });

        mFabFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageDialog();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The action bar is rebuilt on every resume, so the title and back button come back after
        // another screen has replaced them.
        initActionBar();
        mRefresh = true;
    }

    //Настройка вида ActionBar
    public void initActionBar() {
        // A new view is inflated on each call and handed over through the bus; the title reads
        // mClaimId as it stands, so with no argument it ends in "null".
        View customNav = LayoutInflater.from(mContext).inflate(R.layout.main_actionbar, null);

        TextView title = customNav.findViewById(R.id.actionbar_title);
        title.setText("Комментарии к заявке №" + mClaimId);

        ImageView ivMenu = customNav.findViewById(R.id.actionbar_menu);
        ivMenu.setVisibility(View.GONE);
        ivMenu.setImageResource(R.drawable.ic_dehaze_black_24dp);

        customNav.findViewById(R.id.actionbar_settings).setVisibility(View.GONE);

        View ivBack = customNav.findViewById(R.id.actionbar_back);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops the fragment back stack, which returns to the screen that added this
                // fragment.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventSetActionBar(customNav));
    }

    public void getMessageList()
    {
        mDataManager.GetMessagesPaid(mClaimId).enqueue(new Callback<MessagesRes>() {
            @Override
            public void onResponse(Call<MessagesRes> call, Response<MessagesRes> response) {
                // Only code 200 rebuilds the list; any other code keeps the current messages and
                // shows the code, for example "Ошибка, код: 500".
                if (response.code() == 200) {
                    // generateModels only appends, so the list is emptied here, together with the
                    // notify below; each answer then replaces the list, however reloads overlap.
                    mMessageList.clear();
                    generateModels(response.body().commentList);
                    mAdapter.notifyDataSetChanged();
                }
                else {
                    Toast.makeText(mContext, "Ошибка, код: " + Integer.toString(response.code()), Toast.LENGTH_SHORT).show();
                }
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
            }

            @Override
            public void onFailure(Call<MessagesRes> call, Throwable t) {
                Toast.makeText(mContext, t.getMessage(), Toast.LENGTH_LONG).show();
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
            }
        });
    }

    private void generateModels(List<MessagesRes.CommentList> commentList)
    {

        // Comments with an employee get that employee's display name and sender id "1". All others
        // count as the user's own and get "Вы" and "0".
        for (MessagesRes.CommentList commentItem : commentList) {
            String senderName;
            String senderId;

            if (commentItem.employee != null) {
                senderName = commentItem.employee.displayName;
                senderId = "1";
            }
            else {
                senderName = "Вы";
                senderId = "0";
            }

            String urlImage = getFileUrl(commentItem.exchangeFileId);

            String date;
            try {
                // The server's formatted creation time is used as given; the catch branch would
                // put in the current time in the same pattern as locally added messages.
                date = commentItem.creationTimeString;
            } catch (Throwable t)
            {
                date = (String)DateFormat.format("dd-MM-yyyy (HH:mm:ss)", new Date().getTime());
            }

            mMessageList.add(new ChatMessage(
                    commentItem.comment,
                    senderName,
                    senderId,
                    date,
                    urlImage
            ));
        }
    }

    /**
     * Maps a missing file reference to "" and passes any other value through untrimmed: null (the
     * trim throws) gives "", " null " gives "", "42" gives "42".
     */
    private String getFileUrl(String img)
    {
        boolean isNull;
        try {
            isNull = img.trim().equals("null");
        } catch (Exception e)
        {
            return "";
        }
        if (isNull) return "";

        return img;
    }

    /**
     * The bundle is expected to carry the claim id as a string under "claimsId", which
     * onCreateView reads.
     */
    public static MessagePaidF newInstance(Bundle bundle) {
        MessagePaidF fragment = new MessagePaidF();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setNewMessage(AddClaimPaidCommentReq comment)
    {
        // The thread is reloaded on any answer, including non-200 codes, so the list matches the
        // server whatever the outcome; only a transport failure also shows a toast.
        mDataManager.AddClaimCommentPaid(comment).enqueue(new Callback<NullRes>() {
            @Override
            public void onResponse(Call<NullRes> call, Response<NullRes> response) {
                getMessageList();
            }

            @Override
            public void onFailure(Call<NullRes> call, Throwable t) {
                Toast.makeText(mContext, "Ошибка: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                getMessageList();
            }
        });
    }

    public void setNewFile(AddClaimPaidFileReq file)
    {
        // As with text comments, the thread is reloaded after both outcomes, but a failure here
        // shows no message.
        mDataManager.AddClaimPaidFile(file).enqueue(new Callback<NullRes>() {
            @Override
            public void onResponse(Call<NullRes> call, Response<NullRes> response) {
                getMessageList();
            }

            @Override
            public void onFailure(Call<NullRes> call, Throwable t) {
                getMessageList();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on pause and set again in onResume and onCreateView.
        mRefresh = false;
    }

    //region ============ Image Downloading ==============

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {

                case 91: // camera picture
                    // The camera was told to write into mPhotoFile, so only that file is checked
                    // here; the returned intent is not used.
                    if (resultCode == Activity.RESULT_OK && mPhotoFile != null) {
                        insertPhotoToProfile(mPhotoFile);
                    }
                    break;
                case 92: // gallery picture
                    // A gallery pick returns the image's content URI in the result intent, so a
                    // missing intent means nothing was chosen.
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        Uri selectedImageUri = data.getData();
                        insertPhotoToProfile(selectedImageUri);
                    }
                    break;
            }
        } catch (Exception e) {
            Toast.makeText(mContext, "Act_res " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void insertPhotoToProfile(Uri uri) {
        try {
            // The URI is stored first because postPhoto(0) reads it from mImages rather than
            // taking it as an argument.
            mImages.setUri(uri);
            postPhoto(0);
        } catch (Exception e) {
            Toast.makeText(mContext, "pic" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void insertPhotoToProfile(File file) {
        try {
            // Uploads mPhotoFile, the file the camera was told to write into.
            postPhoto(1);
        } catch (Exception e) {
            Toast.makeText(mContext, "pic" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the file from the last camera launch; it is null before any launch or after a failed
     * file creation.
     */
    public File getPhotoFile() {
        return mPhotoFile;
    }

    private void openImageDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setTitle(getString(R.string.avatar_load_info));

        // The item positions 0, 1 and 2 map to gallery, camera and cancel in the switch below, so
        // the order in the photo_menu array must match.
        String[] selectableItems = getResources().getStringArray(R.array.photo_menu);

        alert.setItems(selectableItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // on failure each case falls through to the next one
                switch (which) {
                    case 0: // pick from gallery
                        try {
                            loadPhotoFromGallary();
                            break;
                        } catch (Exception e) {
                            Toast.makeText(mContext, "dial " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    case 1: // take from camera
                        try {
                            loadPhotoFromCamera();
                            break;
                        } catch (Exception e) {
                            Toast.makeText(mContext, "dial " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    case 2: // cancel
                        try {
                            dialog.cancel();

                            break;
                        } catch (Exception e) {
                            Toast.makeText(mContext, "dial " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                }
            }
        });
        alert.show();
    }

    public void openFullImage() {
        // No extras are added, so FullImageActivity gets no image from this call.
        Intent intent = new Intent(mContext, FullImageActivity.class);

        startActivity(intent);
    }

    private void loadPhotoFromGallary() {
        // The gallery option also requires both camera and storage permissions; when either is
        // missing, both are requested under the gallery code, so onRequestPermissionsResult sends
        // a grant back to this method.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ) {

            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            try {
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, getString(R.string.avatar_select)), ConstantManager.Companion.getREQUEST_GALLARY_PICTURE());
            } catch (Exception e) {
                Toast.makeText(mContext, "gall" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, ConstantManager.Companion.getREQUEST_GALLARY_PICTURE());
        }
    }

    private void loadPhotoFromCamera() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ) {

            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            // Cleared first so a failed createImageFile cannot leave the previous photo's file in
            // place for onActivityResult to upload.
            mPhotoFile = null;

            try {
                mPhotoFile = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (mPhotoFile != null) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT the camera saves the full image into this file instead of
                // returning it in the result intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));

                startActivityForResult(takePictureIntent, ConstantManager.Companion.getREQUEST_CAMERA_PICTURE());
            }
        } else {
            // Missing permissions are requested under the camera permission code; any granted code
            // other than the gallery one leads back to loadPhotoFromCamera.
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, ConstantManager.Companion.getCAMERA_REQUEST_PERMISSION_CODE());
        }
    }

    private File createImageFile() throws IOException {

        // createTempFile appends random characters to the prefix, so two photos on the same day,
        // both "IMG_" plus the date, still get different names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String imageFileName = "IMG_" + timeStamp;
        File image = File.createTempFile(
                imageFileName,
                ".jpg",
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        );
        // Registering the file with the media store is done separately; if it fails, the toast
        // shows but the created file is still returned and used.
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.MediaColumns.DATA, image.getAbsolutePath());
            mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            Toast.makeText(mContext, "tmp" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        return image;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // Both permissions must be granted: fewer than two results, or either one denied, counts
        // as a refusal and opens the app's settings.
        boolean granted = grantResults.length > 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED;
        // A grant goes on to the option that asked for the permissions.
        if (granted && requestCode == ConstantManager.Companion.getREQUEST_GALLARY_PICTURE())
            loadPhotoFromGallary();
        else if (granted)
            loadPhotoFromCamera();
        else {
            openApplicationSetting();
        }
    }

    public void openApplicationSetting() {
        try {
            // The "package:" URI opens the details screen of this app, where the user can grant
            // the refused permissions by hand.
            Intent appSettingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + mContext.getPackageName()));
            startActivityForResult(appSettingIntent, ConstantManager.Companion.getPERMISSION_REQUEST_KEY());
        } catch (Exception e) {
            Toast.makeText(mContext, "sett" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    //endregion

    private void postPhoto(int type) {
        Call<String> requestCall;

        //0 - if gallery picture
        if (type == 0) {
            // Type 0 uploads the gallery URI saved in mImages; any other value uploads mPhotoFile
            // from the camera.
            Uri uri = mImages.getUri();
            requestCall = mDataManager.uploadPhoto(new UploadFile().photo(mContext, uri));
        } else {
            requestCall = mDataManager.uploadPhoto(new UploadFile().photoFromCamera(mContext, mPhotoFile));
        }

        requestCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The body of a successful upload becomes the file reference of the new claim comment.
                if (response.code() != 200 || response.body() == null) {
                    Toast.makeText(mContext, "Ошибка, код: " + response.code(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // String.valueOf turns a missing claim id into the text "null" rather than passing
                // null.
                mDataManager.AddClaimPaidFile(new AddClaimPaidFileReq(
                        String.valueOf(mClaimId),
                        "Приложен файл",
                        response.body()
                )).enqueue(new Callback<NullRes>() {
                    @Override
                    public void onResponse(Call<NullRes> call, Response<NullRes> response) {
                        Toast.makeText(mContext, "Отправлено", Toast.LENGTH_SHORT).show();
                        getMessageList();
                    }

                    @Override
                    public void onFailure(Call<NullRes> call, Throwable t) {
                        Toast.makeText(mContext, "Ошибка: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                        getMessageList();
                    }
                });
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A failed upload only shows the error; unlike the comment requests, it does not
                // reload the thread.
                Toast.makeText(mContext, "error" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

}
