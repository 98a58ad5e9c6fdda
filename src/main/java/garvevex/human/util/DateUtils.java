/*
 * Turns millisecond intervals and timestamps into localized text. formatSpan picks a
 * plural-resource table by amtType, Duration splits the absolute difference into year-to-second
 * counts, and buildSpanText joins the nonzero ones. formatTimestamp uses isToday to choose a
 * Today, Yesterday or full-date pattern.
 */
package garvevex.human.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import garvevex.common.AppProvider;
import garvevex.common.engine.R;

public class DateUtils {
    /**
     * Indexes line up with Duration parts: years, months, days, hours, minutes, seconds.
     */
    private static final int[] timeSpanPlurals = {
            R.plurals.time_span_yrs, R.plurals.time_span_mons, R.plurals.time_span_days,
            R.plurals.time_span_hrs, R.plurals.time_span_mins, R.plurals.time_span_sec};
    public static final int[] timeSpanNonePlurals = {
            R.plurals.time_span_yrs_none, R.plurals.time_span_mons_none, R.plurals.time_span_days_none,
            R.plurals.time_span_hrs_none, R.plurals.time_span_mins_none, R.plurals.time_span_sec_none};
    public static Date farFuture = new Date(Long.MAX_VALUE);

    /**
     * amtType 2 picks timeSpanPlurals and 0 picks timeSpanNonePlurals. Example: start 0, end
     * 90061000 gives parts {0,0,1,1,1,1}, so there is one string each for day, hour, minute and
     * second.
     */
    public static String formatSpan(double start, double end, int amtType) {
        int[] spanText;
        switch (amtType) {
            case 2:
                spanText = timeSpanPlurals;
                break;
            case 0:
                spanText = timeSpanNonePlurals;
                break;
            default:
                spanText = new int[0];
        }
        Duration span = durationBetween(start, end);
        return buildSpanText(spanText, span.getParts());
    }

    public static String formatTimestamp(Date timestamp) {
        try {
            if (timestamp == null) {
                timestamp = new Date();
            }
            String format;
            // Yesterday is tested by moving the timestamp forward 86400000 ms and asking whether
            // it then falls today.
            if (isToday(timestamp)) {
                // The label sits in single quotes so SimpleDateFormat copies it literally instead
                // of reading its letters as pattern fields.
                format = "'" + AppProvider.getString2(R.string.today) + "' HH:mm";
            } else if (isToday(new Date(timestamp.getTime() + 86400000L))) {
                format = "'" + AppProvider.getString2(R.string.yesterday) + "' HH:mm";
            } else {
                if (AppProvider.isChinese()) {
                    format = "yyyy/MM/dd HH:mm";
                } else {
                    format = "EEE MMM dd yyyy HH:mm";
                }
            }
            // Any exception here or above ends in an empty string.
            return new SimpleDateFormat(format, Locale.getDefault()).format(timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Each nonzero count is formatted with the plural resource at its index and gets a leading
     * space, and the first space is cut at the end; all-zero parts give an empty string.
     */
    private static String buildSpanText(int[] spanText, long[] parts) {
        String span = "";
        for (int i = 0; i < parts.length; i++) {
            long val = parts[i];
            if (val > 0) {
                int pluralId = spanText[i];
                span += " " + AppProvider.getContext().getResources().getQuantityString(pluralId, (int) val, (int) val);
            }
        }
        return (span.length() > 2 && span.startsWith(" ")) ? span.substring(1, span.length()) : span;
    }

    /**
     * Argument order does not matter; the absolute difference is truncated to whole milliseconds.
     */
    public static Duration durationBetween(double timeStart, double timeEnd) {
        long difference = (long) Math.abs(timeStart - timeEnd);
        return new Duration(difference);
    }

    /**
     * Same day means equal era, year and day-of-year in each Calendar's own time zone; null
     * throws.
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    public static boolean isSameDay(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        return isSameDay(cal1, cal2);
    }


    public static boolean isToday(Date time) {
        return isSameDay(time, Calendar.getInstance().getTime());
    }

    /**
     * Holds at most six tiers, dropping hours, minutes and seconds once two of years, months and
     * days are nonzero.
     */
    public static class Duration {
        private long[] parts;

        public Duration(long dif) {
            // A year is fixed at 364 days (31449600000 ms) and a month at a twelfth of that
            // (2620800000 ms).
            long yrc = 86400000L * 364;
            long monc = 86400000L * 364 / 12;
            long dayc = 86400000L;
            long hrc = 60 * 60 * 1000;
            long minc = 60 * 1000;
            long secc = 1000;
            long[] output;
            int desiredTierCount = 2;
            int tierCount = 0;


            // Example: 400 days (34560000000 ms) gives 1 year, remainder 3110400000; then 1 month,
            // remainder 489600000; then 5 days. Three nonzero tiers reach the target of two, so
            // parts are {1,1,5}.
            long yrs = dif / yrc;
            long dif2 = dif - (yrs * yrc);
            if (yrs > 0) tierCount++;

            long mons = dif2 / monc;
            dif2 = dif2 - (mons * monc);
            if (mons > 0) tierCount++;

            long days = dif2 / dayc;
            dif2 = dif2 - (days * dayc);
            if (days > 0) tierCount++;

            // if yrs+mons+days >= desiredTierCount,then don't calculate smaller tiers
            if (tierCount < desiredTierCount) {

                long hrs = dif2 / hrc;
                dif2 = dif2 - (hrs * hrc);
                long mins = dif2 / minc;
                dif2 = dif2 - (mins * minc);
                long secs = dif2 / secc;
                output = new long[]{yrs, mons, days, hrs, mins, secs};

            } else {
                output = new long[]{yrs, mons, days};
            }

            this.parts = output;
        }

        public long[] getParts() {
            return parts;
        }

    }
}
