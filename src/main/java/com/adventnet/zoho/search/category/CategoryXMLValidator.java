/*
 * Static checks for category definition values: whether a numeric start/end pair is in order,
 * whether a from/to pair of time offsets or the keywords now, min and max is in order, and whether
 * a time unit name is one of five known units. Unparseable input makes each range check log the
 * reason at SEVERE and return false instead of throwing. The methods share no state and can be
 * called in any order.
 */
package com.adventnet.zoho.search.category;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CategoryXMLValidator {
     
    private static final Logger LOGGER = Logger.getLogger(CategoryXMLValidator.class.getName());
    
    /**
     * Both bounds are parsed as longs, so "5","5" passes because equal bounds are allowed, while
     * "10","5" fails. A null or non-numeric bound raises NumberFormatException, which is caught
     * and reported as false.
     */
    public static boolean isValidRange(String startRange, String endRange) {
        try {
            long start = Long.parseLong(startRange);
            long end = Long.parseLong(endRange);
            
            if(end >= start) {
                return true;
            }
            
            LOGGER.log(Level.SEVERE, "StartRange should be lesser than EndRange. StartRange: {0}, EndRange: {1}", new Object[]{start, end});
            return false;
        } 
        
        catch(NumberFormatException ex) {
            LOGGER.log(Level.SEVERE, "Exception while parsing range {0}", ex);
            return false;
        }
    }
    
    /**
     * Values are ordered as min, then numeric offsets, then max, with now compared as if it were
     * 0. From "-2" to "now" passes because -2 <= 0, "3" to "now" fails, and "now" to "5" passes
     * because 5 >= 0. Keyword detection is case-sensitive, so "Now" goes to Integer.parseInt,
     * throws, and yields false.
     */
    public static boolean isValidTimeRange(String fromTimeUnit, String toTimeUnit) {
        try {
            if(fromTimeUnit.equals("now") || fromTimeUnit.equals("min") || fromTimeUnit.equals("max")) {
                if(toTimeUnit.equals("now") || toTimeUnit.equals("min") || toTimeUnit.equals("max"))  {
                    if(fromTimeUnit.equals(toTimeUnit)) {
                        return true;
                    }
                    
                    else {
                        // At this point both are keywords and they differ, so a min target or a
                        // max source can only be out of order.
                        if(toTimeUnit.equalsIgnoreCase("min")) {
                            return false;
                        }
                        
                        else if(fromTimeUnit.equalsIgnoreCase("max")) {
                            return false;
                        }
                        
                        else {
                            if(fromTimeUnit.equalsIgnoreCase("now") && toTimeUnit.equalsIgnoreCase("max")) {
                                return true;
                            }
                            
                            else if(toTimeUnit.equalsIgnoreCase("now") && fromTimeUnit.equalsIgnoreCase("min")) {
                                return true;
                            }
                            
                            else if(fromTimeUnit.equals("min") && toTimeUnit.equalsIgnoreCase("max")) {
                                return true;
                            }
                            
                            else {
                                return false;
                            }
                        }
                    }
                }
                
                else {
                    // The target is parsed before the from-keyword checks, so a non-integer target
                    // fails even when from is min.
                    int to = Integer.parseInt(toTimeUnit);
                    
                    if(fromTimeUnit.equalsIgnoreCase("max")) {
                        return false;
                    }
                    
                    else if(fromTimeUnit.equals("min")) {
                        return true;
                    }
                    
                    else if(fromTimeUnit.equals("now")) {
                        if(to >= 0) {
                            return true;
                        }
                        
                        else {
                            return false;
                        }
                    }
                    
                    else {
                        return false;
                    }
                }
            }
            
            else {
                int from  = Integer.parseInt(fromTimeUnit);
                
                if(toTimeUnit.equals("now") || toTimeUnit.equals("min") || toTimeUnit.equals("max"))  {
                    if(toTimeUnit.equalsIgnoreCase("min")) {
                        return false;
                    }
                    
                    else if(toTimeUnit.equals("max")) {
                        return true;
                    }
                    
                    else if(toTimeUnit.equals("now")) {
                        if(from <= 0) {
                            return true;
                        }
                        
                        else {
                            return false;
                        }
                    }
                    
                    else {
                        return false;
                    }
                    
                }
                
                else {
                    // Two plain offsets compare numerically: "1","3" passes and "3","1" fails.
                    int to = Integer.parseInt(toTimeUnit);
                    
                    if(from <= to) {
                        return true;
                    }
                    
                    else {
                        return false;
                    }
                }
            }
        }
        
        catch(Exception ex) {
            // Reached by NumberFormatException from the integer parses and by NullPointerException
            // when either argument is null.
            LOGGER.log(Level.SEVERE, "Exception while validating time from-to unit {0}", ex);
            return false;
        }
    }
    
    /**
     * The comparison ignores case, so "DAY" passes. A null unit throws NullPointerException
     * instead of returning false.
     */
    public static boolean isValidTimeUnit(String timeUnit) {
        return timeUnit.equalsIgnoreCase("day") || timeUnit.equalsIgnoreCase("month") || timeUnit.equalsIgnoreCase("year") || timeUnit.equalsIgnoreCase("hour") || timeUnit.equalsIgnoreCase("week");
    }
      
}
