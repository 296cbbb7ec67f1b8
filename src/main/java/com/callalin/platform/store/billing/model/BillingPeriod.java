/*
 * Describes a billing span as a count and a unit. It is built either from a count plus a unit
 * prefix, or by parsing a duration string. A single-unit duration keeps its own unit. A duration
 * with several units is turned into a day count by adding each part to the current date. Input
 * that cannot be parsed is logged and becomes zero days.
 */
package com.callalin.platform.store.billing.model;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import java.util.Calendar;

public class BillingPeriod {

    public enum Unit {
        Day,
        Week,
        Month,
        Year;

        /**
         * Returns the first unit, in declaration order, whose name starts with the prefix: "M"
         * gives Month and "W" gives Week. An empty prefix matches Day, and a prefix that matches
         * no unit also falls back to Day.
         */
        private static Unit valueOfPrefix(final String prefix) {
            for (Unit u: values()) {
                if (u.name().startsWith(prefix)) {
                    return u;
                }
            }
            return Day;
        }
    }

    public final int  numberOfPeriods;
    public final Unit unit;

    /**
     * The prefix is resolved through valueOfPrefix, so new BillingPeriod(3, "M") means three
     * months.
     */
    public BillingPeriod(final int numberOfPeriods, final String prefix) {
        this.numberOfPeriods = numberOfPeriods;
        this.unit = Unit.valueOfPrefix(prefix);
    }

    // Parses a duration such as "P1M"; a duration with several units is converted to days.
    public BillingPeriod(final String period) {
        String p = period;
        // Everything from the first T on is dropped, so only the date part is read; "PT30M"
        // becomes "P", which ends in the error branch below.
        if (p.contains("T")) {
            p = p.substring(0, p.indexOf("T"));
        }
        if (!p.startsWith("P")) {
            ToyLog.e("failed to create billing period. period:" + p);
            this.numberOfPeriods = 0;
            this.unit = Unit.Day;
            return;
        }

        // Splitting the text after P on letters gives the numbers, and splitting on digits gives
        // the unit letters with an empty first entry; for "1Y2M" these are ["1","2"] and
        // ["","Y","M"].
        final String[] value = p.substring(1).split("[A-Z]");
        final String[] scrap = p.substring(1).split("[0-9]+");

        // A single number with one letter keeps its unit as given: "P1M" gives value ["1"] and
        // scrap ["","M"], so the result is 1 Month.
        if (value.length == 1 && scrap.length == 2) {
            this.numberOfPeriods = (new Double(value[0])).intValue();
            this.unit = Unit.valueOfPrefix(scrap[1]);
        }
        else if (value.length + 1 == scrap.length) {
            Calendar startDate = Calendar.getInstance();
            Calendar endDate = Calendar.getInstance();
            for (int i = 0; i < value.length; i++) {
                int n = (new Double(value[i])).intValue();
                switch (scrap[i + 1]) {
                    case "D":
                        endDate.add(Calendar.DAY_OF_YEAR, n);
                        break;
                    case "W":
                        endDate.add(Calendar.WEEK_OF_YEAR, n);
                        break;
                    case "M":
                        endDate.add(Calendar.MONTH, n);
                        break;
                    case "Y":
                        endDate.add(Calendar.YEAR, n);
                        break;
                }
            }

            // The span in milliseconds is divided by 86400000, the number of milliseconds in a
            // day, to get whole days. For example, "P1W3D" adds 7 days and then 3 days, giving 10
            // days.
            this.numberOfPeriods = (int)((endDate.getTimeInMillis() - startDate.getTimeInMillis()) / 86400000);
            this.unit = Unit.Day;
        }
        else {
            ToyLog.e("failed to create billing period. period:" + p);
            this.numberOfPeriods = 0;
            this.unit = Unit.Day;
        }
    }

    @Override
    public String toString() {
        return BillingPeriod.class.getSimpleName() + ": " + NXJsonUtil.toJsonString(this);
    }

}
