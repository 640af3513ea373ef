package com.lorrelix.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Stamps for the statistics reports. */
public class ReportUtils {

    /** Today's date, yyyyMMdd: the day a daily report belongs to. */
    public static String getDailyStamp() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
