package com.adventnet.zoho.search.util;

/**
 * Table-driven escaping. Each special-char array and its replacement array are parallel, so index
 * j of one maps to index j of the other.
 */
public class EscapeUtil {
	/** Special chars _ (Single Character wildcard),% (multiple character wildcard 
	 *  are to be escaped before running the Raw Query */
	 public static final char[] LIKE_SPECIALCHARS_SQL =  new char[]{'\'','%','_','\\','"'};
	 /**
	  * Must keep the same length and order as LIKE_SPECIALCHARS_SQL. For example, '%' maps to
	  * "\%".
	  */
	 public static final String[] LIKE_REPL_SPECIALCHARS_SQL =  new String[]{"\\'","\\%","\\_","\\\\\\\\","\\\""};
	
	 public static final char[] IN_SPECIALCHARS_SQL =  new char[]{'\'','\\','"'};
	 public static final String[] IN_REPL_SPECIALCHARS_SQL =  new String[]{"\\'","\\\\","\\\""};
	    
	 /** HTML special chars */
	 public static final char[] SPECIALCHARS_HTML =  new char[]{'&','\'','"','<','>'};
	 public static final String[] REPL_SPECIALCHARS_HTML =  new String[]{"&amp;","&#39;","&quot;","&lt;","&gt;"};
	    
	 public static final char[] JS_SPECIALCHARS =  new char[]{'\r','\n','"','\'','/','\\','\0'};
	 /**
	  * '\0' maps to the empty string, so NUL characters are dropped rather than escaped.
	  */
	 public static final String[] JS_REPL_SPECIALCHARS =  new String[]{"\\r","\\n","\\\"","\\'","\\/","\\\\",""};
	
	 public static final char[] REGEX_SPECIALCHARS = new char[] {'\\', '(', '[', '{', '^', '$', '|', ')', '?', '*', '+', '.'};
	 public static final String[] REGEX_REPL_SPECIALCHARS =  new String[]{"\\\\","\\(","\\[","\\{","\\^","\\$","\\|","\\)","\\?","\\*","\\+","\\."};	
	 
	 public static final char[] SPECIALCHARS_XML = new char[] { '&', '\'', '"', '<', '>' };
	 public static final String[] REPL_SPECIALCHARS_XML = new String[] { "&amp;", "&apos;", "&quot;", "&lt;", "&gt;" };

    public static final char[] TEXT_TO_SQL_SPECIALCHARS = new char[] { '\n', '"', '\'', '\t','\\','\r' };
    public static final String[] TEXT_TO_SQL_REPL_SPECIALCHARS = new String[] { "\\n", "\\\"", "\\'", "\\t", "\\\\","\\r"};

    /**
     * Replaces special char with escaped char or given string.
     * Numbers and Booleans are returned as their String form without escaping.
     * 
     * @param str
     *  Any Object; String.valueOf is used to get String form of given type 
     * @param matchChar values containing special chars to be escaped. 
     * @param replaceStr values mapping to matchChar elements to replace instead of matchChar
     *  
     * @return String
     *  escaped String
     */
    public static String replaceCharExcludeNumbersFromCheck(Object str, char[] matchChar,
            String[] replaceStr) {
        if (str == null) {
            return null;
        }
        if(str instanceof Number || str instanceof Boolean) {    
            return String.valueOf(str);
        }
        return replaceChar(str, matchChar, replaceStr);
    }
    /**
     * Replaces special char with escaped char or given string
     * 
     * @param str
     *  Any Object; String.valueOf is used to get String form of given type 
     * @param matchChar values containing special chars to be escaped. 
     * @param replaceStr values mapping to matchChar elements to replace instead of matchChar
     *  
     * @return String
     *  escaped String
     */
    public static String replaceChar(final Object str, final char[] matchChar,
            final String[] replaceStr) {
        if (str == null) {
            return null;
        }
        final String strToEsc = String.valueOf(str);
        
        // The builder is created only on the first match. With no match the unescaped string is
        // returned, for example "abc" comes back as "abc".
        StringBuilder sbf = null;
        
        char ch;
        boolean isSpCh;
        final int length = strToEsc.length();
        final int splSize = matchChar.length;
        for (int i = 0; i < length; i++) {
            ch = strToEsc.charAt(i);
            isSpCh = false;
            // replaceStr must be at least as long as matchChar. The first matching entry wins.
            for (int j = 0; j < splSize; j++) {
                if (matchChar[j] == ch) {
                    if (sbf == null) {
                        // Copies the unescaped prefix before the first match. The extra 10 chars
                        // of capacity allow for a few replacements.
                        sbf = new StringBuilder(strToEsc.length() + 10);
                        sbf.append(strToEsc.substring(0, i));
                    }
                    sbf.append(replaceStr[j]);
                    isSpCh = true;
                    // Each input char is replaced at most once, and replacements are never scanned
                    // again. With the IN table, "a'b" becomes "a\'b".
                    break;
                }
            }
            if (sbf != null && !isSpCh) {
                sbf.append(ch);
            }
        }
        return sbf != null ? sbf.toString() : strToEsc;
    }
    
