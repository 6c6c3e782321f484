/*
 * Classifies a query term by type and returns a numeric flag for each test. The tests are
 * dictionary lookups against name and geography word lists, a stop-word list, and regular
 * expressions from AnalyticsConstants. Every flag is a distinct power of two and every test
 * returns 0 on no match, so results from several tests can be ORed into one mask and read back
 * apart. The word lists are loaded once, lowercased, from files under the server home when the
 * class initializes.
 */
package com.adventnet.zoho.search.analytics;

import com.adventnet.zoho.search.querybuilder.GlobalDictionary;
import com.adventnet.zoho.search.util.ServerUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.apache.commons.codec.language.Soundex;

public class QueryTypeIdentificationUtil
{
    private static final Logger LOGGER = Logger.getLogger(QueryTypeIdentificationUtil.class.getName());
    /**
     * Filled from person.properties. Entries are lowercased, so contains matches only lowercase
     * input.
     */
    static HashSet person = new HashSet();

    /**
     * Holds the Soundex code of each person name, built while loading.
     */
    static HashSet personSoundex = new HashSet();
    static HashSet state = new HashSet();
    static HashSet country = new HashSet();
    static HashSet county = new HashSet();
    static HashSet citytown = new HashSet();
    static HashSet continent = new HashSet();
    static HashSet stateprovinence = new HashSet();

