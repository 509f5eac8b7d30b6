/*
 * Shows the comment thread of one claim as a chat list and lets the user post text comments or
 * attach a photo from the gallery or the camera. On creation it reads the claim id from the
 * arguments, posts the action bar and a load-start event on the bus, and fetches the comments
 * through FullDataManager. Each successful answer is turned into ChatMessage rows in mMessageList,
 * which MessageAdapter displays. Posting a comment or a file ends in another getMessageList call,
 * so the list is reloaded from the server. A photo goes through a permission check, the picker or
 * camera activity, onActivityResult, uploadPhoto, and then AddClaimFile with the string the upload
 * returned.
 */
package ru.beldador.otk.ui.Fragments.claims;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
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
import ru.beldador.otk.data.network.req.AddClaimCommentReq;
import ru.beldador.otk.data.network.req.AddClaimFileReq;
import ru.beldador.otk.data.network.req.UploadFile;
import ru.beldador.otk.data.network.res.MessagesRes;
import ru.beldador.otk.data.network.res.NullRes;
import ru.beldador.otk.data.network.types.MyImages;
import ru.beldador.otk.ui.activities.FullImageActivity;
import ru.beldador.otk.ui.adapters.MessageAdapter;
import ru.beldador.otk.utils.BusProvider;
import ru.beldador.otk.utils.ChatMessage;
import ru.beldador.otk.utils.ConstantManager;

/**
 * Fragment that owns the chat list and every network callback. The send, reload and upload paths
 * all update the same mMessageList and mAdapter.
 */
public class MessageF extends Fragment {
    @BindView(R.id.input) EditText mInput;
    @BindView(R.id.fab)
    FloatingActionButton mFab;
    @BindView(R.id.fabFile)
    FloatingActionButton mFabFile;

    /**
     * Filled by generateModels and by the send button. Each change to it is followed by
     * mAdapter.notifyDataSetChanged, so the rows on screen stay in step with the list.
     */
    ArrayList<ChatMessage> mMessageList = new ArrayList<>();

    /**
     * Claim id read from the "claimsId" argument. It is used in the title and in the GetMessages,
     * AddClaimComment and AddClaimFile requests.
     */
    private String mClaimId;
    /**
     * Set in onAttach. The toasts, the adapter, the dialogs and the permission checks all use it.
     */
    private Context mContext;
    private MessageAdapter mAdapter;
    /**
     * Holds the gallery Uri between onActivityResult and postPhoto(0). It is created in
     * onCreateView only after getMessageList has been started.
     */
    private MyImages mImages;
    /**
     * Obtained in each onCreateView. It stays null if getInstance throws either caught exception,
     * because those exceptions are only printed.
     */
    private FullDataManager mDataManager;
    /**
     * Set to true in onCreateView and onResume and to false in onPause, so it follows whether the
     * fragment is in the foreground.
     */
    private boolean mRefresh;

