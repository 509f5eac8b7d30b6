/*
 * Wraps every server request of the app behind one lazily created shared instance. It builds one
 * Retrofit client per base URL, all sharing the cookie jar that DataManager holds, and hands out
 * un-sent Call objects for the caller to run. Local database work and news are passed straight
 * through to DataManager. A few methods run requests themselves and keep the results in public
 * fields or in PreferencesManager: the current claim, the paid-claim dictionary, the account list,
 * and downloaded image and avatar paths. Those methods report progress by posting load-start and
 * load-end events on BusProvider.
 */
package ru.beldador.otk.data.managers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.CookieJar;
import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.beldador.otk.data.network.PicassoCache;
import ru.beldador.otk.data.network.ServiceGenerator;
import ru.beldador.otk.data.network.req.AccrualsReq;
import ru.beldador.otk.data.network.req.AddClaimCommentReq;
import ru.beldador.otk.data.network.req.AddClaimFileReq;
import ru.beldador.otk.data.network.req.AddClaimPaidCommentReq;
import ru.beldador.otk.data.network.req.AddClaimPaidFileReq;
import ru.beldador.otk.data.network.req.CloseClaimPaidReq;
import ru.beldador.otk.data.network.req.CloseClaimReq;
import ru.beldador.otk.data.network.req.CreateClaimReq;
import ru.beldador.otk.data.network.req.CreateClaimReq2;
import ru.beldador.otk.data.network.req.EnterMeterReadingReq;
import ru.beldador.otk.data.network.req.FindPersonalAccountReq;
import ru.beldador.otk.data.network.req.GeneralInfoReq;
import ru.beldador.otk.data.network.req.LastMeterReadingsReq;
import ru.beldador.otk.data.network.req.LoginReq;
import ru.beldador.otk.data.network.req.MeterReadingsReq;
import ru.beldador.otk.data.network.req.PaymentsReq;
import ru.beldador.otk.data.network.req.RegisterAbonentReq;
import ru.beldador.otk.data.network.req.RegisterRoomReq;
import ru.beldador.otk.data.network.req.SocialPaymentsReq;
import ru.beldador.otk.data.network.res.AccrualsRes;
import ru.beldador.otk.data.network.res.AllPersonalAccountsRes;
import ru.beldador.otk.data.network.res.ClaimDictRes;
import ru.beldador.otk.data.network.res.ClaimsPaidDictionaryRes;
import ru.beldador.otk.data.network.res.ClaimsRes;
import ru.beldador.otk.data.network.res.DevicesRes;
import ru.beldador.otk.data.network.res.EnterMeterReadingRes;
import ru.beldador.otk.data.network.res.FindPersonalAccountRes;
import ru.beldador.otk.data.network.res.GeneralInfoRes;
import ru.beldador.otk.data.network.res.LoginRes;
import ru.beldador.otk.data.network.res.MessagesRes;
import ru.beldador.otk.data.network.res.MeterReadingsRes;
import ru.beldador.otk.data.network.res.NotificationListRes;
import ru.beldador.otk.data.network.res.NotificationsCountRes;
import ru.beldador.otk.data.network.res.NullRes;
import ru.beldador.otk.data.network.res.PaymentsRes;
import ru.beldador.otk.data.network.res.PaysDataRes;
import ru.beldador.otk.data.network.res.SocialPaymentsRes;
import ru.beldador.otk.data.network.res.UserProfileRes;
import ru.beldador.otk.data.network.types.News;
import ru.beldador.otk.data.storage.models.ClaimDictModel;
import ru.beldador.otk.data.storage.models.ClaimDictModelDao;
import ru.beldador.otk.data.storage.models.ClaimModel;
import ru.beldador.otk.data.storage.models.DaoSession;
import ru.beldador.otk.utils.AppConfig;
import ru.beldador.otk.utils.BusProvider;

import static android.content.ContentValues.TAG;

/**
 * Класс для выполнения всех запросов к серверу
 */
