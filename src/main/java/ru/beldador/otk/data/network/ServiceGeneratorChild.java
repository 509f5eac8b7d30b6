/*
 * Declares the two Retrofit endpoints that DataManager builds against the news base URL: the list
 * of posts, and a single media item fetched by id.
 */
package ru.beldador.otk.data.network;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

import ru.beldador.countryclub.data.network.res.ImageRes;
import ru.beldador.otk.data.network.res.NewsRes;

public class ServiceGeneratorChild {

    public interface GetNews {
        @GET("posts")
        Call<ArrayList<NewsRes>> GetNews();
    }

    public interface GetNewsImage {
        /**
         * The id is put into the media/{id} path.
         */
        @GET("media/{id}")
        Call<ImageRes> GetNewsImage(@Path("id") String id);
    }
}
