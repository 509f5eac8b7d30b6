/*
 * Loads the user's notification list into an AdapterNews. getNews clears the adapter, posts a
 * load-start event, checks the critical version, then enqueues the FullDataManager request. Both
 * callbacks refresh the adapter and post load-end and open-menu events, so the list is redrawn
 * only after the asynchronous reply has been handled. Errors reach the user through the
 * presenter's ShowMessage.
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
import ru.beldador.otk.data.managers.FullDataManager;
import ru.beldador.otk.data.network.res.NotificationListRes;
import ru.beldador.otk.data.network.types.News;
import ru.beldador.otk.ui.adapters.AdapterNews;
import ru.beldador.otk.utils.AppConfig;
import ru.beldador.otk.utils.BusProvider;

public class NotificationsModel implements INewsModel {
    final ArrayList<News> mNewsList = new ArrayList<>();
    NewsPresenter mPresenter;
    private Context mContext;
    private FullDataManager mFullDataManager;

    /**
     * The singleton must be obtained before its context is read two statements below.
     */
    public NotificationsModel(NewsPresenter presenter){
        try {
            mFullDataManager = FullDataManager.getInstance();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        mContext = mFullDataManager.getContext();
        mPresenter = presenter;
    }

    /**
     * Adds a single prebuilt item and posts one load-end event, so the blocking update notice is
     * the adapter's only entry.
     */
    private void generateModels(News news, AdapterNews mAdapter){
        mAdapter.add(news);
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
    }

    @Override
    public void getNews(final AdapterNews mAdapter) {
        mAdapter.clear();
        mNewsList.clear();
        // Notifying right after the clears empties the visible list while the request is in
        // flight.
        mAdapter.notifyDataSetChanged();
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadStart());

        try {
            // A critical version greater than SERV_VER, say 7 against 6, returns after the update
            // notice and no request is sent. Exceptions from the check are ignored and loading
            // goes on.
            if (mFullDataManager.mGeneralInfoRes.getAndroidCriticalVersion() > AppConfig.Companion.getSERV_VER()) {
                generateModels(new News("1","Обновление", "Необходимо обновить приложение", "Заблокирована работа до обновления", false), mAdapter);
                return;
            }
        } catch (Exception ignored) {
        }

        Call<List<NotificationListRes>> call = mFullDataManager.AllNotifications();
        call.enqueue(new Callback<List<NotificationListRes>>() {
            @Override
            public void onResponse(Call<List<NotificationListRes>> call, Response<List<NotificationListRes>> response) {
                // Only code 200 fills the list; any other code, such as 500, is shown after the
                // error prefix.
                if (response.code() == 200) {
                    generateModels(response.body(), mAdapter);
                } else {
                    mPresenter.ShowMessage("Ошибка, код: "+Integer.toString(response.code()));
                }
                mAdapter.notifyDataSetChanged();
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventOpenMenu());
            }

            @Override
            public void onFailure(Call<List<NotificationListRes>> call, Throwable t) {
                // getInstance is fetched again for its context; its checked exceptions only print
                // a trace, and then no message appears.
                try {
                    mPresenter.ShowMessage(FullDataManager.getInstance().getContext().getString(R.string.auth_err_unknown));
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
                mAdapter.notifyDataSetChanged();
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventOpenMenu());
            }
        });
    }

    /**
     * Posts load-end and open-menu once per notification, on top of the pair the callback posts
     * afterwards, so n notifications give n+1 of each event.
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

}
