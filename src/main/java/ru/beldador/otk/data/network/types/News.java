package ru.beldador.otk.data.network.types;

/**
 * One row of the news list: a club post or a notification. body holds the date the row shows.
 */
public class News {
    private String id;
    private String title;
    private String photo_url;
    private String body;
    private String description;
    private boolean isNew;

    /**
     * A post: photo_url is an absolute image URL or "", body its date, description its HTML text.
     */
    public News(String id, String title, String photo_url, String body, String description) {
        this.id = id;
        this.title = title;
        this.photo_url = photo_url;
        this.body = body;
        this.description = description;
    }

    /**
     * A notification, which has no picture.
     */
    public News(String id, String title, String description, String body, boolean isNew) {
        this.id = id;
        this.title = title;
        this.photo_url = "";
        this.body = body;
        this.description = description;
        this.isNew = isNew;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getDescription() {
        return description;
    }
}