    public static long getName(String query)
    {
        // Returns 2048 for an exact, case-sensitive hit against the lowercased names: 'maria' can
        // match, but 'Maria' never does.
        boolean s=person.contains(query);
        if (s==true)
        {
            return 2048L;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Sets are tested in the order state, country, county, city/town, state/province, so a word in
     * several lists gets the first flag. For example, a term in both state and country yields
     * 262144.
     */
    public static int getGeoType(String quey) {

        if (state.contains(quey)) {
            return 262144;
        }
        if (country.contains(quey)) {
            return 131072;
        }
        if (county.contains(quey)) {
            return 2097152;
        }
        if (citytown.contains(quey)) {
            return 1048576;
        }
        if (stateprovinence.contains(quey)) {
            return 524288;
        }
        return 0;
    }

    public static int isStopword(String query)
    {
        // Linear case-insensitive scan of stopWords: 'AT' returns 8192. A null query throws
        // NullPointerException.
        for (int i = 0; i < stopWords.length; i++)
        {
            if (query.equalsIgnoreCase(stopWords[i]))
            {
                return 8192;
            }
        }
        return 0;
    }

    private static boolean isRegexpMatch(Pattern pattern, String query)
    {
        // matches() requires the whole string to fit the pattern, not just a substring.
        return pattern.matcher(query).matches();
    }

    public static int isFormattedNumber(String query)
    {
        boolean isFormattedNumber = isRegexpMatch(AnalyticsConstants.FORMATTEDNUMBER, query);
        if (isFormattedNumber)
        {
            return 4096;
        }
        return 0;
    }

    public static int isCurrency(String query)
    {
        // The formatted-currency pattern is tried first. If it matches, 1024 is returned and the
        // plain pattern is skipped, so a string gets at most one of 1024 and 256.
        boolean isFormattedCurrencyNumeric = isRegexpMatch(AnalyticsConstants.FORMATTEDCURRENCYNUMERIC, query);
        if (isFormattedCurrencyNumeric)
        {
            return 1024;
        }

        boolean isCurrencyNumerics =  isRegexpMatch(AnalyticsConstants.CURRENCYNUMERIC, query);
        if (isCurrencyNumerics)
        {
            return 256;
        }
        return 0;
    }

    public static int isIP(String query)
    {
        boolean isIp =  isRegexpMatch(AnalyticsConstants.IP_PATTERN, query);
        if (isIp)
        {
            return 128;
        }
        return 0;
    }

    public static int isEMAIL(String query)
    {
        boolean isEmail =  isRegexpMatch(AnalyticsConstants.EMAIL_PATTERN, query);
        if (isEmail)
        {
            return 1;
        }
        return 0;
    }

    public static int isPhone(String query)
    {
        boolean isPhone =  isRegexpMatch(AnalyticsConstants.PHONE_PATTERN, query);
        if (isPhone)
        {
            return 2;
        }
        return 0;
    }

    public static long isDomain(String query)
    {
        boolean isDomain =  isRegexpMatch(AnalyticsConstants.DOMAIN_PATTERN, query);
        if (isDomain)
        {
            return 32L;
        }
        return 0;
    }

    public static long isAlpha(String query)
    {
        boolean isAlpha = isRegexpMatch(AnalyticsConstants.ALPHA_PATTERN, query);
        if (isAlpha)
        {
            return 4L;
        }
        return 0;
    }



    public static long isNumeric(String query)
    {
        boolean isNumeric = isRegexpMatch(AnalyticsConstants.NUMERIC_PATTERN, query);
        if (isNumeric)
        {
            return 64L;
        }
        return 0;
    }

    public static long isAlphaNum(String query)
    {
        boolean isAlphanum = isRegexpMatch(AnalyticsConstants.ALPHANUM_PATTERN,query);
        if (isAlphanum)
        {
            return 8L;
        }
        return 0;
    }

    public static long checkPresenceInDictionary(String query)
    {
        // Looks the raw, unlowercased query up in the shared GlobalDictionary instance.
        boolean contains = GlobalDictionary.getInstance().hasWord(query);
        if (contains)
        {
            return 512L;
        }
        return 0;

    }

    /**
     * Declared before the static block, so it is initialized by the time loading runs. Entries are
     * compared ignoring case.
     */
    public static String stopWords [] = new String[]{"com","net","gmail","zoho","a","an","are","as","at","be","but","by","for"};

    static {
        // A load failure is only logged and the class still initializes. Lists loaded before the
        // failing file keep their entries, and the later ones stay empty.
        try {
            loadAnalyticsData();
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Exception while loading ner models", exception);
        }
    }
    /**
     * Adds to the existing sets without clearing them, so calling it again keeps entries whose
     * lines were since removed.
     */
    public static void loadAnalyticsData() throws Exception{
        String str = null;
        String serverhome = ServerUtil.getServerHomeURL();
        // Geography lists come from conf/analyticsdata/geo under the server home, one entry per
        // line.
        String parentdirectory = serverhome + File.separator + "conf" + File.separator +"analyticsdata" + File.separator + "geo";//NO I18N

        loadData(new File(parentdirectory, "citytown.properties"),citytown);//NO I18N
        loadData(new File(parentdirectory, "continent.properties"),continent);//NO I18N
        loadData(new File(parentdirectory, "country.properties"),country);//NO I18N
        loadData(new File(parentdirectory, "county.properties"),county);//NO I18N
        loadData(new File(parentdirectory, "state.properties"),state);//NO I18N
        loadData(new File(parentdirectory, "stateprovince.properties"),stateprovinence);//NO I18N

        parentdirectory = serverhome + File.separator + "conf" + File.separator +"analyticsdata" + File.separator + "person";//NO I18N
        File file = new File(parentdirectory, "person.properties");//NO I18N
        String s=null;
        loadData(file,person);//NO I18N
        // Reads person.properties a second time to Soundex-encode each lowercased line. For
        // example, 'robert' becomes R163.
        try (BufferedReader reader = new BufferedReader(new FileReader(file)))
        {
            while ((str = reader.readLine()) != null)
            {
                String s2 = str.toLowerCase();
                s = Soundex.US_ENGLISH.encode(s2);//No I18N
                personSoundex.add(s);
            }
        }

    }

    /**
     * Adds each line, lowercased, to the given set, so duplicate lines collapse into one entry. A
     * missing file throws FileNotFoundException to the caller.
     */
    private static void loadData(File file, HashSet set) throws IOException {
        String str;
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            while ((str = reader.readLine()) != null) {
                 set.add(str.toLowerCase());
            }
        }
    }

}
