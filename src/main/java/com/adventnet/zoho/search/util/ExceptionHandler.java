/*
 * Turns an IAMSecurityException into a response string by handing it to the first registered
 * listener whose URL patterns match the exception's URI. If no listener matches, or the matching
 * one returns blank text, a localized generic message is used instead. Listeners sit in one static
 * list filled through addExceptionListener, so registration order decides which listener wins when
 * several patterns match the same URI. Any exception raised while matching or listening is logged,
 * and whatever response string has been built so far is returned.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.iam.security.IAMSecurityException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * Handle critical exceptions that needs to be shown to the end user, letting registered listeners provide a custom response
 */
public class ExceptionHandler {
    private static final Logger LOGGER = Logger.getLogger(ExceptionHandler.class.getName());
    /**
     * Insertion order is kept, and handleIAMSecurityException walks it front to back, so the
     * earliest registered matching listener handles a URI.
     */
    private static List<ExceptionListener> exceptionListenerList = new ArrayList<>();

    /*
     * Returns the response of the first listener whose pattern matches the exception URI; if that is empty, a generic error response is sent.
     */
    public static String handleIAMSecurityException(IAMSecurityException iamException,HttpServletRequest request,HttpServletResponse response, String language) {
        // Stays empty when the URI is null, because the generic fallback only runs inside the null
        // check; callers get "" in that case.
        String responseStr="";
        try
        {
            String url = iamException.getUri();
            if(url!=null){
                for(ExceptionListener exceptionListener:exceptionListenerList)
                {
                    List<Pattern> list = exceptionListener.getUrlOrPattern();
                    boolean isfound = false;
                    for(Pattern pattern:list)
                    {
                        // find() matches anywhere in the URI, so a pattern "search" also matches
                        // "/api/search/list" unless the pattern is anchored.
                        if(pattern.matcher(url).find())
                        {
                            responseStr =  exceptionListener.listen(iamException,request,response,language);
                            isfound = true;
                            break;
                        }
                    }
                    // Stops at the first listener that matched even if its listen returned blank;
                    // later listeners are not tried, and the generic message below is used
                    // instead.
                    if(isfound)
                    {
                        break;
                    }
                }
                // Covers both cases: no listener matched, so the value is still "", or a listener
                // returned null or whitespace.
                if(responseStr==null||responseStr.trim().length()==0)
                {
                    responseStr = getGenericMessageResponse(response,language);
                }
            }
        }
        catch (Exception e){
            LOGGER.log(Level.SEVERE,"Exception when handling IAM Error ",e);
        }
        LOGGER.log(Level.INFO,"response string is  "+responseStr);
        return responseStr;
    }



    public static String getGenericMessageResponse(HttpServletResponse response, String language)
    {

        // Sets the content type as a side effect; the message text is only returned from here, not
        // written to the response.
        response.setContentType("text/plain");
        String data = I18N.getMsg("search.error.generic_message", language);// NO I18N
        return data;
    }
    public static void addExceptionListener(ExceptionListener exceptionListener)
    {
        exceptionListenerList.add(exceptionListener);
    }
}
