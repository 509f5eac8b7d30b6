/*
 * Gson model of one media record as returned by media/download/{id}. @SerializedName maps each
 * snake_case JSON key to a field. @Expose matters only when Gson is built with
 * excludeFieldsWithoutExposeAnnotation. The nested JSON objects map to the inner classes declared
 * below. A key missing from the response leaves object fields null, int fields 0 and booleans
 * false. In the shown code only mediaDetails.sizes.thumbnail.sourceUrl and the top-level sourceUrl
 * are read, by DataManager's image lookup.
 */
package ru.beldador.countryclub.data.network.res;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ImageRes {

    /**
     * The JSON nests the text under a "rendered" key, so this is an object rather than a string.
     */
    @SerializedName("title")
    @Expose
    public Title title;
    /**
     * A plain id number here; the Author class below is the type of the link entries in
     * Links.author.
     */
    @SerializedName("author")
    @Expose
    public int author;
    @SerializedName("date")
    @Expose
    public String date;
    @SerializedName("date_gmt")
    @Expose
    public String dateGmt;
    @Expose
    @SerializedName("guid")
    public Guid guid;
    @Expose
    @SerializedName("modified")
    public String modified;
    @Expose
    @SerializedName("modified_gmt")
    public String modifiedGmt;
    @Expose
    @SerializedName("slug")
    public String slug;
    @Expose
    @SerializedName("status")
    public String status;
    @Expose
    @SerializedName("type")
    public String type;
    @Expose
    @SerializedName("link")
    public String link;
    @Expose
    @SerializedName("alt_text")
    public String altText;
    @Expose
    @SerializedName("caption")
    public Caption caption;
    @Expose
    @SerializedName("description")
    public Description description;
    @Expose
    @SerializedName("media_type")
    public String mediaType;
    @Expose
    @SerializedName("mime_type")
    public String mimeType;
    @Expose
    @SerializedName("media_details")
    public MediaDetails mediaDetails;
    /**
     * Declared as Object, so Gson fills it with whatever the JSON holds: a map, list, double,
     * string or boolean.
     */
    @Expose
    @SerializedName("post")
    public Object post;
    /**
     * The full image address. DataManager uses it when no thumbnail address is present.
     */
    @Expose
    @SerializedName("source_url")
    public String sourceUrl;
    @Expose
    @SerializedName("_links")
    public Links links;
    /**
     * 0 when the key is absent.
     */
    @Expose
    @SerializedName("id")
    public int id;
    @Expose
    @SerializedName("comment_status")
    public String commentStatus;
    @Expose
    @SerializedName("ping_status")
    public String pingStatus;
    @Expose
    @SerializedName("template")
    public String template;
    /**
     * Stays null unless the response contains a "meta" array; its elements are untyped Gson
     * values.
     */
    @Expose
    @SerializedName("meta")
    public List<Object> meta = null;


    /**
     * Link target holding only an href, used in Links.collection.
     */
    public class Collection {

        @SerializedName("href")
        @Expose
        public String href;

    }

    public class About {

        @SerializedName("href")
        @Expose
        public String href;

    }

    /**
     * Link entry in Links.author; embeddable comes from JSON and is false when absent.
     */
    public class Author {

        @SerializedName("embeddable")
        @Expose
        public boolean embeddable;
        @SerializedName("href")
        @Expose
        public String href;

    }

    /**
     * Caption, Description, Guid and Title share one shape: the string sits under "rendered".
     */
    public class Caption {

        @SerializedName("rendered")
        @Expose
        public String rendered;

    }

    public class Description {

        @SerializedName("rendered")
        @Expose
        public String rendered;

    }


    public class Guid {

        @SerializedName("rendered")
        @Expose
        public String rendered;

    }

    /**
     * Every value is a String, so JSON numbers here are kept as their text, for example an iso of
     * 200 becomes "200".
     */
    public class ImageMeta {

        @SerializedName("aperture")
        @Expose
        public String aperture;
        @SerializedName("credit")
        @Expose
        public String credit;
        @SerializedName("camera")
        @Expose
        public String camera;
        @SerializedName("caption")
        @Expose
        public String caption;
        @SerializedName("created_timestamp")
        @Expose
        public String createdTimestamp;
        @SerializedName("copyright")
        @Expose
        public String copyright;
        @SerializedName("focal_length")
        @Expose
        public String focalLength;
        @SerializedName("iso")
        @Expose
        public String iso;
        @SerializedName("shutter_speed")
        @Expose
        public String shutterSpeed;
        @SerializedName("title")
        @Expose
        public String title;
        @SerializedName("orientation")
        @Expose
        public String orientation;
        @SerializedName("keywords")
        @Expose
        public List<Object> keywords = null;

    }

    /**
     * Each relation holds a list of link objects and is null when its key is absent.
     */
    public class Links {

        @SerializedName("self")
        @Expose
        public List<Self> self = null;
        @SerializedName("collection")
        @Expose
        public List<Collection> collection = null;
        @SerializedName("about")
        @Expose
        public List<About> about = null;
        @SerializedName("author")
        @Expose
        public List<Author> author = null;
        @SerializedName("replies")
        @Expose
        public List<Reply>  replies = null;

    }

    /**
     * Dimensions and file name of the stored image, plus its resized variants in sizes.
     */
    public class MediaDetails {

        @SerializedName("width")
        @Expose
        public int width;
        @SerializedName("height")
        @Expose
        public int height;
        @SerializedName("file")
        @Expose
        public String file;
        /**
         * Null when the record has no size variants. DataManager checks for this before reaching
         * thumbnail.
         */
        @SerializedName("sizes")
        @Expose
        public Sizes sizes;
        @SerializedName("image_meta")
        @Expose
        public ImageMeta imageMeta;

    }

    public class Medium {

        @SerializedName("file")
        @Expose
        public String file;
        @SerializedName("width")
        @Expose
        public int width;
        @SerializedName("height")
        @Expose
        public int height;
        @SerializedName("mime_type")
        @Expose
        public String mimeType;
        @SerializedName("source_url")
        @Expose
        public String sourceUrl;

    }

    public class MediumLarge {

        @SerializedName("file")
        @Expose
        public String file;
        @SerializedName("width")
        @Expose
        public int width;
        @SerializedName("height")
        @Expose
        public int height;
        @SerializedName("mime_type")
        @Expose
        public String mimeType;
        @SerializedName("source_url")
        @Expose
        public String sourceUrl;

    }

    public class Reply {

        @SerializedName("embeddable")
        @Expose
        public boolean embeddable;
        @SerializedName("href")
        @Expose
        public String href;

    }

    /**
     * One field per named size key; each stays null when the record lacks that size.
     */
    public class Sizes {

        /**
         * The first choice for a news picture.
         */
        @SerializedName("thumbnail")
        @Expose
        public Thumbnail thumbnail;
        @SerializedName("medium")
        @Expose
        public Medium medium;
        @SerializedName("medium_large")
        @Expose
        public MediumLarge mediumLarge;
        @SerializedName("full")
        @Expose
        public Full full;

    }

    public class Full {

        @SerializedName("file")
        @Expose
        public String file;
        @SerializedName("width")
        @Expose
        public int width;
        @SerializedName("height")
        @Expose
        public int height;
        @SerializedName("mime_type")
        @Expose
        public String mimeType;
        @SerializedName("source_url")
        @Expose
        public String sourceUrl;

    }

    public class Self {

        @SerializedName("href")
        @Expose
        public String href;

    }

    /**
     * Thumbnail, Medium, MediumLarge and Full have identical fields, but each is a separate type
     * bound to its own key under sizes.
     */
    public class Thumbnail {

        @SerializedName("file")
        @Expose
        public String file;
        @SerializedName("width")
        @Expose
        public int width;
        @SerializedName("height")
        @Expose
        public int height;
        @SerializedName("mime_type")
        @Expose
        public String mimeType;
        @SerializedName("source_url")
        @Expose
        public String sourceUrl;

    }

    public class Title {

        @SerializedName("rendered")
        @Expose
        public String rendered;

    }



}
