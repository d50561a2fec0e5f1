package com.pridetra.model;

/**
 * A user/<uid> record bound by Gson. The counters are stored under "like" and "view", as
 * MainActivity.callLike and updateView write them; missing values stay null or 0.
 */
public class UserProfileData {
    private String name;
    private String email;
    private String pic;
    private int featured;
    private int like;
    private int view;

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public int getFeatured() {
        return featured;
    }

    public int getLikes() {
        return like;
    }

    public int getViews() {
        return view;
    }
}
