/*
 * For each query term, builds alternative spellings in which tokens are glued together, and
 * returns them in a JSON object keyed by the original term. getJoinedTokens gets the term's tokens
 * from GetCharTermAttribs.getAttribsWithoutStopWords. combineAllTokens then adds one form that
 * joins every token. For terms of three to UPPER_BOUND tokens, the loop also adds one form for
 * each adjacent pair it may join. A term whose analysis yields fewer than two tokens, or whose
 * analysis throws, gets no entry.
 */
package com.adventnet.zoho.search.jsonquery.findability.util;

import com.adventnet.zoho.search.querybuilder.GetCharTermAttribs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class JoinSearchUtil {
    private static final Logger LOGGER = Logger.getLogger(JoinSearchUtil.class.getName());
    /**
     * Matches only whole tokens made of ASCII letters and digits, so tokens with other characters
     * are never pair-joined.
     */
    private static Pattern joinPattern = Pattern.compile("[a-zA-Z0-9]+");
    private static Pattern numericPattern = Pattern.compile("[0-9]+");
    /**
     * Pair-joining is only tried for at most this many tokens; longer terms get only the
     * all-tokens join.
     */
    private static final int UPPER_BOUND = 5;

    public static JSONObject getJoinRelatedJSONObj(String [] terms) {
        JSONObject termVsJoinObj = new JSONObject();
        for(String term : terms) {
            JSONArray joinedTokens = getJoinedTokens(term);
            if(joinedTokens!=null && joinedTokens.length()>0) {
                termVsJoinObj.put(term, joinedTokens);
            }
        }
        return termVsJoinObj;
    }

    private static JSONArray getJoinedTokens(String termStr) {
        try {
            if(termStr==null || termStr.isEmpty()) {
                return null;
            }
            ArrayList<String> tokens = GetCharTermAttribs.getAttribsWithoutStopWords(termStr);
            if(tokens.size()<=1) {
                return null;
            }
            JSONArray resultJoinTokens = new JSONArray();
            combineAllTokens(tokens, resultJoinTokens);
            // With two tokens the only pair join equals the all-tokens join, so it returns early,
            // e.g. "foo bar" gives ["foobar"].
            if(tokens.size()==2) {
                return resultJoinTokens;
            }
            ArrayList<String> temp = (ArrayList<String>)tokens.clone();
            if(tokens.size()<=UPPER_BOUND) {
                // Join each pair of adjacent tokens in turn, keeping the rest as they are
                for(int i=0; i<tokens.size()-1; i++) {
                    String currentString = temp.get(i);
                    String nextString = temp.get(i+1);
                    // Two adjacent numbers are never glued, which matches combineAllTokens keeping
                    // a space between numbers.
                    Matcher numericPatternMatcher1 = numericPattern.matcher(currentString),
                            numericPatternMatcher2 = numericPattern.matcher(nextString);
                    if(numericPatternMatcher1.matches() && numericPatternMatcher2.matches()) {
                        continue;
                    }
                    Matcher joinPatternMatcher1 = joinPattern.matcher(currentString),
                            joinPatternMatcher2 = joinPattern.matcher(nextString);
                    if(joinPatternMatcher1.matches() && joinPatternMatcher2.matches()) {
                        // matches() needs the whole string to match, so only tokens exactly equal
                        // to uppercase AND, OR or NOT block a join.
                        if(!currentString.matches("AND") && !currentString.matches("OR") && !currentString.matches("NOT") &&
                                !nextString.matches("AND") && !nextString.matches("OR") && !nextString.matches("NOT")) {
                            // Example: tokens [a, b, c] give "ab c" at i=0 and "a bc" at i=1.
                            temp.set(i, currentString+nextString);
                            temp.remove(i+1);
                            Iterator<String> itr = temp.iterator();
                            StringBuilder joinBuilder = new StringBuilder();
                            while(itr.hasNext()) {
                                if(joinBuilder.length()>0) {
                                    joinBuilder.append(" ");
                                }
                                joinBuilder.append(itr.next());
                            }
                            resultJoinTokens.put(joinBuilder.toString());
                            // Restores the unjoined copy so the next pair is joined against the
                            // original tokens, not against this result.
                            temp = (ArrayList<String>) tokens.clone();
                        }
                    }
                }
            }
            return resultJoinTokens;
        }
        catch(Exception e) {
            // Any failure is logged and the term is left out of the result.
            LOGGER.log(Level.SEVERE, "Exception-join-query-formation", e);
            return null;
        }
    }

    /**
     * Concatenates all tokens with no separator, except for a space between two consecutive
     * numeric tokens, e.g. [12, 34, ab] gives "12 34ab".
     */
    private static void combineAllTokens(ArrayList<String> tokens, JSONArray resultJoinTokens) {
        StringBuilder combinedString = new StringBuilder();
        String prev = "";
        ListIterator<String> tokenListIterator = tokens.listIterator();
        while(tokenListIterator.hasNext()) {
            String token = tokenListIterator.next();
            // The empty prev marks the first token, which never gets a leading space.
            if(!prev.equals("") && numericPattern.matcher(prev).matches() && numericPattern.matcher(token).matches()) {
                combinedString.append(" ");
            }
            combinedString.append(token);
            prev = token;
        }
        if(combinedString.length()>0) {
            resultJoinTokens.put(combinedString.toString());
        }
    }
}
