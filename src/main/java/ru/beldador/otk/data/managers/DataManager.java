/*
 * Keeps one shared access point to the app context, the greenDAO session and two Retrofit services
 * for news. Both services use the news base URL and share one persistent cookie jar, so a cookie
 * set by one is sent by the other. The remaining methods read and change the claim and claim
 * dictionary tables through query builders on the session. Some methods catch every exception,
 * print it and return an empty list; getClaim, getClaimByStatus, getClaimNoCloseStatus and
 * getClaimDict let exceptions propagate to the caller.
 */
package ru.beldador.otk.data.managers;

import android.content.Context;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.CookieJar;

import retrofit2.Call;

import ru.beldador.otk.App;
import ru.beldador.otk.data.network.ServiceGenerator;
import ru.beldador.otk.data.network.ServiceGeneratorChild;
import ru.beldador.countryclub.data.network.res.ImageRes;
import ru.beldador.otk.data.network.res.NewsRes;
import ru.beldador.otk.data.network.types.News;
import ru.beldador.otk.data.storage.models.ClaimDictModel;
import ru.beldador.otk.data.storage.models.ClaimDictModelDao;
import ru.beldador.otk.data.storage.models.ClaimModel;
import ru.beldador.otk.data.storage.models.ClaimModelDao;
import ru.beldador.otk.data.storage.models.DaoSession;
import ru.beldador.otk.utils.AppConfig;
import ru.beldador.otk.utils.ConstantManager;

/**
 * Built lazily through getInstance; its constructor needs App to have its context and DAO session
 * ready.
 */
public class DataManager {
    private static final String TAG = ConstantManager.Companion.getPREFIX_TAG() + DataManager.class.getSimpleName();

    /**
     * Set on the first getInstance call and kept for the rest of the process.
     */
    private static DataManager instance = null;

    private Context mContext;
    private DaoSession mDaoSession;

    /**
     * Given to both services in the constructor. Replacing it later through setCookieJar does not
     * change services that are already built, because their clients keep the jar they were created
     * with.
     */
    CookieJar mCookieJar;
    private ServiceGeneratorChild.GetNews mNewsList;

    private ServiceGeneratorChild.GetNewsImage mNewsImage;
    public CookieJar getCookieJar() {
        return mCookieJar;
    }

    public void setCookieJar(CookieJar mCookieJar) {
        this.mCookieJar = mCookieJar;
    }

