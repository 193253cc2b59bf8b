package com.garvotec.eggplant.helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the server's times, given in seconds.
 */
public class DateFormatHelper {
    private static final DateFormatHelper instance = new DateFormatHelper();

    public static DateFormatHelper getInstance() {
        return instance;
    }

    /**
     * The day and time, e.g. 2024-03-05 14:30.
     */
    public String formatDateTime(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(seconds * 1000L));
    }

    /**
     * The day, e.g. 2024-03-05.
     */
    public String formatDate(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(seconds * 1000L));
    }
}
