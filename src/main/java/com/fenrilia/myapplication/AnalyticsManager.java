/*
 * Keeps usage counters in the app-private "analytics_prefs" preferences. getInstance creates one
 * shared instance on its first call, and building that instance stores today's date and raises the
 * start count. Page time is added up per page name, using start times that are held only in memory
 * in pageStartTimes.
 */
package com.fenrilia.myapplication;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class AnalyticsManager {
    public static AnalyticsManager instance;
    public final SharedPreferences prefs;
    public final HashMap<String, Long> pageStartTimes;

    public AnalyticsManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("analytics_prefs", Context.MODE_PRIVATE);
        pageStartTimes = new HashMap<>();

        new Date();
        Date openTime = new Date();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(openTime);
        String lastOpen = prefs.getString("daily_open_time", "");

        // Writes only when the stored day differs, so the key keeps the last day an instance was
        // built, formatted as year-month-day.
        if (!today.equals(lastOpen)) {
            prefs.edit().putString("daily_open_time", today).apply();
        }

        int startCount = prefs.getInt("app_start_count", 0);
        prefs.edit().putInt("app_start_count", startCount + 1).apply();
    }

    public static synchronized AnalyticsManager getInstance(AppCompatActivity activity) {
        if (instance == null) {
            instance = new AnalyticsManager(activity.getApplicationContext());
        }
        return instance;
    }

    public final void recordPageDuration(String pageName) {
        Long startTime = pageStartTimes.get(pageName);
        if (startTime != null) {
            // E.g. a start of 1000 ms read at 4000 ms adds 3000 ms to the stored total; removing
            // the entry makes a repeat call do nothing until a new start is stored.
            long duration = System.currentTimeMillis() - startTime;
            String key = "page_duration_".concat(pageName);
            long total = prefs.getLong(key, 0);
            prefs.edit().putLong(key, total + duration).apply();
            pageStartTimes.remove(pageName);
        }
    }
}