public class FullDataManager {
    /**
     * Created on the first getInstance call and reused afterwards; nothing here ever resets it.
     */
    private static FullDataManager instance;
    public GeneralInfoRes mGeneralInfoRes;
    /**
     * Starts as an empty list, so code that reads it before getClaimPaidDictionary has answered
     * gets an empty list rather than null.
     */
    public ArrayList<ClaimsPaidDictionaryRes> mPaidDictList = new ArrayList();
    /**
     * Holds the claim loaded by getClaimDetails or getClaimPaidDetails. It is set to null when
     * either starts, so it is null while the request runs, after a failure, and after a non-200
     * reply.
     */
    public MessagesRes mCurClaim;
    /**
     * Null until SetAllPersonalAccountsToArray stores a reply, or until getAdresSpis builds a
     * one-entry list from the stored preferences; getAdresId and saveCurrentAccount index into it.
     */
    public ArrayList<AllPersonalAccountsRes> mAllPersonalAccountsRes;
    /**
     * Cached image file for getFile; it is filled lazily from the stored image URL and can be
     * replaced through setFile.
     */
    File mFile;
    private DataManager mDataManager;
    private ServiceGenerator.GeneralInfo mGeneralInfo;
    private ServiceGenerator.ImportFile mImportFile;
    private ServiceGenerator.GetFileById mGetFileById;
    private ServiceGenerator.PersonalAccount mPersonalAccount;
    private ServiceGenerator.Avatar mAvatar;
    private ServiceGenerator.DopFunc mDopFunc;
    private ServiceGenerator.Account mAccount;
    private PicassoCache mPicassoCache;
    private PreferencesManager mPreferencesManager;

    {
        // An instance initializer runs before the constructor body, so mDataManager is already set
        // when the constructor asks it for the cookie jar and the context.
        mDataManager = DataManager.getInstance();
        mPreferencesManager = new PreferencesManager();
    }

    public FullDataManager() throws KeyManagementException, NoSuchAlgorithmException {
        // Every client below gets this one jar, so whatever cookies it keeps are offered to all
        // hosts alike.
        CookieJar cookieJar = mDataManager.getCookieJar();

        // Each service interface is bound to its own base URL from AppConfig; a method must go
        // through the field whose interface declares it, such as mAccount for login and
        // mPersonalAccount for claims.
        mGeneralInfo = ServiceGenerator.createService(AppConfig.Companion.getBASE_API(), ServiceGenerator.GeneralInfo.class, cookieJar);

        mImportFile = ServiceGenerator.createService(AppConfig.Companion.getBASE_IMPORT_FILE(), ServiceGenerator.ImportFile.class, cookieJar);

        mGetFileById = ServiceGenerator.createService(AppConfig.Companion.getBASE_DOWNLOAD_FILE(), ServiceGenerator.GetFileById.class, cookieJar);

        mPersonalAccount = ServiceGenerator.createService(AppConfig.Companion.getBASE_URL(), ServiceGenerator.PersonalAccount.class, cookieJar);

        mAvatar = ServiceGenerator.createService(AppConfig.Companion.getPHOTO_URL(), ServiceGenerator.Avatar.class, cookieJar);

        mDopFunc = ServiceGenerator.createService(AppConfig.Companion.getHOST_DOP_FUNC(), ServiceGenerator.DopFunc.class, cookieJar);

        mAccount = ServiceGenerator.createService(AppConfig.Companion.getBASE_ACCOUNT_URL(), ServiceGenerator.Account.class, cookieJar);

        // The image cache takes the context that DataManager holds at construction time, together
        // with the same cookie jar as the API clients.
        mPicassoCache = new PicassoCache(getContext(), cookieJar);
    }

    /**
     * The first call runs the constructor and builds all the clients; if that throws, instance
     * stays null and the next call tries again.
     */
    public static FullDataManager getInstance() throws NoSuchAlgorithmException, KeyManagementException {
        if (instance == null) {
            instance = new FullDataManager();
        }
        return instance;
    }

    public Context getContext() {
        return mDataManager.getContext();
    }

    public PreferencesManager getPreferencesManager() {
        return mPreferencesManager;
    }

    public PicassoCache getPicassoCache() {
        return mPicassoCache;
    }

    //region ================ Авторизация =======================

    public Call<LoginRes> Login(LoginReq req) {
        // Like the other Call-returning methods here, this only builds the request; nothing is
        // sent until the caller calls enqueue or execute on the returned Call.
        return mAccount.Login(req);
    }

