package com.garvotec.eggplant.base;

import android.app.Application;
import android.content.Context;

import com.garvotec.eggplant.model.entity.UserEntity;
import com.garvotec.eggplant.util.SPUtil;
import com.liulishuo.filedownloader.FileDownloader;

/**
 * The application: hands out its context and the signed-in user, and sets up FileDownloader.
 */
public class App extends Application {
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // DownloadHelper's downloads
        FileDownloader.setup(this);
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * The user stored at sign-in, or null when signed out.
     */
    public static UserEntity getUserInfo() {
        return SPUtil.c();
    }

    public static boolean isLoggedIn() {
        return getUserInfo() != null;
    }

    /**
     * From the user's record as the server gave it at sign-in.
     */
    public static boolean isVip() {
        UserEntity user = getUserInfo();
        return user != null && user.getVip() > 0;
    }
}
