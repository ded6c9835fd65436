/*
 * Read-only holder for one school tweet, made of string fields exposed through getters.
 */
package jp.sydatro.android.model;

public class SchoolTweet {
    private static final String TAG = SchoolTweet.class.getSimpleName();

    /**
     * Only tweet_id and school_id are public and can be assigned directly. The remaining fields
     * can be read only through the getters below, and this class gives them no setters.
     */
    public String tweet_id;

    public String school_id;
    private String user_id;
    private String title;
    private String tweet;
    private String post_date;
    private String object_id;
    private String url;

    private String image_url;
    private String image_width;
    private String image_height;

    private String liked;

    private String name_screen;

    public String getTweet_id() {
        return tweet_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getTitle() {
        return title;
    }

    public String getTweet() {
        return tweet;
    }

    public String getUrl() {
        return url;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getImage_width() {
        return image_width;
    }

    public String getImage_height() {
        return image_height;
    }

    public String getPost_date() {
        return post_date;
    }

    public String getObject_id() {
        return object_id;
    }

    public String getSchool_id() {
        return school_id;
    }

    public String getName_screen() {
        return name_screen;
    }

    public String getLiked() {
        return liked;
    }
}