    /**
     * Cookies are cached in memory by SetCookieCache and stored in SharedPreferences, so a session
     * survives an app restart. The checked exceptions come from ServiceGenerator.createService.
     */
    public DataManager() throws NoSuchAlgorithmException, KeyManagementException {
        this.mContext = App.getContext();
        this.mDaoSession = App.getDaoSession();
        mCookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(App.context));
        mNewsList =
                ServiceGenerator.createService(AppConfig.Companion.getNEWS_URL(), ServiceGeneratorChild.GetNews.class, mCookieJar);
        mNewsImage =
                ServiceGenerator.createService(AppConfig.Companion.getNEWS_URL(), ServiceGeneratorChild.GetNewsImage.class, mCookieJar);
    }

    /**
     * Builds the instance on the first call and returns that same instance afterwards.
     */
    public static DataManager getInstance() throws KeyManagementException, NoSuchAlgorithmException {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public Context getContext() {
        return mContext;
    }

    public ArrayList<News> generateNews() {
        return null;
    }
    /**
     * Returns a Call that has not been run yet; the caller must execute or enqueue it.
     */
    public Call<ArrayList<NewsRes>> GetNews() { return mNewsList.GetNews(); }
    /**
     * ImageID is put into the media/{id} path of the request.
     */
    public Call<ImageRes> GetNewsImage(String ImageID) { return mNewsImage.GetNewsImage(ImageID); }


    public DaoSession getDaoSession() {
        return mDaoSession;
    }

    /**
     * Returns claims with an Id above zero, highest Id first. If the query throws, the stack trace
     * is printed and an empty list is returned.
     */
    public List<ClaimModel> getClaimModelListFromDatabase() {
        List<ClaimModel>
                result = new ArrayList<>();
        try {
            result =
                    mDaoSession.queryBuilder(ClaimModel.class)
                            .where(ClaimModelDao.Properties.Id.gt(0))
                            .orderDesc(ClaimModelDao.Properties.Id)
                            .build().list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Matches any claim whose ClaimStatusText contains the upper-cased name, for example "open"
     * becomes the pattern "%OPEN%". Results are sorted newest ChangedTime first. A null name
     * throws inside the try, so the method returns an empty list.
     */
    public List<ClaimModel> getClaimModelListByName(String claimname) {
        List<ClaimModel> result = new ArrayList<>();
        try {
            result =
                    mDaoSession.queryBuilder(ClaimModel.class).where(ClaimModelDao.Properties.ClaimStatusText.like("%"+claimname.toUpperCase()+"%")).orderDesc(ClaimModelDao.Properties.ChangedTime).build().list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Exceptions are not caught here. The result is an empty list when no row has this Id.
     */
    public List<ClaimModel> getClaim(String claimId) {

        return
                mDaoSession.queryBuilder(ClaimModel.class).
                        where(ClaimModelDao.Properties.Id.eq(claimId)).build().list();
    }

    public List<ClaimModel> getClaimByStatus(String claimStatus) {

        return
                mDaoSession.queryBuilder(ClaimModel.class).
                        where(ClaimModelDao.Properties.ClaimStatusId.eq(claimStatus)).build().list();
    }
    /**
     * Returns every claim whose status id differs from the one given.
     */
    public List<ClaimModel> getClaimNoCloseStatus(String claimStatus) {

        return
                mDaoSession.queryBuilder(ClaimModel.class).
                        where(ClaimModelDao.Properties.ClaimStatusId.notEq(claimStatus)).build().list();
    }

    public void deleteClaim(ClaimModel claimModel){
        try {
            mDaoSession.update(claimModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * update writes the changed fields of this entity to its row by primary key. A failure is only
     * printed.
     */
    public void setClaimPosition(ClaimModel claimModel) {
        try {
            mDaoSession.update(claimModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every row from the claim table.
     */
    public void deleteAllClaims() {
        try {
            mDaoSession.getClaimModelDao().deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same pattern as the claim list, but ordered by ascending Id.
     */
    public List<ClaimDictModel> getClaimDictModelListFromDatabase() {
        List<ClaimDictModel>
                result = new ArrayList<>();
        try {
            result =
                    mDaoSession.queryBuilder(ClaimDictModel.class)
                            .where(ClaimDictModelDao.Properties.Id.gt(0))
                            .orderAsc(ClaimDictModelDao.Properties.Id)
                            .build().list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The array has exactly as many slots as the list has rows, and it keeps the ascending-Id
     * order. An empty table or a failed query gives a zero-length array.
     */
    public String[] getClaimDictNameListFromDB() {
        List<ClaimDictModel> claimDictModelListFromDatabase = getClaimDictModelListFromDatabase();
        String[] claimDictNameListFromDB = new String[claimDictModelListFromDatabase.size()];
        int i = 0;
        for (ClaimDictModel c : claimDictModelListFromDatabase) {
            claimDictNameListFromDB[i] = c.dictName;
            i++;
        }
        return claimDictNameListFromDB;
    }


    /**
     * Substring match on the upper-cased name, for example "gas" becomes "%GAS%". Results are
     * sorted by DictName in descending order, and any failure gives an empty list.
     */
    public List<ClaimDictModel> getClaimDictModelListByName(String claimdictname) {
        List<ClaimDictModel> result = new ArrayList<>();
        try {
            result =
                mDaoSession.queryBuilder(ClaimDictModel.class).where(ClaimDictModelDao.Properties.DictName.like("%"+claimdictname.toUpperCase()+"%")).orderDesc(ClaimDictModelDao.Properties.DictName).build().list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public List<ClaimDictModel> getClaimDict(int claimDictId) {

        return
                mDaoSession.queryBuilder(ClaimDictModel.class).
                        where(ClaimDictModelDao.Properties.Id.eq(claimDictId)).build().list();
    }

    public void deleteAllClaimDict() {
        try {
            mDaoSession.getClaimDictModelDao().deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteAllNotifications() {

    }
}
