/*
 * Immutable shared constants: one hash function, date formats for database, cache-key and
 * table-name text, and patterns that sort a query's text into types. The patterns carry no
 * anchors, so a whole-query check depends on Matcher.matches rather than find.
 */
package com.adventnet.zoho.search.analytics;

import java.util.regex.Pattern;

import org.apache.commons.lang3.time.FastDateFormat;

import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;

/**
 * Formats, hashing and query-type patterns of the search analytics. The date formats are
 * thread-safe and shared. The patterns are matched against the whole query.
 */
public class AnalyticsConstants {

    /**
     * 128-bit murmur3, so HashCode.asLong has the 64 bits it needs.
     */
    public static final HashFunction HASH_FUNCTION = Hashing.murmur3_128();

    /**
     * getInstance with a pattern only uses the JVM's default time zone and locale, and the text
     * carries no zone.
     */
    public static final FastDateFormat MYSQL_DATE_TIME_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");

    /**
     * 15-minute counter buckets in Redis, e.g. 202401311030.
     */
    public static final FastDateFormat REDIS_TIME_KEY_FORMAT = FastDateFormat.getInstance("yyyyMMddHHmm");

    /**
     * Suffix of the per-day data collection tables, as DataCollectionUtil.getDataCollectionTableForDay.
     */
    public static final FastDateFormat DATA_COLLECTION_FORMAT = FastDateFormat.getInstance("yyyy_MM_dd");

    /** 1,234,567 or 1,234.50 */
    public static final Pattern FORMATTEDNUMBER = Pattern.compile("[-+]?\\d{1,3}(,\\d{3})+(\\.\\d+)?");
    /** $1,234.50 */
    public static final Pattern FORMATTEDCURRENCYNUMERIC = Pattern.compile("[$\u20ac\u00a3\u00a5\u20b9]\\s?\\d{1,3}(,\\d{3})+(\\.\\d+)?");
    /** $1234.50 */
    public static final Pattern CURRENCYNUMERIC = Pattern.compile("[$\u20ac\u00a3\u00a5\u20b9]\\s?\\d+(\\.\\d+)?");
    /**
     * Each octet is limited to 0 through 255 and may not start with a zero, so an octet written as
     * 01 fails a full match.
     */
    public static final Pattern IP_PATTERN = Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    /**
     * The last part after a dot needs at least two letters; quoted local parts and bracketed
     * address literals are not covered.
     */
    public static final Pattern EMAIL_PATTERN = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    /** +1 (555) 123-4567, 555-123-4567, 5551234567 */
    public static final Pattern PHONE_PATTERN = Pattern.compile("\\+?\\d{0,3}[\\s.-]?\\(?\\d{2,4}\\)?[\\s.-]?\\d{3,4}[\\s.-]?\\d{3,4}");
    /**
     * Scheme, www and path are all optional, so a bare name with a dot and an ending of two or
     * more letters counts as a domain.
     */
    public static final Pattern DOMAIN_PATTERN = Pattern.compile("(https?://)?(www\\.)?([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z]{2,}(/\\S*)?");
    /**
     * \p{L} covers letters of any script, so accented and non-Latin words match, while any space,
     * digit or punctuation makes a full match fail.
     */
    public static final Pattern ALPHA_PATTERN = Pattern.compile("\\p{L}+");
    /**
     * Integers and decimals with an optional sign only: 1,234 fails here and is left to
     * FORMATTEDNUMBER, and .5 fails because a digit must come before the point.
     */
    public static final Pattern NUMERIC_PATTERN = Pattern.compile("[-+]?\\d+(\\.\\d+)?");
    /** letters and digits, at least one of each */
    public static final Pattern ALPHANUM_PATTERN = Pattern.compile("(?=.*\\p{L})(?=.*\\d)[\\p{L}\\d]+");
}