    /**
     * Target file for a camera capture. loadPhotoFromCamera sets it, onActivityResult checks it
     * for null, and postPhoto(1) reads it through getPhotoFile.
     */
    private File mPhotoFile;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.chat_layout, container, false);
        // The binding must come before the listeners below are set, because mFab, mFabFile and
        // mInput are null until it runs.
        ButterKnife.bind(this, view);

        mRefresh = true;

        try {
            mDataManager = FullDataManager.getInstance();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        // Without "claimsId", mClaimId stays null and is used as is in the title and in every
        // request.
        if (getArguments() != null && getArguments().containsKey("claimsId")) {
            mClaimId = getArguments().getString("claimsId");
        }

        // The adapter is given mMessageList itself, so later changes to that list reach the screen
        // through notifyDataSetChanged.
        mAdapter = new MessageAdapter(mContext, mMessageList);
        ((ListView) view.findViewById(R.id.chat_list)).setAdapter(mAdapter);

        // The title includes mClaimId, so the action bar is built only after the argument has been
        // read.
        initActionBar();

        // Paired with the EventLoadEnd that both callbacks in getMessageList post, whatever the
        // outcome.
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadStart());

        getMessageList();

        mImages = new MyImages();

        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Send the comment to the server and show it in the list right away
                if (mInput.getText().toString().trim().equals("")) {
                    Toast.makeText(mContext, "Пожалуйста, введите текст перед отправкой ", Toast.LENGTH_SHORT).show();
                }
                else{
                    // The trimmed text is sent. The local row uses author "Вы" and employee id
                    // "0", the same values generateModels gives to comments without an employee,
                    // so the server reload shows it the same way.
                    setNewMessage(new AddClaimCommentReq(mClaimId, mInput.getText().toString().trim()));
                    mMessageList.add(new ChatMessage(mInput.getText().toString().trim(),
                            "Вы", "0",(String) DateFormat.format("dd-MM-yyyy (HH:mm:ss)",
                            new Date().getTime())));
                    mAdapter.notifyDataSetChanged();
                    // The input is cleared only after its text has been read for the request and
                    // for the local row.
                    mInput.setText("");
                }
            }
        });


        mFabFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImageDialog();

            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posts the action bar again on every resume, not only on creation, so this claim's title
        // is shown again when the fragment returns to the foreground.
        initActionBar();
        mRefresh = true;
    }

    public void initActionBar() {
        // Inflated without a parent. The view is handed over in EventSetActionBar, and the
        // receiver of that event places it.
        View v = LayoutInflater.from(mContext).inflate(R.layout.main_actionbar, null);
        TextView title = v.findViewById(R.id.actionbar_title);
        // For example, mClaimId "123" gives "Комментарии к заявке №123", and a null id prints
        // "null".
        title.setText("Комментарии к заявке №"+mClaimId);

        final ImageView menu = v.findViewById(R.id.actionbar_menu);
        menu.setVisibility(View.GONE);
        menu.setImageResource(R.drawable.ic_dehaze_black_24dp);

        View settingsBtn = v.findViewById(R.id.actionbar_settings);
        settingsBtn.setVisibility(View.GONE);

        final View back = v.findViewById(R.id.actionbar_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the fragment back stack, which returns to the screen that pushed this
                // fragment.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventSetActionBar(v));
    }

    public void getMessageList() {

        // Asynchronous. Retrofit on Android delivers the callbacks on the main thread, so they can
        // touch the list and the views directly.
        mDataManager.GetMessages(mClaimId).enqueue(new Callback<MessagesRes>() {
            @Override
            public void onResponse(Call<MessagesRes> call, Response<MessagesRes> response) {
                // Only 200 counts as success. Any other code, such as 204 or 404, keeps the
                // current list and shows the code in a toast.
                if(response.code()==200){
                    // Cleared together with the notify below, so each answer replaces the list,
                    // however reloads overlap.
                    mMessageList.clear();
                    // Rows are added in the order the server returns them.
                    generateModels(response.body().commentList);
                    mAdapter.notifyDataSetChanged();
                }
                else{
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

    /**
     * The employee field decides which side a comment belongs to. If it is present, the row is an
     * employee's (id "1", with the employee's display name). If it is absent, the row is the
     * current user's (id "0", "Вы").
     */
    private void generateModels(List<MessagesRes.CommentList> commentList ) {

        String employeeId;
        String createDate;
        String authorName;
        String fileUrl;

        for ( MessagesRes.CommentList commentItem : commentList ) {
            if(commentItem.employee!=null) {
                authorName = commentItem.employee.displayName;
                employeeId = "1";
            }
            else {
                authorName = "Вы";
                employeeId = "0";
            }
            fileUrl = getFileUrl(commentItem.exchangeFileId);
            // If reading the creation time throws, the current device time is used instead, in the
            // same format as the send button.
            try{
                createDate = commentItem.creationTimeString;
            }
            catch (Throwable e){
                createDate = DateFormat.format("dd-MM-yyyy (HH:mm:ss)",
                        new Date().getTime()).toString();
            }

            mMessageList.add(new ChatMessage(commentItem.comment,
                    authorName, employeeId, createDate, fileUrl));

        }

    }

    /**
     * Returns the id unchanged, or "" when the id is null (trim throws and the exception is
     * caught) or when it equals "null" after trimming. For example, " null " gives "" and "abc"
     * gives "abc".
     */
    private String getFileUrl(String fileId) {
        try {
            if (fileId.trim().equals("null")) {
                return "";
            } else {
                return fileId;
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The args are expected to carry "claimsId", which onCreateView reads.
     */
    public static MessageF newInstance(Bundle args) {
        MessageF fragment = new MessageF();
        fragment.setArguments(args);
        return fragment;
    }

    public void setNewMessage(AddClaimCommentReq message) {

        // Reloads on both success and failure, so the server's list replaces the locally added
        // comment once it arrives; a failure is also reported.
        mDataManager.AddClaimComment(message).enqueue(new Callback<NullRes>() {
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

    /**
     * Reloads on both success and failure, like setNewMessage, but shows no error toast.
     */
    public void setNewFile(AddClaimFileReq message) {

        mDataManager.AddClaimFile(message).enqueue(new Callback<NullRes>() {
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
        mRefresh = false;
    }

        /**
         * Handles results of the camera capture and the gallery picker. Other request codes, such
         * as the app settings screen, are ignored.
         */
        @Override
        public void onActivityResult ( int requestCode, int resultCode, Intent data){
            if (requestCode == ConstantManager.Companion.getREQUEST_CAMERA_PICTURE()) {
                try {
                    // The camera writes into mPhotoFile, so only the file is needed here and data
                    // is not read.
                    if (resultCode == Activity.RESULT_OK && mPhotoFile != null) {
                        insertPhotoToProfile(mPhotoFile);
                    }
                } catch (Exception e) {
                    Toast.makeText(mContext, "Act_res " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            } else if (requestCode == ConstantManager.Companion.getREQUEST_GALLARY_PICTURE()) {
                // The gallery picker returns the chosen image as a Uri in data.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    try {
                        Uri selectedImageUri = data.getData();
                        insertPhotoToProfile(selectedImageUri);
                    } catch (Exception e) {
                        Toast.makeText(mContext, "Act_res " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }

        /**
         * Stores the Uri in mImages and uploads it as type 0.
         */
        private void insertPhotoToProfile (Uri uri){
            try {
                mImages.setUri(uri);
                postPhoto(0);
            }
            catch (Exception e) {
                Toast.makeText(mContext, "pic" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Uploads the camera photo as type 1. postPhoto reads the file through getPhotoFile, not
         * from this parameter.
         */
        private void insertPhotoToProfile (File file){
            try {
                postPhoto(1);
            }
            catch (Exception e) {
                Toast.makeText(mContext, "pic" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

    public File getPhotoFile() {
        return mPhotoFile;
    }

    /**
     * The dialog items come from R.array.photo_menu. Positions 0, 1 and 2 map to gallery, camera
     * and cancel.
     */
    private void openImageDialog() {
        AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
        ad.setTitle(getString(R.string.avatar_load_info));
        String[] photoMenu = getResources().getStringArray(R.array.photo_menu);
        ad.setItems(photoMenu, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On failure an item falls through to the next one
                switch (which) {
                    case 0:
                        try {
                            loadPhotoFromGallary();
                            // A successful start returns here and so skips the cases below.
                            return;
                        } catch (Exception e) {
                            Toast.makeText(mContext, "dial " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    case 1:
                        try {
                            loadPhotoFromCamera();
                            return;
                        } catch (Exception e) {
                            Toast.makeText(mContext, "dial " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    case 2:
                        try {
                            dialog.cancel();
                        } catch (Exception e) {
                            Toast.makeText(mContext, "dial " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        // Cancel is the last case; break ends the switch.
                        break;
                }
            }
        });
        ad.show();
    }

    /**
     * Starts FullImageActivity without extras.
     */
    public void openFullImage(){
           Intent intent = new Intent(mContext, FullImageActivity.class);
        startActivity(intent);
    }



    private void loadPhotoFromGallary () {
        // Both CAMERA and WRITE_EXTERNAL_STORAGE must be granted before the gallery opens.
        // Otherwise both are requested.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Do stuff you want to do when you already have permission
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            try {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                photoPickerIntent.setType("image/*");
                // The chooser wraps the pick intent. Its result arrives in onActivityResult with
                // the gallery request code.
                startActivityForResult(Intent.createChooser(photoPickerIntent, getString(R.string.avatar_select)), ConstantManager.Companion.getREQUEST_GALLARY_PICTURE());
            } catch (Exception e) {
                Toast.makeText(mContext, "gall" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        else {//a request
            // The gallery request code also serves as the permission request code, so
            // onRequestPermissionsResult can tell this request apart and open the gallery again.
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, ConstantManager.Companion.getREQUEST_GALLARY_PICTURE());

        }

    }



    private void loadPhotoFromCamera ()
    {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            // Reset first, so a failed file creation leaves null and no camera is launched.
            mPhotoFile = null;
            try {
                mPhotoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            if (mPhotoFile != null) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera app writes the full image to this file instead of returning it in
                // data.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
                startActivityForResult(takePictureIntent, ConstantManager.Companion.getREQUEST_CAMERA_PICTURE());
            }
        } else {//a request
            // Uses its own request code. onRequestPermissionsResult treats every code except the
            // gallery one as a camera request.
            requestPermissions(new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, ConstantManager.Companion.getCAMERA_REQUEST_PERMISSION_CODE());
        }

    }



    /**
     * Creates an empty JPEG in the public Pictures directory and registers its path with the media
     * store. createTempFile inserts a random part between "IMG_" plus the day and ".jpg", so
     * photos taken on the same day get distinct names.
     */
    private File createImageFile () throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String imageFileName = "IMG_" + timeStamp;
        File image = File.createTempFile(imageFileName, /* prefix */".jpg"/* suffix */, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)  /* directory */);
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.MediaColumns.DATA, image.getAbsolutePath());
            ContentResolver contentResolver = mContext.getContentResolver();
            // A registration failure only shows a toast; the file is still returned.
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            Toast.makeText(mContext, "tmp" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return image;
    }

    @Override
    public void onRequestPermissionsResult ( int requestCode, String[] permissions,
    int[] grantResults){
        // Both results must be present and granted, in the order CAMERA then
        // WRITE_EXTERNAL_STORAGE as requested. An empty or short array opens the app settings. The
        // picker that asked for the permissions is opened.
        if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            // Opens the picker matching the code that asked for the permissions.
            if (requestCode == ConstantManager.Companion.getREQUEST_GALLARY_PICTURE()) loadPhotoFromGallary();
            else loadPhotoFromCamera();
        } else {
            openApplicationSetting();
        }


    }

    /**
     * Opens this app's details page in the system settings so the user can grant the permissions.
     * onActivityResult does nothing with PERMISSION_REQUEST_KEY.
     */
    public void openApplicationSetting () {
        try {
            Intent appSettingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + mContext.getPackageName()));
            startActivityForResult(appSettingIntent, ConstantManager.Companion.getPERMISSION_REQUEST_KEY());
        } catch (Exception e) {
            Toast.makeText(mContext, "sett" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Type 0 uploads the gallery Uri from mImages; any other value uploads the camera file. Both
     * go through uploadPhoto, which returns a String.
     */
    private void postPhoto (int type){

        final Uri uri;
        Call<String> requestCall;
        if (type == 0) {
            uri = mImages.getUri();
            requestCall = mDataManager.uploadPhoto(new UploadFile().photo(mContext, uri));
        }else {
            uri = null;
            requestCall = mDataManager.uploadPhoto(new UploadFile().photoFromCamera(mContext, getPhotoFile()));
        }

        requestCall.
                enqueue(new Callback<String>() {
                    @Override
                    public void onResponse (Call<String> call, Response <String> response) {
                        // The string returned by a successful upload is passed as the file
                        // reference of the attachment.
                        if (response.code() != 200 || response.body() == null) {
                            // A non-200 code or an empty body stops the chain, so no attachment
                            // record is created.
                            Toast.makeText(mContext, "Ошибка, код: " + response.code(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // String.valueOf turns a null claim id into the text "null".
                        mDataManager.
                                AddClaimFile(new AddClaimFileReq(String.valueOf(mClaimId),
                                        "Приложен файл", response.body())).enqueue(new Callback<NullRes>() {
                            @Override
                            public void onResponse(Call<NullRes> call, Response<NullRes> response) {
                                Toast.makeText(mContext,"Отправлено",Toast.LENGTH_SHORT).show();
                                // The list is reloaded after the attach request on both success
                                // and failure, so the new attachment shows once the server has it.
                                getMessageList();
                            }

                            @Override
                            public void onFailure(Call<NullRes> call, Throwable t) {
                                Toast.makeText(mContext,"Ошибка: " + t.getMessage(),Toast.LENGTH_SHORT).show();
                                getMessageList();
                            }
                        });
                    }

            @Override
            public void onFailure (Call < String > call, Throwable t) {
            // An upload failure only shows a toast. No reload happens, so the list stays as it
            // was.
            Toast.makeText(mContext, "error" + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

    }


}
