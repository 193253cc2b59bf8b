package com.garvotec.eggplant.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvotec.eggplant.base.App;
import com.garvotec.eggplant.model.entity.UserEntity;
import com.google.gson.Gson;

/**
 * Values kept in the app's shared preferences, and the signed-in user stored there as JSON.
 */
public class SPUtil {
    private static final String FILE = "eggplant";
    private static final String KEY_USER = "user";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * The text stored under key, or the default when none is stored.
     */
    public static Object get(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * The signed-in user, or null.
     */
    public static UserEntity c() {
        String json = (String) get(App.getContext(), KEY_USER, "");
        return json.isEmpty() ? null : new Gson().fromJson(json, UserEntity.class);
    }

    public static void saveUser(UserEntity user) {
        put(App.getContext(), KEY_USER, new Gson().toJson(user));
    }
}
