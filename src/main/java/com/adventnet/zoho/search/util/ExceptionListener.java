package com.adventnet.zoho.search.util;

import com.adventnet.iam.security.IAMSecurityException;

import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Registered through ExceptionHandler.addExceptionListener. Returning null or a blank string makes
 * the handler send its generic message instead.
 */
public interface ExceptionListener {
    /*
     * Get Url or Pattern of url - Note: only one exceptionListener will listen to a url, If multiple listener is there for same one request it is handled only by the first registered one
     */
    List<Pattern> getUrlOrPattern();
    /*
     * Note: simply write code as if you are writing code in doPost of respective url
     */
    String listen(IAMSecurityException iamException,HttpServletRequest request,HttpServletResponse response, String language);
}
