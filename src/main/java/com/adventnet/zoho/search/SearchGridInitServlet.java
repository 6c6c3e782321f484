/*
 * Servlet whose init(ServletConfig) override has an empty body and does not call super.init, so
 * GenericServlet keeps no config for it.
 */
package com.adventnet.zoho.search;

import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class SearchGridInitServlet extends HttpServlet {
    private static final Logger LOGGER = Logger.getLogger(SearchGridInitServlet.class.getName());

    public void init(ServletConfig config) throws ServletException{
    }
}
