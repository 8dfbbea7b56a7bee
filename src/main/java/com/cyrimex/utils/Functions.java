package com.cyrimex.utils;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.cyrimex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Small helpers shared by the screens, the jobs and the receivers.
 */
public class Functions {

    private static final String CHANNEL_ID = "cyrimex_channel";
    private static final int LINE_LENGTH = 40;

    /**
     * Creates the app's notification channel (creating it again changes nothing) and returns its id.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static String createNotificationChannel(Context context) {
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
        return CHANNEL_ID;
    }

    /**
     * Breaks the text at spaces into lines of at most LINE_LENGTH characters (a longer word keeps a
     * line of its own), for the inbox-style notifications.
     */
    public static List<String> splitTextToLine(String text) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            if (line.length() > 0 && line.length() + 1 + word.length() > LINE_LENGTH) {
                lines.add(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(word);
        }
        if (line.length() > 0) {
            lines.add(line.toString());
        }
        return lines;
    }

    /**
     * Name of the Hijri month 1..12.
     */
    public String getMonthHijri(String[] months, int month) {
        return months[month - 1];
    }

    /**
     * The text with its digits written as Arabic-Indic digits.
     */
    public String getArabicNumber(String text) {
        StringBuilder result = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c >= '0' && c <= '9') {
                result.append((char) ('\u0660' + (c - '0')));
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * The message to show for a failed request.
     */
    public String getErrorRequest(VolleyError error, Context context) {
        if (error instanceof NoConnectionError) {
            return context.getString(R.string.message_error_no_connection);
        } else if (error instanceof TimeoutError) {
            return context.getString(R.string.message_error_timeout);
        } else if (error instanceof ServerError) {
            return context.getString(R.string.message_error_server);
        }
        return context.getString(R.string.message_error_unknown);
    }
}
