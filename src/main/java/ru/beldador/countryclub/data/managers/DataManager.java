/*
 * A single shared object through which the app reaches both the news server and its local claim
 * database. The constructor takes the Context and DaoSession from App and builds one cookie jar.
 * It then creates two network service objects against the news base URL, and both receive that
 * same jar. The claim and claim-dictionary methods run queries on the DaoSession; those that catch
 * exceptions print them and return an empty list or do nothing. generateNews first fetches the
 * post list, then fetches an image record for each enabled post that has a media id, and turns the
 * results into News items.
 */
package ru.beldador.countryclub.data.managers;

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

import ru.beldador.countryclub.data.network.ServiceGeneratorChild;
import ru.beldador.countryclub.data.network.res.ImageRes;
import ru.beldador.countryclub.data.network.res.NewsRes;
import ru.beldador.otk.App;
import ru.beldador.otk.data.network.ServiceGenerator;
import ru.beldador.otk.data.network.types.News;
import ru.beldador.otk.data.storage.models.ClaimDictModel;
import ru.beldador.otk.data.storage.models.ClaimDictModelDao;
import ru.beldador.otk.data.storage.models.ClaimModel;
import ru.beldador.otk.data.storage.models.ClaimModelDao;
import ru.beldador.otk.data.storage.models.DaoSession;
import ru.beldador.otk.utils.AppConfig;
import ru.beldador.otk.utils.ConstantManager;

public class DataManager {

    private static final String TAG = ConstantManager.Companion.getPREFIX_TAG() + "DataManager";

    /**
     * Created lazily by getInstance. It stays null if the constructor throws, and then the next
     * getInstance call tries again.
     */
    private static DataManager instance = null;


    /**
     * This is the jar handed to both services in the constructor. setCookieJar reassigns only this
     * field; the services keep the jar they were given at construction.
     */
    CookieJar mCookieJar;

    /**
     * Service for the post list, built against NEWS_URL.
     */
    private ServiceGeneratorChild.GetNews mNewsList;
    /**
     * Service for a single media record by id, built against the same base URL and with the same
     * jar as mNewsList.
     */
    private ServiceGeneratorChild.GetNewsImage mNewsImage;

    private Context mContext;

    public CookieJar getCookieJar() {
        return mCookieJar;
    }

    public void setCookieJar(CookieJar cookieJar) {
        mCookieJar = cookieJar;
    }