    public static String escSplCharsAsHTML(Object str){
		return replaceCharExcludeNumbersFromCheck(str,SPECIALCHARS_HTML, REPL_SPECIALCHARS_HTML);
    }
    
    public static String escSplCharsAsSQLForLike(Object str){
		return replaceCharExcludeNumbersFromCheck(str,LIKE_SPECIALCHARS_SQL,LIKE_REPL_SPECIALCHARS_SQL);
    }
    
    public static String escSplCharsAsSQL(Object str) {
        return replaceCharExcludeNumbersFromCheck(str, IN_SPECIALCHARS_SQL, IN_REPL_SPECIALCHARS_SQL);
    }
    
    public static String escSplCharsAsJS(Object str){
        return replaceCharExcludeNumbersFromCheck(str,JS_SPECIALCHARS, JS_REPL_SPECIALCHARS);
    }

    public static String escSplCharsAsXML(Object str){
		return replaceCharExcludeNumbersFromCheck(str,SPECIALCHARS_XML, REPL_SPECIALCHARS_XML);
    }

    public static String escRegExCharAsJavaString(Object str){
		return replaceCharExcludeNumbersFromCheck(str, REGEX_SPECIALCHARS, REGEX_REPL_SPECIALCHARS);
    }

    public static String escSplCharAsSQLText(final Object str) {
    	return replaceCharExcludeNumbersFromCheck(str, TEXT_TO_SQL_SPECIALCHARS, TEXT_TO_SQL_REPL_SPECIALCHARS);
    }
    
    /**
     * Applies Javascript escaping using EscapeUtil.escSplCharsAsJS(Object)
     * and then Html escaping using EscapeUtil.escSplCharsAsHTML(Object)
     * and returns the escaped String
     * 
     * @param str
     * @return String
     *  Javascript escaped + Html escaped string
     */
    public static String escSplCharsAsJSThenHtml(Object str){
        // Null returns null. Numbers are returned unescaped, while Booleans go through both
        // escapes, which leave "true" and "false" unchanged.
        if (str == null) {
            return null;
        }
        if (str instanceof Number) { //No I18N
            return String.valueOf(str);
        }
        // JS escaping must come first, so that HTML escaping then covers the quotes JS left in
        // place. For example, "'" becomes "\'" and then "\&#39;".
        String val = escSplCharsAsJS(str);
        return escSplCharsAsHTML(val);
    }
    /**
     * Checks characters only, not their order. Digits, '-', sepChar and space pass, so "1--2"
     * passes and an empty string returns true. A null value throws NullPointerException.
     */
    public static boolean isListOfLongNumbers(String value, char sepChar){
		int j = value.length();
		char c ;
		for(int i = 0; i < j; i++){
			c = value.charAt(i);
			if( !((c >= '0' && c <= '9') ||  c=='-' || c == sepChar || c == ' ')){
				return false;
			}
		}
		return true;
	}
    
}
