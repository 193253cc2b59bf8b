package com.telvivia.bizhi1.pub.utils;

import com.github.houbb.opencc4j.util.ZhConverterUtil;
import com.telvivia.bizhi1.HUAN_App;

/**
 * String helpers. l10n gives a text in traditional characters when the user chose them
 * (KEY_PREFERENCE_USE_FANTI in share_data), else unchanged.
 */
public class HUAN_AbStrUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * A null text stays null, and so does any text while no application is running.
     */
    public static String l10n(Object text) {
        if (text == null) {
            return null;
        }
        String str = text.toString();
        if (HUAN_App.rootApp == null || str.length() == 0) {
            return str;
        }
        Boolean useFanti = (Boolean) HUAN_SharedPreferencesUtils.getParam(HUAN_App.rootApp, "KEY_PREFERENCE_USE_FANTI", false);
        return useFanti ? ZhConverterUtil.toTraditional(str) : str;
    }
}