    public Call<NullRes> RegisterKvar(RegisterRoomReq req) {
        return mAccount.RegisterKvar(req);
    }

    public Call<NullRes> RegisterAbonent(RegisterAbonentReq req) {
        return mAccount.RegisterAbonent(req);
    }

    //endregion

    //region ================ Import File =======================

    public Call<String> uploadPhoto(MultipartBody.Part photo) {
        // The photo goes as one multipart part to the import host, and the reply body comes back
        // as a plain String.
        return mImportFile.fileapi(photo);
    }

    //endregion

    //region ================ PersonalAccount =======================

    public Call<FindPersonalAccountRes> findPersonalAccountResCall(FindPersonalAccountReq req) {

        return mPersonalAccount.FindPersonalAcc(req);
    }

    public Call<AccrualsRes> AccrualsCall(AccrualsReq req) {

        return mPersonalAccount.Accrual(req);
    }

    public Call<MeterReadingsRes> CountersCall(MeterReadingsReq meterReadingsReq) {
        return mPersonalAccount.MeterReadings(meterReadingsReq);
    }

    public Call<MeterReadingsRes> LastMeterReadingsCall(LastMeterReadingsReq lastMeterReadingsReq) {
        return mPersonalAccount.LastMeterReadings(lastMeterReadingsReq);
    }

    public Call<PaymentsRes> PaymentsCall(PaymentsReq req) {
        return mPersonalAccount.Payments(req);
    }

    public Call<SocialPaymentsRes> SocialPaymentsCall(SocialPaymentsReq req) {
        return mPersonalAccount.SocialPayments(req);
    }

    public Call<EnterMeterReadingRes> EnterMeterReading(EnterMeterReadingReq req){
        return mPersonalAccount.EnterMeterReading(req);
    }

    public Call<GeneralInfoRes> GeneralInfo() {
        // The request carries the user id read from preferences at call time, so it follows the
        // account most recently saved by saveCurrentAccount.
        return mGeneralInfo.GeneralInfo(new GeneralInfoReq(getPreferencesManager().getUserId()));
    }

    //endregion

    //region ================ PersonalAccount - Claims =======================

    public Call<ClaimsRes> Claims(String status) {
        return mPersonalAccount.Claims(status);
    }

    public Call<NullRes> CreateClaim(CreateClaimReq data) {
        return mPersonalAccount.CreateClaim(data);
    }

    public Call<NullRes> CreateClaimPhoto(CreateClaimReq2 data) {
        // Same service method name as CreateClaim, but it takes the CreateClaimReq2 type, so the
        // interface overload for that type is used.
        return mPersonalAccount.CreateClaim(data);
    }

    public Call<List<ClaimDictRes>> ClaimDicts() {
        return mPersonalAccount.ClaimDicts();
    }

    public Call<List<ClaimDictRes>> ClaimDicts(String claimPaidId) {
        // With a paid-claim id, this selects the overload of ClaimDicts that takes an argument;
        // getMarketZaiavTypeIntoDb uses it to refill the local dictionary table.
        return mPersonalAccount.ClaimDicts(claimPaidId);
    }

    public Call<MessagesRes> GetMessages(String ClaimId) {
        // String.valueOf on a String argument resolves to the Object overload, so a null id is
        // sent as the text "null" and an ordinary id passes through unchanged.
        return mPersonalAccount.GetMessages(String.valueOf(ClaimId));
    }

    public Call<NullRes> AddClaimComment(AddClaimCommentReq data) {
        return mPersonalAccount.CommentAbonentClaim(data);
    }

    public Call<NullRes> CloseClaim(CloseClaimReq data) {
        return mPersonalAccount.CloseAbonentClaim(data);
    }

    public Call<NullRes> DeclineAbonentClaim(AddClaimCommentReq data) {
        return mPersonalAccount.DeclineAbonentClaim(data);
    }

    public Call<NullRes> AddClaimFile(AddClaimFileReq data) {
        return mPersonalAccount.CommentAbonentClaimFile(data);
    }

    //endregion

    //region ================ PersonalAccount - ClaimsPaid =======================

    public Call<ClaimsRes> ClaimsPaid(String status) {
        return mPersonalAccount.ClaimsPaid(status);
    }

