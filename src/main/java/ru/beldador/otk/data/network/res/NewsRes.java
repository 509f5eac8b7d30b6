package ru.beldador.otk.data.network.res;

import com.google.gson.annotations.SerializedName;

/**
 * One post of the news site's "posts" list; title and content carry rendered HTML.
 */
public class NewsRes {
    public int id;
    public String date;
    public Rendered title;
    public Rendered content;
    @SerializedName("featured_media")
    public int featuredMedia;

    public static class Rendered {
        public String rendered;
    }
}
