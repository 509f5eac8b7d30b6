/*
 * Two Retrofit endpoint interfaces: one for the news post list and one for a media record by its
 * id path segment. Both use paths relative to the service's base URL.
 */
package ru.beldador.countryclub.data.network;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

import ru.beldador.countryclub.data.network.res.ImageRes;
import ru.beldador.countryclub.data.network.res.NewsRes;

public class ServiceGeneratorChild {



    public interface GetNews {

        @GET("api/news/posts.json")
        Call<NewsRes> GetNews();
    }

    public interface GetNewsImage {

        @GET("media/download/{id}")
        Call<ImageRes> GetNewsImage(@Path("id") String id);
    }


}
