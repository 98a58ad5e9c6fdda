package garvevex.human.util;

/**
 * Splits a millisecond span into years, months, days, hours, minutes and seconds, in the same
 * order as the plural arrays in DateUtils.
 */
public class DateUtils$Duration {
    private long[] parts;

    public DateUtils$Duration(long dif) {
        // A year is counted as 364 days and a month as a twelfth of that, 2,620,800,000 ms (about
        // 30.33 days).
        long yrc = 86400000L * 364;
        long monc = 86400000L * 364 / 12;
        long dayc = 86400000L;
        long hrc = 60 * 60 * 1000;
        long minc = 60 * 1000;
        long secc = 1000;
        long[] output;
        int desiredTierCount = 2;
        int tierCount = 0;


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
