/*
 * Gson model of one page of the news post list. It holds the entries together with the paging
 * counters page, lastPage, perPage and total. DataManager reads only entries and, for each entry,
 * its id, title, content, enabled flag, publicationDateStart and mediaId.
 */
package ru.beldador.countryclub.data.network.res;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewsRes {


    @SerializedName("entries")
    @Expose
    public List<Entry> entries = null;
    /**
     * The page number of this response. The request sends no page parameter, so generateNews reads
     * only the page the server returns.
     */
    @SerializedName("page")
    @Expose
    public int page;
    @SerializedName("last_page")
    @Expose
    public int lastPage;
    @SerializedName("per_page")
    @Expose
    public int perPage;
    @SerializedName("total")
    @Expose
    public int total;



    public class Entry {

        @SerializedName("id")
        @Expose
        public int id;
        @SerializedName("title")
        @Expose
        public String title;
        @SerializedName("slug")
        @Expose
        public String slug;
        @SerializedName("content")
        @Expose
        public String content;
        /**
         * The underscore is needed because abstract is a Java keyword; the JSON key is still
         * "abstract".
         */
        @SerializedName("abstract")
        @Expose
        public String _abstract;
        /**
         * Entries where this is false are skipped by generateNews.
         */
        @SerializedName("enabled")
        @Expose
        public boolean enabled;
        @SerializedName("publication_date_start")
        @Expose
        public String publicationDateStart;
        @SerializedName("collection_id")
        @Expose
        public int collectionId;
        @SerializedName("created_at")
        @Expose
        public String createdAt;
        @SerializedName("updated_at")
        @Expose
        public String updatedAt;
        /**
         * 0 when absent. generateNews treats any value of 0 or below as no picture and uses "".
         */
        @SerializedName("media_id")
        @Expose
        public int mediaId;
        @SerializedName("comments_default_status")
        @Expose
        public int commentsDefaultStatus;
        @SerializedName("comments_enabled")
        @Expose
        public boolean commentsEnabled;
        @SerializedName("user_id")
        @Expose
        public int userId;
        @SerializedName("tags")
        @Expose
        public List<Object> tags = null;

    }
}
