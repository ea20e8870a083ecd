package com.dortevo.smartyoutubetv2.common.app.models.data;

import com.dortevo.mediaserviceinterfaces.data.MediaItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the date label of a video.
 */
public final class VideoGroup {
    private static final String SEPARATOR = " • ";
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;
    private static final Pattern AGE_PATTERN = Pattern.compile(
            "(\\d+)\\s+(second|minute|hour|day|week|month|year)s?\\s+ago", Pattern.CASE_INSENSITIVE);

    private VideoGroup() {
    }

    /**
     * The last " • " part of the second title ("Chef Ana • 12K views • 2 days ago" gives
     * "2 days ago"), or null where the item has no second title.
     */
    public static String dateTextOf(MediaItem item) {
        if (item.getSecondTitle() == null) {
            return null;
        }
        String[] parts = item.getSecondTitle().split(SEPARATOR);
        return parts[parts.length - 1];
    }

    /**
     * "2 days ago", "1 month ago" or "Streamed 5 hours ago" as milliseconds; -1 for null or a label
     * that can't be read. A week is 7 days, a month 30, a year 365.
     */
    public static long parseAgeMs(String label) {
        if (label == null) {
            return -1;
        }
        Matcher matcher = AGE_PATTERN.matcher(label);
        if (!matcher.find()) {
            return -1;
        }
        long unitMs;
        switch (matcher.group(2).toLowerCase()) {
            case "second": unitMs = 1000; break;
            case "minute": unitMs = 60 * 1000; break;
            case "hour": unitMs = 60 * 60 * 1000; break;
            case "day": unitMs = DAY_MS; break;
            case "week": unitMs = 7 * DAY_MS; break;
            case "month": unitMs = 30 * DAY_MS; break;
            default: unitMs = 365 * DAY_MS;
        }
        return Long.parseLong(matcher.group(1)) * unitMs;
    }
}
