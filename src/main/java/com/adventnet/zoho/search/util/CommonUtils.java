/*
 * Static helpers that convert between JSON, delimited strings, lists and sets; parse, shift and
 * reformat date-time strings across time zones; find the common prefix and suffix of a list of
 * strings; Base64-encode float vectors; and copy a stream up to a byte cap. Most methods stand
 * alone, but checkAndUpdateProperTime validates with isISO8601Time before convertISOToDBFormat,
 * which hands its result to convertDateTime, and getTodayStartInMilliseconds formats and then
 * parses with the same formatter. commonPrefixAndSuffix drives findMinLength and
 * allContainsPrefix, which report mismatches through a shared two-slot array. convertDateTime sets
 * the time zone on the formatter it is given, so later users of that formatter see the change.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.zoho.search.ModuleWithVectorField;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

    private static final Logger LOGGER = Logger.getLogger(CommonUtils.class.getName());

    public CommonUtils() {

    }

    /**
     * Boolean.parseBoolean is true only for "true" in any letter case, so "TRUE" gives 1 while
     * "yes", "1" or null give 0.
     */
    public static int getIntForBoolean(String boolValue) {
        Boolean boolVal = Boolean.parseBoolean(boolValue);
        if (boolVal) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Each element must be a JSON object, or getJSONObject throws. Each value becomes a string by
     * concatenation, so a nested object turns into its JSON text, and map entries follow the
     * iteration order of keys().
     */
    public static ArrayList getListOfHashMaps(JSONArray jsonArr) throws Exception {
        ArrayList finalArr = new ArrayList();

        for (int i = 0; i < jsonArr.length(); i++) {
            JSONObject jsonObj = jsonArr.getJSONObject(i);
            Iterator iter = jsonObj.keys();

            HashMap map = new HashMap();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                String value = jsonObj.get(key) + "";

                map.put(key, value);
            }
            finalArr.add(map);
        }

        return finalArr;
    }

    /**
     * Joins the elements with single spaces, using their string forms, so [a, b, c] gives "a b c".
     * A null or empty list gives "".
     */
    public static String getAsString(List list) {
        if (list == null) {
            return "";
        }
        String str = "";

        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                str = list.get(i) + "";
            } else {
                str = str + " " + list.get(i);
            }
        }

        return str;
    }

    /**
     * Same as getAsString but with a bare comma and no space, so [a, b] gives "a,b".
     */
    public static String getAsStringWithComma(List list) {
        if (list == null) {
            return "";
        }
        String str = "";

        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                str = list.get(i) + "";
            } else {
                str = str + "," + list.get(i);
            }
        }

        return str;
    }
    
    /**
     * Sorts a copy rather than dataSet itself, so the caller's list keeps its order. The delimiter
     * goes only between elements, so ["b","a"] with "|" gives "a|b".
     */
    public static String getAsStringWithDelimiter(ArrayList<String> dataSet,String delimiter)
    {
        List<String> dataList = new ArrayList<String>(dataSet);
        Collections.sort(dataList);
        StringBuilder resolvedService = new StringBuilder();

        for(int i=0;i<dataList.size();i++)
        {
            resolvedService.append(dataList.get(i));
            if(i != dataList.size()-1)
            {
                resolvedService.append(delimiter);
            }
 	
        }
        return resolvedService.toString();
    }

    /**
     * Joins the string forms of the array's elements with commas; a null array gives "".
     */
    public static String getAsStringForJSONArray(JSONArray jsonArr) throws Exception {
        if (jsonArr == null) {
            return "";
        }
        String str = "";

        for (int i = 0; i < jsonArr.length(); i++) {
            if (i == 0) {
                str = jsonArr.get(i) + "";
            } else {
                str = str + "," + jsonArr.get(i);
            }
        }

        return str;
    }

        /**
         * The delimiter is a regular expression and only the whole string is trimmed, not each
         * piece, and trailing empty pieces are dropped, so "a, b ," with "," gives ["a", " b"].
         */
        public static String[] getAsStringArrayForString(String strValue,String delimiter) {
                return strValue.trim().split(delimiter);
        }

    /**
     * Writes "key : value" pairs separated by commas, in keys() iteration order, so {"a":1} gives
     * "a : 1".
     */
    public static String getAsStringWithCommaForJSONObject(JSONObject jsonObj) throws Exception {
        if (jsonObj == null) {
            return "";
        }
        String str = "";

        Iterator<String> iter = jsonObj.keys();
        int counter = 0;
        while (iter.hasNext()) {
            String key = iter.next();
            String value = jsonObj.get(key).toString(); // Convert value to String

            if (counter == 0) {
                str = key + " : " + value;
            } else {
                str = str + "," + key + " : " + value;
            }

            counter++;
        }

        return str;
    }

    /**
     * Splits on commas without trimming the pieces, so "" gives a list holding one empty string
     * while null gives an empty list. The new ArrayList wrapper makes the result resizable, unlike
     * the fixed list from Arrays.asList.
     */
    public static ArrayList getAsList(String str) {
        ArrayList arr = new ArrayList();
        if (str == null) {
            return arr;
        }

        String strArr[] = null;

        strArr = str.trim().split(",");

        arr = new ArrayList(Arrays.asList(strArr));
        return arr;
    }

    /**
     * StringTokenizer treats each character of delimiter as a separator and never yields empty
     * tokens. Blank tokens are skipped, but kept tokens are not trimmed, so "a,, b" with "," gives
     * ["a", " b"].
     */
    public static ArrayList getAsList(String str, String delimiter) {
        ArrayList list = new ArrayList();

        if (str == null || str.trim().equals("")) {
            return list;
        }

        StringTokenizer strTok = new StringTokenizer(str, delimiter);
        while (strTok.hasMoreTokens()) {
            String tok = strTok.nextToken();
            if (!tok.trim().equals("")) {
                list.add(tok);
            }
        }

        return list;
    }

    /**
     * Tokens are parsed untrimmed, so " 2" throws NumberFormatException, and duplicates collapse,
     * so "1,2,2" gives {1, 2}.
     */
    public static Set<Integer> getAsIntSet(String str, String delimiter) {
        Set set = new HashSet();

        if (str == null || str.trim().equals("")) {
            return set;
        }

        StringTokenizer strTok = new StringTokenizer(str, delimiter);
        while (strTok.hasMoreTokens()) {
            String tok = strTok.nextToken();
            if (!tok.trim().equals("")) {
                set.add(Integer.parseInt(tok));
            }
        }

        return set;
    }

    /**
     * Same tokenising rules as getAsList(String, String), but duplicates collapse and order is not
     * kept.
     */
    public static Set<String> getAsSet(String str, String delimiter) {
        Set set = new HashSet();

        if (str == null || str.trim().equals("")) {
            return set;
        }

        StringTokenizer strTok = new StringTokenizer(str, delimiter);
        while (strTok.hasMoreTokens()) {
            String tok = strTok.nextToken();
            if (!tok.trim().equals("")) {
                set.add(tok);
            }
        }

        return set;
    }

    /**
     * The prefix is added before the blank check, so a whitespace-only token is kept whenever
     * appendString is not blank. For example, "a b" with " " and "x_" gives ["x_a", "x_b"].
     */
    public static ArrayList getAsListWithAppendedString(String str, String delimiter, String appendString) {
        ArrayList list = new ArrayList();

        if (str == null || str.trim().equals("")) {
            return list;
        }

        StringTokenizer strTok = new StringTokenizer(str, delimiter);
        while (strTok.hasMoreTokens()) {
            String tok = appendString + strTok.nextToken();
            if (!tok.trim().equals("")) {
                list.add(tok);
            }
        }

        return list;
    }

    /**
     * Each element is stored as its toString form, so numbers and nested JSON become text. A null
     * or empty array gives an empty list.
     */
    public static ArrayList getArrayListFromJSONArray(JSONArray actualList) {
        ArrayList finalArr = new ArrayList();
        if (actualList != null && actualList.length() > 0) {
            for (int i = 0; i < actualList.length(); i++) {
                finalArr.add(actualList.get(i).toString());
            }
        }
        return finalArr;
    }

    /**
     * The array is sized from the collection before iterating, and each slot holds the element's
     * toString form.
     */
    public static String[] convertCollectionToStringArray(Collection<?> collection) {
        if (collection == null) {
            return new String[0]; // Return an empty array for null input
        }
        
        String[] result = new String[collection.size()];
        Iterator<?> iterator = collection.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            result[index++] = iterator.next().toString();
        }
        return result;
    }
    
    /**
     * Appends into array1 in place and returns it; when array1 is null, array2 itself is returned.
     * The result can therefore be one of the inputs, so [1] and [2,3] leave array1 as [1,2,3].
     */
    public static JSONArray mergeTwoJSONArrays(JSONArray array1, JSONArray array2) throws Exception {
        if (array1 == null) {
            if (array2 == null) {
                return new JSONArray();
            } else {
                return array2;
            }
        }
        if (array2 != null) {
            for (int i = 0; i < array2.length(); i++) {
                array1.put(array2.get(i));
            }
        }
        return array1;
    }

    /**
     * Accepts years 1000 to 2999, months 01 to 12, days 00 to 31, hours 00 to 23, and minutes and
     * seconds 00 to 59, ending in Z, z or a signed hh:mm offset. Fractional seconds are rejected.
     * A null input throws inside the try block, so it is logged and the method returns false.
     */
    public static boolean isISO8601Time(String time) {
        boolean val = Boolean.FALSE;
        try {
            String yearRegex = "((1|2)[0-9]{3})";
            String monthRegex = "((0[1-9]{1})|10|11|12)";
            String dayRegex = "(([0-2]{1}[0-9]{1})|30|31)";
            String timeRegex = "(([0-1]{1}[0-9]{1})|(2[0-3]{1}))";
            String minRegex = "([0-5]{1}[0-9]{1})";
            String isoRegex = "^((" + yearRegex + "-" + monthRegex + "-" + dayRegex + "T" + timeRegex + ":" + minRegex + ":" + minRegex + ")((z|Z)|((\\+|\\-)" + timeRegex + ":" + minRegex + ")))$";
            val = time.matches(isoRegex);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "not a valid iso time for crm ::: " + time, e);
        }
        return val;
    }

    /**
     * Z and z become +00:00 so that every accepted string carries an explicit signed offset. The
     * sign then picks both the split character and the direction of the shift.
     */
    private static String convertISOToDBFormat(String isoTime, String fromDate, String toDate,SimpleDateFormat fromDateFormatter,SimpleDateFormat toDateFormatter) {
        try {
            LOGGER.log(Level.FINER,"converting ISO time to DB Format ::::: "+isoTime);
            Boolean add = true;
            String splitChar = "\\-";
            isoTime = isoTime.replaceAll("z", "+00:00");
            isoTime = isoTime.replaceAll("Z", "+00:00");
            
            /**
             *This Logic used to convert ISO DateTime value to given toDate format based on toTimezone value.
             */
            if(isoTime.contains("+")){
                add = false;
                splitChar = "\\+";
            }
            // The GMT calendar has no daylight-saving jumps, so the hour and minute additions
            // below move the instant by exactly the offset.
            Date da = fromDateFormatter.parse(isoTime);
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone("GMT"));
            cal.setTimeInMillis(da.getTime());
            String[] dt = isoTime.split("T");
            // The offset is the part of the time section after the sign. For "10:20:30+05:30" it
            // is "05:30", which subtracts 5 hours and 30 minutes; for "10:20:30-04:00" it is
            // "04:00", which adds 4 hours.
            String tz = dt[1].split(splitChar)[1];
            int hoursOffset = Integer.parseInt(tz.split(":")[0]);
            int minsOffset = Integer.parseInt(tz.split(":")[1]);
            cal.add(Calendar.HOUR, add ? hoursOffset : -hoursOffset);
            cal.add(Calendar.MINUTE, add ? minsOffset : -minsOffset);
            Timestamp ts = new Timestamp(cal.getTimeInMillis());
            // Unknown zone IDs resolve to GMT through TimeZone.getTimeZone. If parsing or the
            // offset numbers fail, the untouched input is returned instead.
            String convertedISOTime = CommonUtils.convertDateTime(ts, TimeZone.getTimeZone(fromDate), TimeZone.getTimeZone(toDate),toDateFormatter);
            return convertedISOTime;
        } catch (ParseException | NumberFormatException e) {
            LOGGER.log(Level.SEVERE, "Unable to change to DB Format from isoTime :::" + isoTime,e);
            return isoTime;
        }
    }

    /**
     * Reads the wall-clock fields of fromDate in the JVM default zone and treats them as a wall
     * time in fromTZ, then formats that instant in toTZ. For example, 10:00:00 with fromTZ GMT and
     * toTZ Asia/Kolkata formats as 15:30:00. Null zones fall back to the default.
     */
    public static String convertDateTime(Timestamp fromDate, TimeZone fromTZ, TimeZone toTZ,SimpleDateFormat dateFormatter) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(fromDate);

        TimeZone fromTZObj = fromTZ == null ? TimeZone.getDefault() : fromTZ;
        Calendar fromCal = new GregorianCalendar(fromTZObj);
        // set() leaves the MILLISECOND field of the new calendar untouched, so only whole seconds
        // are carried across from fromDate.
        fromCal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));

        TimeZone toTZObj = toTZ == null ? TimeZone.getDefault() : toTZ;
        Calendar toCal = new GregorianCalendar(toTZObj);
        toCal.setTimeInMillis(fromCal.getTimeInMillis());
        Date dd = toCal.getTime();
        // This changes the caller's formatter permanently, not only for this call.
        dateFormatter.setTimeZone(toTZObj);
        String ff = dateFormatter.format(dd);
        return ff;
    }
    
    /**
     * Only strings that pass isISO8601Time are converted; anything else, and any conversion that
     * fails, comes back unchanged.
     */
    public static String checkAndUpdateProperTime(String isoTime, String fromTimeZone, String toTimeZone,SimpleDateFormat fromDateFormatter,SimpleDateFormat toDateFormatter)
    {
        boolean isVal = isISO8601Time(isoTime);
        if(isVal)
        {
            return convertISOToDBFormat(isoTime, fromTimeZone, toTimeZone, fromDateFormatter, toDateFormatter);
        }
        return isoTime;
    }

    /**
     * Returns one entry per line, without line terminators, read with the platform default
     * charset. The finally block closes the reader even when reading throws.
     */
    public static ArrayList<String> readListFromFile(String inputFileName) throws IOException {
        BufferedReader bufferedReader = null;
        try {
            ArrayList<String> storeNameList = new ArrayList<String>();
            String readLine = null;
            bufferedReader = new BufferedReader(new FileReader(inputFileName));
            while ((readLine = bufferedReader.readLine()) != null) {
                storeNameList.add(readLine);
            }
            return storeNameList;
        } finally {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        }
    }
    
    public static boolean isNull(Object object){
        return (object==null);
    } 
    
    /**
     * Returns null for null, the same reference for a String, and toString() for anything else.
     */
    public static String getString(Object stringObj){
        String string_val=null;
        if(stringObj instanceof String){
            string_val=(String) stringObj;
        } else {
            if(stringObj!=null){
               string_val=stringObj.toString(); 
            }
        }
        return string_val;
    }
    /**
     * Any exception from the constructor, including one caused by null input, gives false.
     */
    public static boolean isJSONObjectValid(String response) {
    try {
        new JSONObject(response);
        return true;
    } catch (Exception ex) {
        return false;
    }
}

    
    /**
     * Same check as isJSONArrayValid's twin above, but for array text.
     */
    public static boolean isJSONArrayValid(String response) {
    try {
        new JSONArray(response);
        return true;
    } catch (Exception ex) {
        return false;
    }
}
    
    public static String [] convertJsonArrayToStrArray(JSONArray jsonArray){
        String strArr[] = new String[jsonArray.length()];
        for(int i=0;i<jsonArray.length();i++){
            strArr[i] = jsonArray.getString(i);
            }
        return strArr;
    }
    /**
     * Each element needs "module_id" and a "vectorField" array. The id is concatenated to text and
     * then parsed, so both 7 and "7" give 7, while a missing key throws JSONException.
     */
    public static ModuleWithVectorField [] convertJsonArrayToModuleVectorFieldsArray(JSONArray jsonArray){
        ModuleWithVectorField moduleWithVectorFields[] = new ModuleWithVectorField[jsonArray.length()];
        for(int i=0;i<jsonArray.length();i++){
            JSONObject js = jsonArray.getJSONObject(i);
            moduleWithVectorFields[i] = new ModuleWithVectorField(Integer.parseInt(js.get("module_id") +""),convertJsonArrayToStrArray(js.getJSONArray("vectorField")));
            }
        return moduleWithVectorFields;
    }

    /**
     * The pattern and time zone both come from the given formatter.
     */
    public static String getCurrentDateAndTimeForTimeZone(SimpleDateFormat sdf) {
        return sdf.format(new Date());
    }

    /**
     * Returns -1 when the text does not match the formatter's pattern.
     */
    public static long convertDateFormatToMilliseconds(SimpleDateFormat sdf, String dateValue) {
        try {
            return sdf.parse(dateValue).getTime();
        } catch (ParseException ex) {
            LOGGER.log(Level.SEVERE, "Error while parsing the date to milliseconds :: ", ex);
            return -1;
        }
    }
    
    /**
     * Subtracts the source zone's offset and adds the target zone's. Each offset includes DST
     * savings when date falls in daylight time for that zone, so from Asia/Kolkata to GMT
     * subtracts 19,800,000 ms and adds 0. Null zone IDs use the default zone.
     */
    public static long convertFromTimezoneMillsToToTimezoneMills(String fromtimezone,String toTimezone,long fromMilliSecs,Date date)  {
        TimeZone fromTz = fromtimezone != null ? TimeZone.getTimeZone(fromtimezone) : TimeZone.getDefault();
        TimeZone toTz = toTimezone != null?  TimeZone.getTimeZone(toTimezone) : TimeZone.getDefault();
        long offsetValue = fromTz.getRawOffset();
        if (fromTz.inDaylightTime(date)) {
            offsetValue += fromTz.getDSTSavings();
        }
        fromMilliSecs -= offsetValue;
        long toOffsetValue = toTz.getRawOffset();
        if (toTz.inDaylightTime(date)) {
            toOffsetValue += toTz.getDSTSavings();
        }
        return fromMilliSecs + toOffsetValue;
    }
    
    /**
     * Returns null when dateValue does not parse with originalFormat.
     */
    public static String convertDateFormat(SimpleDateFormat  originalFormat,SimpleDateFormat targetFormat,String dateValue){
        try {
                 Date fromdate = originalFormat.parse(dateValue);
                 return targetFormat.format(fromdate);
        } catch (ParseException ex) {
            LOGGER.log(Level.SEVERE, "Error while parsing the date one format to another date format :: ", ex);
            return null;
        }  
    }

    /**
     * A null epoch fails when unboxed and a bad pattern fails in ofPattern; both are caught,
     * logged, and give null.
     */
    public static String getEpochMilliFormattedInIndianZone(Long epochMilliToFormat,String pattern){
        try {
            Instant timeIns = Instant.ofEpochMilli(epochMilliToFormat);
            return DateTimeFormatter.ofPattern(pattern).withZone(ZoneId.of("Asia/Kolkata")).format(timeIns);
         } catch (Exception ex) {
                 LOGGER.log(Level.SEVERE, "Error while parsing the milliseconds to formatted string :: ", ex);
                 return   null;
         }
    }
    
    /**
     * Returns null when dateValue does not parse with sdf.
     */
    public static Timestamp convertDateAndTimeToTimestamp(SimpleDateFormat sdf, String dateValue) {
        try {
            Date parsedDate = sdf.parse(dateValue);
            return new Timestamp(parsedDate.getTime());
        } catch (ParseException ex) {
            LOGGER.log(Level.SEVERE, "Error while parsing the date String into Timestamp :: ", ex);
            return null;
        }
    }
    
    /**
     * Formatting now and parsing it back drops every field the pattern lacks. With "yyyy-MM-dd"
     * this gives midnight of the current day in the formatter's zone, while a pattern that keeps
     * the time of day gives the current time instead. It returns -1 if parsing fails.
     */
    public static long getTodayStartInMilliseconds(SimpleDateFormat dateFormat){
        return convertDateFormatToMilliseconds(dateFormat, getCurrentDateAndTimeForTimeZone(dateFormat));
    }
    /**
     * Adds dateCount calendar days, and a negative count goes back. A parse failure is caught, so
     * the method returns null instead of throwing.
     */
    public static String dateCalculationfromDateFormat(SimpleDateFormat fromDateFormat,SimpleDateFormat toDateFormat,String dateValue,int dateCount)throws ParseException{
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(fromDateFormat.parse(dateValue));
            cal.add(Calendar.DATE,dateCount);  
            return toDateFormat.format(cal.getTime());
        } catch (ParseException ex) {
            LOGGER.log(Level.SEVERE, "Error while parsing the date String into calendar object :: ", ex);
            return null;
        }
    }

    /**
     * An empty list gives Integer.MAX_VALUE.
     */
    private static int findMinLength(List<String> arr) {
        int min = Integer.MAX_VALUE;
        for (int i = 0; i <= arr.size() - 1; i++) {
            int length = arr.get(i).length();
            if (length < min) {
                min = length;
            }
        }
        return min;
    }

    /**
     * Compares every string against target in a prefix window of indices startp..endp and in a
     * suffix window counted from the end, from distance starts to ends. posArray[0] gets the first
     * prefix mismatch index, and posArray[1] gets the suffix mismatch as target.length minus its
     * index; each slot stays -1 if there is no mismatch.
     */
    private static void allContainsPrefix(List<String> arr, String str, int startp, int endp, int starts, int ends, int[] posArray) {
        char target[] = str.toCharArray();
        for (int i = 0; i <= arr.size() - 1; i++) {
            // Stops scanning more strings once both windows have found a mismatch, since later
            // strings cannot change either slot.
            if (!(posArray[0] == -1 || posArray[1] == -1)) {
                break;
            }
            String arr_i = arr.get(i);
            char curStrArr[] = arr_i.toCharArray();
            if (posArray[0] == -1) {
                for (int j = startp; j <= endp && j < curStrArr.length; j++) {
                    if (curStrArr[j] != target[j]) {
                        posArray[0] = j;
                        break;
                    }
                }
            }
            if (posArray[1] == -1) {
                int actualStart = curStrArr.length - starts;
                int actualEnd = curStrArr.length - ends;
                int targetStart = target.length - starts;
                int targetEnd = target.length - ends;

                // A start distance of 0 maps to one past the last index, so it is pulled back onto
                // the last character.
                if (actualStart >= curStrArr.length) {
                    actualStart--;
                }

                if (targetStart >= target.length) {
                    targetStart--;
                }

                for (; actualStart >= actualEnd && targetStart >= targetEnd; actualStart--, targetStart--) {
                    if (curStrArr[actualStart] != target[targetStart]) {
                        posArray[1] = target.length - targetStart;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Expects a non-empty list, since the first string is read unconditionally. Each round tests
     * the lower half of the remaining prefix and suffix windows; a match appends that slice and
     * moves the low bound past it, and a mismatch moves the high bound to just before it. For
     * ["abXcd","abYcd"] the first round keeps suffix "cd" and caps the prefix at 1, and the next
     * rounds add "a" and then "b", giving ["ab","cd"].
     */
    public static String[] commonPrefixAndSuffix(List<String> arr) {
        int index = findMinLength(arr);
        String[] prefixAndSuffix = {"", ""};
        int low_prefix = 0, high_prefix = index - 1;
        int low_suffix = 0, high_suffix = index;
        String firstString = arr.get(0);
        int firstStringLen = firstString.length();
        int[] posArray = new int[2];
        while (low_prefix <= high_prefix || low_suffix <= high_suffix) {
            posArray[0] = -1;
            posArray[1] = -1;
            int midp = low_prefix + (high_prefix - low_prefix) / 2,
                    mids = low_suffix + (high_suffix - low_suffix) / 2;
            allContainsPrefix(arr, arr.get(0), low_prefix, midp, low_suffix, mids, posArray);
            if (low_prefix <= high_prefix) {
                if (posArray[0] == -1) {
                    prefixAndSuffix[0] += firstString.substring(low_prefix, midp + 1);
                    low_prefix = midp + 1;
                } else {
                    high_prefix = posArray[0] - 1;
                }
            }
            if (low_suffix <= high_suffix) {
                if (posArray[1] == -1) {
                    // Turns the matched distances low_suffix..mids into substring bounds on the
                    // first string. end can exceed its length when low_suffix is 0, which is why
                    // it is clamped below.
                    int start = firstStringLen - mids;
                    int end = firstStringLen - low_suffix + 1;

                    if (start > end) {
                        int temp = end;
                        end = start;
                        start = temp;
                    }
                    if (end > firstStringLen) {
                        end--;
                    }
                    prefixAndSuffix[1] = firstString.substring(start, end) + prefixAndSuffix[1];
                    low_suffix = mids + 1;
                } else {
                    high_suffix = posArray[1] - 1;
                }
            }
        }
        return prefixAndSuffix;
    }
    
     /**
      * Copies every key of json2 into json1, overwriting keys they share, so json1 is modified. If
      * put throws part-way, the keys already copied remain and the exception is only logged.
      */
     public static void mergeJSONObjects(JSONObject json1, JSONObject json2) {
        try {
            for (String key : json2.keySet()) {
                json1.put(key, json2.get(key));
            }
        } catch (JSONException e) {
            LOGGER.log(Level.INFO, "Exception while merging stats ",e);
        }
    }
     
    /**
     * Keys and values are appended as they are, without encoding, in map iteration order, and the
     * trailing "&" is trimmed. For example, {a=1, b=2} gives "a=1&b=2", and an empty map gives "".
     */
    public static String getParamsString(Map<String, String> params)  {
        StringBuilder result = new StringBuilder();

        for (Map.Entry<String, String> entry : params.entrySet()) {
	  result.append(entry.getKey());
	  result.append("=");
	  result.append(entry.getValue());
	  result.append("&");
	}

	String resultString = result.toString();
	return resultString.length() > 0
	  ? resultString.substring(0, resultString.length() - 1)
	  : resultString;
    }
    
    /**
     * Null input gives null rather than an empty map, and getInt throws for a value that is not
     * numeric.
     */
    public static HashMap<String, Integer> getJMapFromJSON(JSONObject jsonObj){
        java.util.HashMap<String, Integer> hashMap = null;
        if(jsonObj != null){
            hashMap = new java.util.HashMap<String, Integer>();
            Iterator iter = jsonObj.keys();

            while(iter.hasNext()) {
                String fieldName = (String) iter.next();
                int fieldValue = jsonObj.getInt(fieldName);
                hashMap.put(fieldName, fieldValue);
            }
        }
        return hashMap;
    }
    
    /**
     * Each number is narrowed to float and written as 4 big-endian bytes, so three values give 12
     * bytes and 16 Base64 characters, and an empty array gives "". DataOutputStream does not
     * buffer, so the bytes are already in the array when it is read inside the try block.
     */
    public static String getVectorDataStr(JSONArray vectorQuery) throws IOException {
        try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
             DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream)) {
            for (int i = 0; i < vectorQuery.length(); i++) {
                float value = (float) vectorQuery.getDouble(i);
                dataOutputStream.writeFloat(value);
            }
            return Base64.getEncoder().encodeToString(byteArrayOutputStream.toByteArray());
        }
    }

    
    /**
     * Produces the same byte layout as the JSONArray overload, so equal values give equal strings.
     */
    public static String getVectorDataStr(float[] vectorQuery) throws IOException{
        try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
         DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream)) {
            for(float value:vectorQuery){
                dataOutputStream.writeFloat(value);
            }
            return Base64.getEncoder().encodeToString(byteArrayOutputStream.toByteArray());
        }
    }

    /**
     * Copies at most maxBytes in chunks of up to 8192 bytes and leaves both streams open for the
     * caller. With maxBytes 10000, the first chunk writes 8192 bytes, and the second writes 1808,
     * logs the warning and stops.
     */
    public static void copyStreamWithLimit(InputStream in, OutputStream out, long maxBytes) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        long copied = 0;
        // The read happens before the cap check. When the cap is reached exactly at a chunk end,
        // one more chunk is read and dropped without a warning, and a cap of 0 reads once and
        // writes nothing.
        while ((read = in.read(buffer)) != -1 && copied < maxBytes) {
            int toWrite = (int) Math.min(read, maxBytes - copied);
            out.write(buffer, 0, toWrite);
            copied += toWrite;
            
            if (toWrite < read) {
                LOGGER.log(Level.WARNING, "Stream copy limit of {0} bytes reached. Stopping copy.", maxBytes);
                break;
            }
        }
    }
}