    /**
     * The steps run in order: context and session come from App first, then the jar is built, then
     * both services, because each service needs the jar.
     */
    public DataManager() throws NoSuchAlgorithmException, KeyManagementException {

        {
            mContext = App.getContext();
            mDaoSession = App.getDaoSession();

            // SetCookieCache keeps cookies in memory and SharedPrefsCookiePersistor stores them in
            // shared preferences, so the session cookies survive an app restart.
            mCookieJar =
                    new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(

                            App.getContext()

                    ));

            mNewsList = ServiceGenerator.createService(
                    AppConfig.Companion.getNEWS_URL(), ServiceGeneratorChild.GetNews.class, mCookieJar);

            mNewsImage = ServiceGenerator.createService(
                    AppConfig.Companion.getNEWS_URL(), ServiceGeneratorChild.GetNewsImage.class, mCookieJar);

        }

    }

    /**
     * On the first call this builds the instance. If construction throws, it prints the stack
     * trace and returns null.
     */
    public static DataManager getInstance() {
        if (instance == null) {
            {
                try {
                    instance = new DataManager();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
            }
        }
        return instance;
    }

    public Context getContext() {
        return mContext;
    }



    /**
     * Returns a Call that has not been executed yet; the caller decides whether to execute it
     * synchronously or enqueue it.
     */
    public Call<NewsRes> GetNews() {
        return mNewsList.GetNews();
    }

    /**
     * The id becomes the {id} path segment, for example "42" requests media/download/42.
     */
    public Call<ImageRes> GetNewsImage(String id) {
        return mNewsImage.GetNewsImage(id);
    }


    // <editor-fold desc="DAO Calls">

    private DaoSession mDaoSession;

    public DaoSession getDaoSession() {
        return mDaoSession;
    }

    // <editor-fold desc="ClaimModel">

    public List<ClaimModel> getClaimModelListFromDatabase() {
        // This empty list is returned only when the query throws.
        List<ClaimModel> model = new ArrayList<>();

        try {
            // The Id > 0 filter drops rows whose id is zero or negative, and results come highest
            // id first: ids 3, 7 and 5 come back as 7, 5, 3.
            return mDaoSession.queryBuilder(ClaimModel.class)
                    .where(ClaimModelDao.Properties.Id.gt(0))
                    .orderDesc(ClaimModelDao.Properties.Id)
                    .build().list();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return model;

    }

    /**
     * Does a case-sensitive substring match of the upper-cased name against ClaimStatusText,
     * newest ChangedTime first. For example, "open" becomes the LIKE pattern "%OPEN%". A null name
     * throws inside the try block, so the method returns the empty list.
     */
    public List<ClaimModel> getClaimModelListByName(String name) {
        List<ClaimModel> model = new ArrayList<>();

        try {
            return mDaoSession.queryBuilder(ClaimModel.class)
                    .where(ClaimModelDao.Properties.ClaimStatusText.like("%" + name.toUpperCase() + "%"))
                    .orderDesc(ClaimModelDao.Properties.ChangedTime)
                    .build().list();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return model;
    }


    /**
     * There is no try block here, so query exceptions reach the caller.
     */
    public List<ClaimModel> getClaim(String id) {
        // а должен быть только один
        return mDaoSession.queryBuilder(ClaimModel.class)
                .where(ClaimModelDao.Properties.Id.eq(id))
                .build().list();
    }

    public List<ClaimModel> getClaimByStatus(String id) {
        return mDaoSession.queryBuilder(ClaimModel.class)
                .where(ClaimModelDao.Properties.ClaimStatusId.eq(id))
                .build().list();
    }

    /**
     * Returns every claim whose status id is anything other than the given one.
     */
    public List<ClaimModel> getClaimNoCloseStatus(String id) {
        return mDaoSession.queryBuilder(ClaimModel.class)
                .where(ClaimModelDao.Properties.ClaimStatusId.notEq(id))
                .build().list();
    }


    /**
     * Writes claimModel's current fields back with update, and the row stays in the table.
     * Exceptions are printed and swallowed.
     */
    public void deleteClaim(ClaimModel claimModel) {
        try {
            mDaoSession.update(claimModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the model's current state, including any changed position, with update.
     */
    public void setClaimPosition(ClaimModel claimModel) {
        try {
            mDaoSession.update(claimModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every row of the claim table.
     */
    public void deleteAllClaims() {
        try {
            mDaoSession.getClaimModelDao().deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // </editor-fold>


    // <editor-fold desc="ClaimDictModel">

    public List<ClaimDictModel> getClaimDictModelListFromDatabase() {
        List<ClaimDictModel> model = new ArrayList<>();

        try {
            // Same Id > 0 filter as the claim list, but sorted by ascending id.
            return mDaoSession.queryBuilder(ClaimDictModel.class)
                    .where(ClaimDictModelDao.Properties.Id.gt(0))
                    .orderAsc(ClaimDictModelDao.Properties.Id)
                    .build().list();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return model;

    }

    /**
     * The names come out in the ascending-id order of getClaimDictModelListFromDatabase: rows with
     * ids 1, 2 and 4 fill names[0], names[1] and names[2]. If that query fails, the result is an
     * empty array.
     */
    public String[] getClaimDictNameListFromDB() {

        List<ClaimDictModel> models = getClaimDictModelListFromDatabase();
        String[] names = new String[models.size()];
        int i = 0;
        for (ClaimDictModel model : models) {
            names[i] = model.dictName;
            i += 1;
        }
        return names;
    }

    public List<ClaimDictModel> getClaimDictModelListByName(String name) {
        List<ClaimDictModel> model = new ArrayList<>();

        try {
            // Upper-cased substring match on DictName, sorted by name descending. A null name
            // gives the empty list.
            return mDaoSession.queryBuilder(ClaimDictModel.class)
                    .where(ClaimDictModelDao.Properties.DictName.like("%" + name.toUpperCase() + "%"))
                    .orderDesc(ClaimDictModelDao.Properties.DictName)
                    .build().list();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return model;
    }


    /**
     * Takes an int id, unlike getClaim, which takes a String. Exceptions propagate.
     */
    public List<ClaimDictModel> getClaimDict(int id) {
        // а должен быть только один
        return mDaoSession.queryBuilder(ClaimDictModel.class)
                .where(ClaimDictModelDao.Properties.Id.eq(id))
                .build().list();
    }


    public void deleteAllClaimDict() {
        try {
            mDaoSession.getClaimDictModelDao().deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The club's enabled posts, first page, as News items: body is the publication date and
     * description the HTML content. It is called on the UI thread, where Android forbids network
     * I/O, so the calls run on a worker thread that this waits for. Any failure gives the posts
     * gathered so far; a picture that cannot be had gives "".
     */
    public ArrayList<News> generateNews() {
        // This list is shared with the worker. The join below makes the worker's additions visible
        // to this thread before the list is returned.
        final ArrayList<News> news = new ArrayList<>();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each execute call blocks, and every picture is one more sequential request:
                    // three enabled posts, two of them with media ids, make three requests in
                    // total. A null body or a null entries list throws, and the catch below
                    // handles it.
                    for (NewsRes.Entry entry : GetNews().execute().body().entries) {
                        if (entry.enabled) {
                            news.add(new News(String.valueOf(entry.id), entry.title,
                                    entry.mediaId > 0 ? getNewsImageUrl(entry.mediaId) : "",
                                    entry.publicationDateStart, entry.content));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        worker.start();
        try {
            worker.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller. It returns a fresh empty list because
            // the worker may still be adding to news.
            Thread.currentThread().interrupt();
            return new ArrayList<>();
        }
        return news;
    }

    /**
     * The thumbnail's URL, else the full image's, else "".
     */
    private String getNewsImageUrl(int mediaId) {
        try {
            ImageRes image = GetNewsImage(String.valueOf(mediaId)).execute().body();
            // Every level is checked because Gson leaves any object or string missing from the
            // JSON as null.
            if (image.mediaDetails != null && image.mediaDetails.sizes != null
                    && image.mediaDetails.sizes.thumbnail != null && image.mediaDetails.sizes.thumbnail.sourceUrl != null) {
                return image.mediaDetails.sizes.thumbnail.sourceUrl;
            }
            return image.sourceUrl != null ? image.sourceUrl : "";
        } catch (Exception e) {
            return "";
        }
    }

    public void deleteAllNotifications() {

    }
}