    public Call<NullRes> CreateClaimPaid(CreateClaimReq data) {
        return mPersonalAccount.CreateClaimPaid(data);
    }

    public Call<NullRes> CreateClaimPaidPhoto(CreateClaimReq2 data) {
        // Both paid-claim create variants call CreateClaimPaid; the request type decides which
        // interface overload runs.
        return mPersonalAccount.CreateClaimPaid(data);
    }

    public Call<ArrayList<ClaimsPaidDictionaryRes>> ClaimPaidDicts() {
        return mPersonalAccount.ClaimPaidDicts();
    }

    public Call<MessagesRes> GetMessagesPaid(String ClaimId) {
        return mPersonalAccount.GetMessagesPaid(String.valueOf(ClaimId));
    }

    public Call<NullRes> AddClaimCommentPaid(AddClaimPaidCommentReq data) {
        return mPersonalAccount.CommentAbonentClaimPaid(data);
    }

    public Call<NullRes> CloseClaimPaid(CloseClaimPaidReq data) {
        return mPersonalAccount.CloseAbonentClaimPaid(data);
    }

    public Call<NullRes> DeclineAbonentClaimPaid(AddClaimPaidCommentReq data) {
        return mPersonalAccount.DeclineAbonentClaimPaid(data);
    }

    public Call<NullRes> AddClaimPaidFile(AddClaimPaidFileReq data) {
        return mPersonalAccount.CommentAbonentClaimPaidFile(data);
    }

    //endregion

    //region ================ PersonalAccount - News =======================

    public ArrayList<News> generateNews() {
        // News and the DAO session come from DataManager; nothing is fetched from the server here.
        return mDataManager.generateNews();
    }

    public DaoSession getDaoSession() {
        return mDataManager.getDaoSession();
    }
    //endregion

    //region ================ Work With Database =======================

    public List<ClaimModel> getClaimModelListFromDatabase() {
        // Each database method in this region forwards to DataManager with its argument unchanged
        // and returns that result as is.
        return mDataManager.getClaimModelListFromDatabase();
    }

    public List<ClaimModel> getClaimByStatus(String StateName) {
        return mDataManager.getClaimByStatus(StateName);
    }

    public List<ClaimModel> getClaimModelListByName(String claimName) {
        return mDataManager.getClaimModelListByName(claimName);
    }

    public List<ClaimModel> getClaim(String ExternalId) {
        return mDataManager.getClaim(ExternalId);
    }

    public void deleteClaim(ClaimModel data) {
        mDataManager.deleteClaim(data);
    }

    public void setClaimPosition(ClaimModel data) {
        mDataManager.setClaimPosition(data);
    }

    public void deleteAllClaims() {
        mDataManager.deleteAllClaims();
    }

    public List<ClaimDictModel> getClaimDictModelListFromDatabase() {
        return mDataManager.getClaimDictModelListFromDatabase();
    }

    public String[] getClaimDictNameListFromDB() {
        return mDataManager.getClaimDictNameListFromDB();
    }

    public List<ClaimDictModel> getClaimDictModelListByName(String DictTypeName) {
        return mDataManager.getClaimDictModelListByName(DictTypeName);
    }

    public List<ClaimDictModel> getClaimDict(int position) {
        return mDataManager.getClaimDict(position);
    }

    public void deleteAllClaimDict() {
        mDataManager.deleteAllClaimDict();
    }
    //endregion

    //region ================ Notifications =======================

    public Call<NotificationsCountRes> NotificationsCount() {
        // The count, the unread list and the full list each come from their own endpoint on the
        // personal-account host.
        return mPersonalAccount.NewNotificationsCount();
    }

    public void deleteAllNotifications() {
    }

    public Call<List<NotificationListRes>> Notifications() {
        return mPersonalAccount.Notifications();
    }

    public Call<List<NotificationListRes>> AllNotifications() {
        return mPersonalAccount.AllNotifications();
    }

    public UserProfileRes getUserProfile() {
        // Builds a profile object locally with no request; only applicationUserId is filled, and
        // it is set from the stored email.
        UserProfileRes profile = new UserProfileRes();
        profile.applicationUserId = getPreferencesManager().getEmail();
        return profile;
    }
    //endregion

