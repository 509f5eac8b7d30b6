/*
 * Fills an AdapterNews for the news screen and reports progress over the BusProvider event bus.
 * getNews clears the adapter and posts a load-start event. It then either shows a single
 * update-required item or fetches the notification list asynchronously through FullDataManager,
 * turning each result into a News entry. The callbacks report errors through the presenter's
 * ShowMessage and post load-end and open-menu events. The DataManager and FullDataManager
 * singletons are looked up once in the constructor and reused by every call.
 */
package ru.beldador.otk.mvp.news;

import android.content.Context;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.beldador.otk.R;
import ru.beldador.otk.data.managers.DataManager;
import ru.beldador.otk.data.managers.FullDataManager;
import ru.beldador.countryclub.data.network.res.ImageRes;
import ru.beldador.otk.data.network.res.NewsRes;
import ru.beldador.otk.data.network.res.NotificationListRes;
import ru.beldador.otk.data.network.types.News;
import ru.beldador.otk.ui.adapters.AdapterNews;
import ru.beldador.otk.utils.AppConfig;
import ru.beldador.otk.utils.BusProvider;

public class NewsModel implements INewsModel {
    final ArrayList<News> mNewsList = new ArrayList<>();
    NewsPresenter mPresenter;
    private Context mContext;
    private FullDataManager mFullDataManager;
    private DataManager mDataManager;

    /**
     * Each getInstance declares two checked security exceptions; a failure is only printed, and
     * the context read below needs DataManager to have been obtained.
     */
    public NewsModel(NewsPresenter presenter){
        try {
            mFullDataManager = FullDataManager.getInstance();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        try {
            mDataManager = DataManager.getInstance();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        mContext = mDataManager.getContext();
        mPresenter = presenter;
    }

    /**
     * Adds one prebuilt item and posts a single load-end event; getNews uses it for the
     * update-required notice.
     */
    private void generateModels(News news, AdapterNews mAdapter){
        mAdapter.add(news);
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
    }

    @Override
    public void getNews(final AdapterNews mAdapter) {
        // Clearing first means a repeated call replaces the list instead of appending to it.
        mAdapter.clear();
        mNewsList.clear();
        // One-element arrays let the anonymous callback below set these flags, because captured
        // locals must be effectively final.
        final boolean[] wasStarted = {false};
        final boolean[] wasFinished = {false};
        mAdapter.notifyDataSetChanged();
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadStart());
        wasStarted[0] = true;

        // Blocks loading when the server's critical Android version is above the app's SERV_VER.
        // For example, 5 against 4 shows one update item and returns before any request, while 4
        // against 4 goes on. Any exception from the check, such as a missing general-info
        // response, is swallowed and loading continues.
        try {
            if (mFullDataManager.mGeneralInfoRes.getAndroidCriticalVersion() > AppConfig.Companion.getSERV_VER()) {
                generateModels(new News("1","Обновление", "Необходимо обновить приложение", "Заблокирована работа до обновления", false), mAdapter);
                return;
            }
        } catch (Exception ignored) {
        }

        // enqueue returns at once; the callbacks below run later, when the reply arrives.
        Call<List<NotificationListRes>> call = mFullDataManager.AllNotifications();
        call.enqueue(new Callback<List<NotificationListRes>>() {
            @Override
            public void onResponse(Call<List<NotificationListRes>> call, Response<List<NotificationListRes>> response) {
                // Only status 200 counts as success; any other code, including other 2xx values,
                // shows the code to the user and adds nothing.
                if (response.code() == 200) {
                    generateModels(response.body(), mAdapter);
                } else {
                    mPresenter.ShowMessage("Ошибка, код: "+Integer.toString(response.code()));
                }
                wasFinished[0] = true;
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventOpenMenu());
            }

            @Override
            public void onFailure(Call<List<NotificationListRes>> call, Throwable t) {
                // getInstance is called again because it declares checked exceptions; if it
                // throws, only a stack trace is printed and no message is shown.
                try {
                    mPresenter.ShowMessage(DataManager.getInstance().getContext().getString(R.string.auth_err_unknown));
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                wasFinished[0] = true;
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventOpenMenu());
            }
        });
        while (wasStarted[0] && wasFinished[0]){
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Maps each notification to a News item in response order and posts a load-end and an
     * open-menu event for each item. With three notifications the caller ends up posting four of
     * each event; an empty list posts one of each.
     */
    private void generateModels(List<NotificationListRes> notifications, final AdapterNews mAdapter) {
        for (NotificationListRes notification : notifications){
            mAdapter.add(
                    new News(String.valueOf(notification.id), notification.title,
                            notification.description, notification.body, notification.isNewNotification));
            BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
            BusProvider.INSTANCE.getInstance().post(new BusProvider.EventOpenMenu());
        }
    }

    /**
     * Requests a thumbnail for every post by its featuredMedia id, one call per post, so posts are
     * added in the order their replies arrive. A non-200 reply still adds the post with an empty
     * image URL, while a failure adds nothing. With three posts, one 404 and one failure, two
     * items appear and one lacks a thumbnail.
     */
    @SuppressWarnings("ConstantConditions")
    private void generateModels(final ArrayList<NewsRes> newsList, final AdapterNews mAdapter) {
        for (final NewsRes news : newsList){
            Call<ImageRes> call = mDataManager.GetNewsImage(String.valueOf(news.featuredMedia));
            call.enqueue(new Callback<ImageRes>() {
                @Override
                public void onResponse(Call<ImageRes> call, Response<ImageRes> response) {
                    if (response.code()==200) {
                        mAdapter.add(new News(String.valueOf(news.id), news.title.rendered,
                                response.body().mediaDetails.sizes.thumbnail.sourceUrl,
                                news.date, news.content.rendered));
                    } else {
                        mPresenter.ShowMessage("Не удалось подучить изображение : "+Integer.toString(response.code()));
                        mAdapter.add(new News(String.valueOf(news.id), news.title.rendered,
                                "", news.date, news.content.rendered));
                    }
                    BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
                    BusProvider.INSTANCE.getInstance().post(new BusProvider.EventOpenMenu());
                }

                @Override
                public void onFailure(Call<ImageRes> call, Throwable t) {
                    try {
                        mPresenter.ShowMessage(DataManager.getInstance().getContext().getString(R.string.auth_err_unknown));
                    } catch (KeyManagementException e) {
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                    BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
                    BusProvider.INSTANCE.getInstance().post(new BusProvider.EventOpenMenu());
                }
            });
        }
    }

}
