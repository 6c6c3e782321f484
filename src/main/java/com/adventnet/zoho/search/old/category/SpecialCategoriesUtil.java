/*
 * Builds the date strings used as facet values for periods counted back from now on the default
 * Calendar: yyyyMMdd for days, yyyyMM for months and yyyy for years. The list methods call the
 * single-value methods once per offset, from 0 (the current period) up to the given count.
 */
package com.adventnet.zoho.search.old.category;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SpecialCategoriesUtil {

    private static Logger logger = Logger.getLogger(SpecialCategoriesUtil.class.getName());
    /**
     * Milliseconds in 24 hours; getDayValue steps back by multiples of it.
     */
    public static long oneDayTimeInMillis = 86400000;

    /**
     * Month and date are padded to two digits before being appended after the year, so date 5 and
     * month 3 give the year followed by "0305".
     */
    public static String getDateString(int date, int month, int year) {
        String monthStr = "";
        if (month < 10) {
            monthStr = "0" + month;
        } else {
            monthStr = "" + month;
        }

        String dateStr = "";
        if (date < 10) {
            dateStr = "0" + date;
        } else {
            dateStr = "" + date;
        }
        String facetFieldValue = year + monthStr + dateStr;
        return facetFieldValue;
    }

    public static String getMonthString(int month, int year) {
        String monthStr = "";
        if (month < 10) {
            monthStr = "0" + month;
        } else {
            monthStr = "" + month;
        }

        String facetFieldValue = year + monthStr;
        return facetFieldValue;
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1. The day is found by subtracting noOfDays times
     * 24 hours from the current instant.
     */
    public static String getDayValue(int noOfDays) throws Exception {
        String facetFieldValue = "";
        Calendar calendar = Calendar.getInstance();
        long currentTimeInMillis = calendar.getTimeInMillis();
        long finalTimeInMillis = currentTimeInMillis - oneDayTimeInMillis * noOfDays;
        calendar.setTimeInMillis(finalTimeInMillis);
        int dateStr = calendar.get(Calendar.DATE);
        int monthStr = calendar.get(Calendar.MONTH) + 1;
        int yearStr = calendar.get(Calendar.YEAR);
        facetFieldValue = getDateString(dateStr, monthStr, yearStr);
        logger.log(Level.FINER, "facetField Value is>>>>>>DAY>>>", noOfDays);
        return facetFieldValue;
    }

    /**
     * Goes back noOfMonths from the current month, wrapping at most once into the previous year.
     * With current month 2 and noOfMonths 3 the result is -1, which becomes month 11 of the
     * previous year. A noOfMonths of 11 or more returns an empty string.
     */
    public static String getMonthValue(int noOfMonths) throws Exception {
        String facetFieldValue = "";
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        month = month - noOfMonths;
        if (noOfMonths < 11) {
            if (month > 0) {
                facetFieldValue = getMonthString(month, year);
            } else {
                int monthValue = 12 + month;
                int yearValue = year - 1;
                facetFieldValue = getMonthString(monthValue, yearValue);
            }
        }
        logger.log(Level.FINER, "facetField Value is>>>>>>>>>MONTH>>>", noOfMonths);
        return facetFieldValue;
    }

    /**
     * Returns the current year minus noOfYears as plain digits.
     */
    public static String getYearValue(int noOfYears) throws Exception {
        String facetFieldValue = "";
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        year = year - noOfYears;
        facetFieldValue = "" + year;
        logger.log(Level.FINER, "facetField Value is>>>>>>>>YEAR>>", noOfYears);
        return facetFieldValue;
    }

    public static ArrayList getYearsList(int noOfYears) throws Exception {
        ArrayList yearsList = new ArrayList();
        String criteriaValue = "";
        // A count of 1 yields only last year's value. Any other count yields the years for offsets
        // 0 through noOfYears, noOfYears + 1 entries starting with the current year, so 0 gives
        // just the current year.
        if (noOfYears == 1) {
            criteriaValue = getYearValue(noOfYears);
            yearsList.add(criteriaValue);
        } else {
            for (int j = 0; j <= noOfYears; j++) {
                criteriaValue = getYearValue(j);
                logger.log(Level.FINER, "facetField in Special Calss >>>>Value for Year > is >", j);
                yearsList.add(criteriaValue);
            }
        }
        return yearsList;
    }

    /**
     * Holds noOfMonths + 1 entries for offsets 0 through noOfMonths; entries for offsets of 11 or
     * more are empty strings, as getMonthValue returns.
     */
    public static ArrayList getMonthsList(int noOfMonths) throws Exception {
        ArrayList monthsList = new ArrayList();
        String criteriaValue = "";
        for (int j = 0; j <= noOfMonths; j++) {
            criteriaValue = getMonthValue(j);
            logger.log(Level.FINER, "facetField in Special Calss >>>>Value for MONTH > is >", j);
            monthsList.add(criteriaValue);
        }
        return monthsList;
    }

    /**
     * Holds noOfDays + 1 entries, today first, each a yyyyMMdd string one day further back.
     */
    public static ArrayList getDaysList(int noOfDays) throws Exception {
        ArrayList daysList = new ArrayList();
        String criteriaValue = "";
        for (int j = 0; j <= noOfDays; j++) {
            criteriaValue = getDayValue(j);
            logger.log(Level.FINER, "facetField in Special Calss >>>>Value for day > is >", j);
            daysList.add(criteriaValue);
        }
        return daysList;
    }
}