    //region ================ Devices =======================

    public Call<List<DevicesRes>> GetListDevices() {
        return mPersonalAccount.GetListDevices();
    }
    //endregion

    //region ================ Payments =======================

    public Call<PaysDataRes> GetPaysData(String summa) {
        // The amount and the other values are passed as strings without checks; the reply carries
        // the data needed to start the payment.
        return mPersonalAccount.UnitellerPay(summa);
    }

    public Call<PaysDataRes> GetMarketPaysData(String summa, String claimPaidNumber) {
        return mPersonalAccount.UnitellerMarketPay(summa, claimPaidNumber);
    }

    public Call<PaysDataRes> GetTinkofPaysData(String summa, String charge, String organizationCode, String claimPaidNumber) {
        return mPersonalAccount.TinkoffPay(summa, charge, organizationCode, claimPaidNumber);
    }

    public void downloadsFile(String fileId) {
        // The start event goes out before the request is queued; each outcome of the callback
        // later posts the matching end event.
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadStart());
        Call<ResponseBody> call = GetFileById(fileId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Log.d(TAG, "server contacted and has file");
                    // On success the body is copied to disk, and a true result also stores the
                    // file's location and asks for it to be opened, all inside
                    // writeResponseBodyToDisk.
                    boolean writtenToDisk = writeResponseBodyToDisk(response.body());
                    Log.d(TAG, "file download was a success? " + writtenToDisk);
                } else {
                    // A reply that is not successful, such as a 404, only shows a toast; the
                    // stored image URL is left as it was.
                    Toast.makeText(mDataManager.getContext(), ("Не корректный файл"), Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "server contact failed");

                }
                // Posted after the write has finished, so listeners see load-end only once the
                // file and preference are in place or the error toast has been shown.
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "error");
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
                Toast.makeText(mDataManager.getContext(), "Не удалось скачать " + t.getMessage(), Toast.LENGTH_SHORT).show();

            }
        });
    }

    private boolean writeResponseBodyToDisk(ResponseBody body) {
        try {
            // A fixed name in the app's external files directory, so each download overwrites the
            // previous one and the path kept by getFile stays the same.
            File downloadedFile = new File(mDataManager.getContext().getExternalFilesDir(null) + File.separator
                    + "Future Studio Icon.png");

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                // contentLength can be -1 when the server sends no length; it feeds only the
                // progress figures, while the copy loop itself stops on end of stream.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(downloadedFile);

                while (true) {
                    // read returns up to 4096 bytes, and only the count actually read is written;
                    // for a 10000-byte body that is 4096, 4096, 1808, then -1 ends the loop.
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    long percent = (100 * fileSizeDownloaded) / fileSize;
                    Log.d(TAG, "file download: " + fileSizeDownloaded + " of " + fileSize);

                }

                // Stored as a file: URI string; getFile later turns it back into a File through
                // Uri.getPath.
                getPreferencesManager().setImage_url(Uri.fromFile(downloadedFile).toString());

                // The event carries an empty string, so the file's location is only in the
                // preference written just above.
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventOpenFullImage(""));

                return true;
            } catch (IOException e) {
                return false;
            } finally {

                // The streams are closed here on every path; an IOException from close escapes to
                // the outer catch and makes the method return false, even after the copy had
                // returned true.
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            // Reached when File creation or a close in the finally block throws; a copy failure
            // inside the inner try returns false earlier.
            return false;
        }
    }

    public Call<ResponseBody> GetFileById(String fileId) {
        return mGetFileById.GetFileById(fileId);
    }

    //endregion

    //region ================ Images getter =======================

    public File getFile() {
        try {
            if (mFile == null) {
                // Built only when no file is cached, so a later change to the stored image URL is
                // not picked up until setFile(null) or another setFile call.
                mFile = new File(Uri.parse(getPreferencesManager().getImage_url()).getPath());
            }
        } catch (Exception e) {
            // Any exception from the first attempt leads to the same construction being run once
            // more, and an exception there leaves the method.
            mFile = new File(Uri.parse(getPreferencesManager().getImage_url()).getPath());
        }
        return mFile;
    }

    public void setFile(File file) {
        this.mFile = file;
    }

    //endregion

    //region ================ Converting images =======================

    public void converter(Uri contentUri) {
        String path = getRealPathFromURI(contentUri);
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
    }

    public String getRealPathFromURI(Uri contentUri) {
        // For content URIs this asks the ContentResolver for a cursor; when none comes back, the
        // URI's own path is returned, which suits file: URIs.
        Cursor cursor = mDataManager.getContext().getContentResolver().query(contentUri, null, null, null, null);
        String path = null;
        if (cursor == null) {
            path = contentUri.getPath();
        } else {
            try {
                // Only the first row is read, and the path comes from the MediaStore DATA column
                // of that row.
                cursor.moveToFirst();
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                path = cursor.getString(column_index);
            } finally {
                cursor.close();
            }
        }
        return path;
    }

    //endregion

    public void getClaimDetails(String claimId) {

        // The avatar preferences and mCurClaim are cleared before the request, so nothing from the
        // claim opened before can show while this one loads.
        getPreferencesManager().setEmployee_avatar_url("");
        getPreferencesManager().setEmployee_applicationUserId("");
        mCurClaim = null;
        GetMessages(claimId).enqueue(new Callback<MessagesRes>() {
            @Override
            public void onResponse(Call<MessagesRes> call, Response<MessagesRes> response) {
                if (response.code() == 200) {
                    mCurClaim = response.body();
                    try {
                        // If the body or its employee is null, the exception is swallowed, and the
                        // employee id and avatar URL stay empty.
                        getPreferencesManager().setEmployee_applicationUserId(String.valueOf(mCurClaim.employee.applicationUserId));
                        // The avatar request runs on its own; the load-end event below can be
                        // posted before it finishes, so employee_avatar_url may still be empty
                        // when listeners react.
                        downloadsAvatar(String.valueOf(mCurClaim.employee.applicationUserId));
                    } catch (Exception e) {
                    }
                } else {
                    Toast.makeText(mDataManager.getContext(), "Ошибка, код: " + Integer.toString(response.code()), Toast.LENGTH_SHORT).show();
                }
                // Only the end event is posted here, after either a 200 or an error toast; this
                // method itself posts no start event.
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
            }

            @Override
            public void onFailure(Call<MessagesRes> call, Throwable t) {
                Toast.makeText(mDataManager.getContext(), t.getMessage(), Toast.LENGTH_LONG).show();
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
            }
        });
    }

    public MessagesRes getCurClaim() {
        return mCurClaim;
    }

    public Call<ResponseBody> uploadAvatar(String applicationUserId, MultipartBody.Part photo) {
        return mAvatar.SaveAvatar(applicationUserId, photo);
    }

    public Call<ResponseBody> loadAvatar(String applicationUserId) {
        return mAvatar.GetAvatar(applicationUserId);
    }

    public void downloadsAvatar(String applicationUserId) {
        // On success writeAvatarToDisk stores the avatar's URI in employee_avatar_url; the caller
        // is not told when that finishes.
        Call<ResponseBody> call = loadAvatar(applicationUserId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Log.d(TAG, "server contacted and has file");
                    boolean writtenToDisk = writeAvatarToDisk(response.body());
                    Log.d(TAG, "file download was a success? " + writtenToDisk);
                } else {
                    // A reply that is not successful clears the avatar URL, so a stale avatar is
                    // not shown for this employee.
                    getPreferencesManager().setEmployee_avatar_url("");
                    Log.d(TAG, "server contact failed");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only shows a toast; the avatar URL keeps whatever value it
                // had, which is empty when called from the claim-details methods.
                Toast.makeText(mDataManager.getContext(), "Не удалось скачать аватар" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private boolean writeAvatarToDisk(ResponseBody body) {
        try {
            // Its own file, apart from the one writeResponseBodyToDisk writes, so an avatar download
            // leaves a downloaded file in place.
            File avatarFile = new File(mDataManager.getContext().getExternalFilesDir(null) + File.separator
                    + "Avatar.png");

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(avatarFile);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    long percent = (100 * fileSizeDownloaded) / fileSize;
                    Log.d(TAG, "file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                // Set only after the whole body has been copied, so a partial download never
                // becomes the stored avatar location.
                getPreferencesManager().setEmployee_avatar_url(Uri.fromFile(avatarFile).toString());
                return true;
            } catch (IOException e) {
                return false;
            } finally {

                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

    //region ================ Dop Info =======================

    public Call<String> streetT() {
        // Each call in this region returns the dop-func host's reply as a raw String with no
        // parameters; the caller parses it.
        return mDopFunc.StreetT();
    }

    public Call<String> GVST() {
        return mDopFunc.GVST();
    }

    public Call<String> davlen() {
        return mDopFunc.Davlen();
    }

    public Call<String> naprag() {
        return mDopFunc.Naprag();
    }

    public Call<String> vorota() {
        return mDopFunc.Vorota();
    }

    //endregion

    public void SetAllPersonalAccountsToArray() {
        // Replaces the account list on a 200 reply. A failure leaves the old list in place without
        // a toast, and both outcomes post the end event.
        GetAllPersonalAccounts().enqueue(new Callback<ArrayList<AllPersonalAccountsRes>>() {
            @Override
            public void onResponse(Call<ArrayList<AllPersonalAccountsRes>> call, Response<ArrayList<AllPersonalAccountsRes>> response) {
                if (response.code() == 200) {
                    // The body is stored as is, so a 200 reply with no body sets the list to null
                    // and the next getAdresSpis falls back to preferences.
                    mAllPersonalAccountsRes = response.body();
                } else {
                    Toast.makeText(mDataManager.getContext(), "Ошибка, код: " + Integer.toString(response.code()), Toast.LENGTH_SHORT).show();
                }
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
            }

            @Override
            public void onFailure(Call<ArrayList<AllPersonalAccountsRes>> call, Throwable t) {
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
            }
        });
    }

    public String[] getAdresSpis() {
        try {
            // Here size() only checks for a null list: the NullPointerException it throws sends
            // control to the fallback, while an empty list goes on and yields an empty array.
            int accountCount = mAllPersonalAccountsRes.size();
        } catch (Exception e) {
            // The fallback builds one account from the stored id, address, owner name and payment
            // code and keeps it as the list, so getAdresId(0) then returns the stored id.
            AllPersonalAccountsRes storedAccount = new AllPersonalAccountsRes();
            storedAccount.id = (int) getPreferencesManager().getUserId();
            storedAccount.apartmentFullAddress = getPreferencesManager().getUserAdres();
            storedAccount.apartmentOwnerFullName = getPreferencesManager().getUserSurname();
            storedAccount.paymentCode = getPreferencesManager().getUserPlatKod();
            mAllPersonalAccountsRes = new ArrayList<AllPersonalAccountsRes>();
            mAllPersonalAccountsRes.add(storedAccount);
        }
        // Addresses keep the list order, so index i in the returned array matches position i in
        // getAdresId; with three accounts the result holds three addresses in that order.
        String[] addresses = new String[mAllPersonalAccountsRes.size()];
        int i = 0;
        for (AllPersonalAccountsRes account : mAllPersonalAccountsRes) {
            addresses[i] = account.apartmentFullAddress;
            i++;
        }
        return addresses;
    }

    public int getAdresId(int position) {
        saveCurrentAccount(position);
        // position is an index in mAllPersonalAccountsRes, not an account id; it must be in 0..size-1
        // or get() throws. Preferences are written first, so GeneralInfo and other calls made
        // afterwards use the newly chosen account.
        return mAllPersonalAccountsRes.get(position).id;
    }

    private void saveCurrentAccount(int position) {
        // Every value is read by the same position, so the id, payment code, address and owner
        // name saved together always belong to one account.
        getPreferencesManager().setUserPlatKod(mAllPersonalAccountsRes.get(position).paymentCode);
        getPreferencesManager().setUserId(mAllPersonalAccountsRes.get(position).id);
        getPreferencesManager().setUserAdres(mAllPersonalAccountsRes.get(position).apartmentFullAddress);
        getPreferencesManager().setUserSurname(mAllPersonalAccountsRes.get(position).apartmentOwnerFullName);
    }

    public Call<ArrayList<AllPersonalAccountsRes>> GetAllPersonalAccounts() {
        return mPersonalAccount.GetAllPersonalAccounts();
    }

    /**
     * Only tells the server which account is current; the local preferences change only through
     * getAdresId.
     */
    public Call<NullRes> SetPersonalAccountAsCurrent(long personalAccountId) {
        return mPersonalAccount.SetPersonalAccountAsCurrent(personalAccountId);
    }

    public void getClaimPaidDetails(String claimPaidId) {

        // Works like getClaimDetails, but it reads the paid-claim message endpoint and stores the
        // result in the same mCurClaim and avatar preferences.
        getPreferencesManager().setEmployee_avatar_url("");
        getPreferencesManager().setEmployee_applicationUserId("");
        mCurClaim = null;
        GetMessagesPaid(claimPaidId).enqueue(new Callback<MessagesRes>() {
            @Override
            public void onResponse(Call<MessagesRes> call, Response<MessagesRes> response) {
                if (response.code() == 200) {
                    mCurClaim = response.body();
                    try {
                        getPreferencesManager().setEmployee_applicationUserId(String.valueOf(mCurClaim.employee.applicationUserId));
                        downloadsAvatar(String.valueOf(mCurClaim.employee.applicationUserId));
                    } catch (Exception e) {
                    }
                } else {
                    Toast.makeText(mDataManager.getContext(), "Ошибка, код: " + Integer.toString(response.code()), Toast.LENGTH_SHORT).show();
                }
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
            }

            @Override
            public void onFailure(Call<MessagesRes> call, Throwable t) {
                Toast.makeText(mDataManager.getContext(), t.getMessage(), Toast.LENGTH_LONG).show();
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
            }
        });
    }

    public void getClaimPaidDictionary() {
        // On a 200 reply the list is replaced by the server's list; any other code resets it to
        // empty. A network failure keeps the previous list and only shows a toast.
        ClaimPaidDicts().enqueue(new Callback<ArrayList<ClaimsPaidDictionaryRes>>() {
            @Override
            public void onResponse(Call<ArrayList<ClaimsPaidDictionaryRes>> call, Response<ArrayList<ClaimsPaidDictionaryRes>> response) {
                if (response.code() == 200) {
                    // A 200 reply with no body sets the list to null here.
                    mPaidDictList = response.body();
                } else {
                    Toast.makeText(mDataManager.getContext(), "Ошибка, код: " + Integer.toString(response.code()), Toast.LENGTH_SHORT).show();
                    mPaidDictList = new ArrayList<>();
                }
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
            }

            @Override
            public void onFailure(Call<ArrayList<ClaimsPaidDictionaryRes>> call, Throwable t) {
                Toast.makeText(mDataManager.getContext(), t.getMessage(), Toast.LENGTH_LONG).show();
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
            }
        });
    }

    public void getMarketZaiavTypeIntoDb(String claimPaidId) {
        // The DAO is taken before the request, and the callback uses the same session that was
        // open at call time.
        ClaimDictModelDao claimDictDao = getDaoSession().getClaimDictModelDao();
        // Start and end events are both posted by this method: start before queueing, end in each
        // callback outcome.
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadStart());
        ClaimDicts(claimPaidId).enqueue(new Callback<List<ClaimDictRes>>() {
            @Override
            public void onResponse(Call<List<ClaimDictRes>> call, Response<List<ClaimDictRes>> response) {
                if (response.code() == 200) {
                    try {
                        List<ClaimDictModel> claimDictModelList = new ArrayList<>();
                        // All old dictionary rows are removed before the new rows are built, so
                        // the table holds only the chosen paid claim's entries. With a null body
                        // the loop below throws, which leaves the table empty.
                        deleteAllClaimDict();
                        for (ClaimDictRes claimDict : response.body()) {
                            claimDictModelList.add(new ClaimDictModel(claimDict));
                        }
                        // insertOrReplaceInTx writes the whole list in one greenDAO transaction;
                        // rows with an existing key are replaced rather than duplicated.
                        claimDictDao.insertOrReplaceInTx(claimDictModelList);
                    } catch (NullPointerException o) {

                    }
                }
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
            }

            @Override
            public void onFailure(Call<List<ClaimDictRes>> call, Throwable t) {
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
            }
        });
    }
}
