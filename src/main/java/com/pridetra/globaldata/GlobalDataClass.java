/*
 * Keeps process-wide mutable app state in one Application object: the loaded fact and video lists,
 * scroll positions, liked and bookmarked key lists, loading flags and several remembered keys.
 * onCreate stores the object in a static field, so any component running after application start
 * can reach it through getInstance() instead of casting a Context. It also registers AppState for
 * activity lifecycle callbacks, and the messaging service in this document reads AppState.numStart
 * to decide whether to show a push notification. The fields have no locking, so callers sharing
 * them across threads must order their own reads and writes.
 */
package com.pridetra.globaldata;

import android.support.multidex.MultiDexApplication;

import com.pridetra.model.FactData;
import com.pridetra.utility.AppState;

import java.util.ArrayList;

public class GlobalDataClass extends MultiDexApplication {
    private  String lastSceneFact;
    private String lastLoadedFact;
    /**
     * Both loading flags start false, so nothing counts as loading until a caller sets the flag.
     */
    private boolean isVideoLoading=false;

    public String getFirstRemainkey() {
        return firstRemainkey;
    }

    public void setFirstRemainkey(String firstRemainkey) {
        this.firstRemainkey = firstRemainkey;
    }

    private String firstRemainkey;

    public boolean isRemainIsLoaded() {
        return remainIsLoaded;
    }

    public String getRemainLastKeyLaoded() {
        return remainLastKeyLaoded;
    }

    public void setRemainLastKeyLaoded(String remainLastKeyLaoded) {
        this.remainLastKeyLaoded = remainLastKeyLaoded;
    }

    private String remainLastKeyLaoded;

    private boolean isFactLoading=false;
    private boolean isFirstStart;

    public boolean isFirstStart() {
        return isFirstStart;
    }

    public void setFirstStart(boolean firstStart) {
        isFirstStart = firstStart;
    }

    public boolean isRemainKeyLoaded() {
        return remainKeyLoaded;
    }

    public void setRemainKeyLoaded(boolean remainKeyLoaded) {
        this.remainKeyLoaded = remainKeyLoaded;
    }

    private boolean remainKeyLoaded;
    private boolean remainIsLoaded;


    public void setRemainIsLoaded(boolean remainIsLoaded) {
        this.remainIsLoaded = remainIsLoaded;
    }



    /**
     * Stays null until onCreate runs, so getInstance() returns null for anything that executes
     * before application creation.
     */
    private static GlobalDataClass instance;

    public int getFactPosition() {
        return factPosition;
    }

    private int factPosition;
    private int lastSceneFactPosition;
    private int videoPosition;
    /**
     * Starts at 0 and changes only through setLastAdAddedAt; this class never updates it by
     * itself.
     */
    private int lastAdAddedAt;

    private ArrayList<String> Liked;
    private ArrayList<String> Bookmarked;

    public String getNotificationKey() {
        return notificationKey;
    }

    public void setNotificationKey(String notificationKey) {
        this.notificationKey = notificationKey;
    }

    private String notificationKey;
    private String lastLoadedVideo;

    public String getLastLoadedVideo() {
        return lastLoadedVideo;
    }

    public void setLastLoadedVideo(String lastLoadedVideo) {
        this.lastLoadedVideo = lastLoadedVideo;
    }

    public int getLastSceneFactPosition() {
        return lastSceneFactPosition;
    }

    public void setLastSceneFactPosition(int lastSceneFactPosition) {
        this.lastSceneFactPosition = lastSceneFactPosition;
    }

    /**
     * Returns the list object that is held here, not a copy, so any change a caller makes to it is
     * seen by every other reader.
     */
    public ArrayList<FactData> getFactList() {
        return factList;
    }

    public void setFactList(ArrayList<FactData> factList) {
        this.factList = factList;
    }

    public ArrayList<Object> getYoutubeVideoList() {
        return youtubeVideoList;
    }

    public void setYoutubeVideoList(ArrayList<Object> youtubeVideoList) {
        this.youtubeVideoList = youtubeVideoList;
    }

    private ArrayList<FactData> factList;
    private ArrayList<Object> youtubeVideoList;

    public int getVideoPosition() {
        return videoPosition;
    }

    public void setVideoPosition(int videoPosition) {
        this.videoPosition = videoPosition;
    }

    public String getLastSceneFact() {
        return lastSceneFact;
    }

    public void setLastSceneFact(String lastSceneFact) {
        this.lastSceneFact = lastSceneFact;
    }

    public String getLastLoadedFact() {
        return lastLoadedFact;
    }

    public void setLastLoadedFact(String lastLoadedFact) {
        this.lastLoadedFact = lastLoadedFact;
    }

    public boolean isVideoLoading() {
        return isVideoLoading;
    }

    public void setVideoLoading(boolean videoLoading) {
        isVideoLoading = videoLoading;
    }


    /**
     * Returns the object stored by onCreate; before that it returns null.
     */
    public static GlobalDataClass getInstance(){
        return instance;
    }

    public boolean isFactLoading() {
        return isFactLoading;
    }

    public void setFactLoading(boolean factLoading) {
        isFactLoading = factLoading;
    }

    public ArrayList<String> getLiked() {
        return Liked;
    }

    public void setLiked(ArrayList<String> liked) {
        Liked = liked;
    }

    public ArrayList<String> getBookmarked() {
        return Bookmarked;
    }

    public void setBookmarked(ArrayList<String> bookmarked) {
        Bookmarked = bookmarked;
    }

    public void setFactPosition(int factPosition) {
        this.factPosition = factPosition;
    }


    public int getLastAdAddedAt() {
        return lastAdAddedAt;
    }

    public void setLastAdAddedAt(int lastAdAddedAt) {
        this.lastAdAddedAt = lastAdAddedAt;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set after super.onCreate() and before any activity or service starts, so later calls
        // such as the messaging service's getInstance().getApplicationContext() find a non-null
        // object.
        instance=this;
        // One AppState object receives lifecycle events for every activity in the process for the
        // whole life of the application.
        registerActivityLifecycleCallbacks(new AppState());


    }
    /**
     * Has no field behind it: every call returns the constant "hindi".
     */
    public String getFactLanguage(){
        return "hindi";
    }


}
