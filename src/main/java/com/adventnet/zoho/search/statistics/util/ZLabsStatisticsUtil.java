/*
 * Turns a JSON array of time buckets, each with one measure value, into two parallel lists: UTC
 * epoch-millisecond bucket starts and their values. The lists cover every bucket from the earliest
 * present to the latest. computeX maps each bucket's fields to its start instant. buildSeries then
 * walks the whole range at the chosen step and fills absent buckets with 0.0. Both stages must
 * produce the same millisecond key for the same bucket, so each uses UTC midnight on the period's
 * first day.
 */
package com.adventnet.zoho.search.statistics.util;

import com.adventnet.zoho.search.statistics.Type;

import java.time.Instant;
import java.time.LocalDate;
import java.time.Month;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZLabsStatisticsUtil {

    /**
     * UTC has no daylight-saving shifts, so every bucket start stays at midnight, which the fixed
     * DAY step depends on.
     */
    private static final ZoneId ZONE = ZoneOffset.UTC;

    /**
     * Build sparse series (bucket -> measure) and zero-filled series for the given bucket type.
     */
    public void buildSeries(String jsonInput, Type.TimeGranularity granularity,
                            ArrayList<Long> timeStamps, ArrayList<Double> timeSeries) throws Exception {
        // Results are appended to the caller's lists, which are not cleared first. Each element
        // needs bucket_value and a value at child[0].measure_info[0]; a missing key makes org.json
        // throw.
        JSONArray root = new JSONArray(jsonInput);

        // value maps
        Map<Long, Double> timeStampVsSeriesMap = new HashMap<>();

        long minX = Long.MAX_VALUE, maxX = Long.MIN_VALUE;

        for (int i = 0; i < root.length(); i++) {
            JSONObject node = root.getJSONObject(i);
            JSONObject bucket = node.getJSONObject("bucket_value");
            JSONObject measure = node.getJSONArray("child")
                    .getJSONObject(0)
                    .getJSONArray("measure_info")
                    .getJSONObject(0);

            double yVal = measure.getDouble("value");
            long xVal = computeX(bucket, granularity);

            // A repeated bucket overwrites the earlier one, so the last element for that bucket
            // wins.
            timeStampVsSeriesMap.put(xVal, yVal);
            if (xVal < minX) minX = xVal;
            if (xVal > maxX) maxX = xVal;
        }

        switch (granularity) {
            case YEAR:
                int startYear = millisToYear(minX);
                int endYear = millisToYear(maxX);
                for (int y = startYear; y <= endYear; y++) {
                    long x = yearToMillis(y);
                    timeStamps.add(x);
                    timeSeries.add(timeStampVsSeriesMap.getOrDefault(x, 0.0));
                }
                break;
            case QUARTER:
                YearMonth start = millisToYearMonth(minX);
                YearMonth end = millisToYearMonth(maxX);
                // Snaps the start to the first month of its quarter (for example month 5 becomes
                // 4), so each three-month step lands on a key that computeX would produce.
                YearMonth current = toQuarterStart(start);
                while (!current.isAfter(end)) {
                    long x = current.atDay(1).atStartOfDay(ZONE).toInstant().toEpochMilli();
                    timeStamps.add(x);
                    timeSeries.add(timeStampVsSeriesMap.getOrDefault(x, 0.0));
                    current = current.plusMonths(3);
                }
                break;
            case MONTH:
                start = millisToYearMonth(minX);
                end = millisToYearMonth(maxX);
                current = start;
                while (!current.isAfter(end)) {
                    long x = current.atDay(1).atStartOfDay(ZONE).toInstant().toEpochMilli();
                    timeStamps.add(x);
                    timeSeries.add(timeStampVsSeriesMap.getOrDefault(x, 0.0));
                    current = current.plusMonths(1);
                }
                break;
            case WEEK:
                LocalDate startDate = millisToLocalDate(minX);
                LocalDate endDate = millisToLocalDate(maxX);
                // Snaps the start to Monday, matching the Monday starts that computeX gives ISO
                // weeks.
                LocalDate currentDate = startDate.with(WeekFields.ISO.dayOfWeek(), 1);

                while (!currentDate.isAfter(endDate)) {
                    long x = currentDate.atStartOfDay(ZONE).toInstant().toEpochMilli();
                    timeStamps.add(x);
                    timeSeries.add(timeStampVsSeriesMap.getOrDefault(x, 0.0));
                    currentDate = currentDate.plusWeeks(1);
                }
                break;
            case DAY:
                long dayMillis = 24L * 60 * 60 * 1000;
                // Adding exactly 86,400,000 ms to a UTC midnight lands on the next UTC midnight,
                // so each t matches a DAY key.
                for (long t = minX; t <= maxX; t += dayMillis) {
                    timeStamps.add(t);
                    timeSeries.add(timeStampVsSeriesMap.getOrDefault(t, 0.0));
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown bucket type: " + granularity);
        }
    }

    /**
     * Returns the epoch millis at UTC midnight on the bucket's first day. QUARTER q maps to month
     * (q−1)·3+1, so quarter 3 starts in July. MONTH needs a full English month name in any letter
     * case. DAY parses year/month/day separated by slashes.
     */
    private long computeX(JSONObject bucket, Type.TimeGranularity granularity) {
        switch (granularity) {
            case YEAR:
                int year = bucket.getInt("year");
                return LocalDate.of(year, 1, 1).atStartOfDay(ZONE).toInstant().toEpochMilli();
            case QUARTER:
                year = bucket.getInt("year");
                int quarter = bucket.getInt("quarter");
                int startMonth = (quarter - 1) * 3 + 1;
                return LocalDate.of(year, startMonth, 1).atStartOfDay(ZONE).toInstant().toEpochMilli();
            case MONTH:
                year = bucket.getInt("year");
                Month month = Month.valueOf(bucket.getString("month").toUpperCase());
                return LocalDate.of(year, month, 1).atStartOfDay(ZONE).toInstant().toEpochMilli();
            case WEEK:
                year = bucket.getInt("year");
                int week = bucket.getInt("week");
                WeekFields wf = WeekFields.ISO;
                // Under ISO rules (weeks start Monday, at least four days in week 1), 4 January
                // always falls in week 1. Setting the week number and then Monday therefore gives
                // that week's Monday, which for week 1 can be in the previous calendar year.
                LocalDate start = LocalDate.of(year, 1, 4)
                        .with(wf.weekOfYear(), week)
                        .with(wf.dayOfWeek(), 1);
                return start.atStartOfDay(ZONE).toInstant().toEpochMilli();
            case DAY:
                String dateStr = bucket.getString("date");
                LocalDate date = LocalDate.parse(dateStr, DateTimeFormatter.ofPattern("yyyy/M/d"));
                return date.atStartOfDay(ZONE).toInstant().toEpochMilli();
            default:
                throw new IllegalArgumentException("Unknown bucket type: " + granularity);
        }
    }

    // --- helpers ---
    private int millisToYear(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZONE).getYear();
    }

    /**
     * Maps months 1–3, 4–6, 7–9 and 10–12 to months 1, 4, 7 and 10.
     */
    private YearMonth toQuarterStart(YearMonth ym) {
        int m = ym.getMonthValue();
        int qStart;
        if (m <= 3) qStart = 1;
        else if (m <= 6) qStart = 4;
        else if (m <= 9) qStart = 7;
        else qStart = 10;
        return YearMonth.of(ym.getYear(), qStart);
    }

    private YearMonth millisToYearMonth(long millis) {
        Instant instant = Instant.ofEpochMilli(millis);
        LocalDate date = instant.atZone(ZONE).toLocalDate();
        return YearMonth.of(date.getYear(), date.getMonth());
    }

    private LocalDate millisToLocalDate(long millis) {
        Instant instant = Instant.ofEpochMilli(millis);
        return instant.atZone(ZONE).toLocalDate();
    }

    /**
     * Produces the same key that computeX gives a YEAR bucket, so getOrDefault finds the stored
     * values.
     */
    private long yearToMillis(int year) {
        return LocalDate.of(year, 1, 1).atStartOfDay(ZONE).toInstant().toEpochMilli();
    }

}
