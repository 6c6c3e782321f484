/*
 * Returns the OCR text for a file over HTTP. POST is routed to doGet, which sets a plain-text
 * content type and lets OCREngine read the request and write the content into the response. It
 * then records the elapsed time under "ocrcontent" and sets status 200 when the engine reports
 * content, or 204 when it does not. Any Throwable, including Errors, is logged and turned into a
 * 500 response carrying the throwable's message.
 */
package com.adventnet.zoho.search;

import com.adventnet.zoho.search.parser.OCREngine;
import com.adventnet.zoho.search.util.DataCollectionUtil;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OCRContentServlet extends HttpServlet {

    private static final Logger LOGGER = Logger.getLogger(OCRContentServlet.class.getName());

    /**
     * Failures while sending the error are only logged, so doGet never throws from its catch path.
     */
    private void sendError(HttpServletResponse response, String errorMsg) {
        try {
            response.setContentType("text/plain");
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errorMsg);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "exception while sending error message", e);
        }

    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doGet(request, response);
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            long start = System.currentTimeMillis();
            LOGGER.log(Level.FINER, "Inside OCRContentServlet");
            response.setContentType("text/plain");
            boolean isContentAvailable = OCREngine.getOCRContentForFile(request, response);
            long time = (System.currentTimeMillis() - start);
            LOGGER.log(Level.FINER, "Time taken for OCRContentServlet call {0}", time);
            DataCollectionUtil.miSearchStats("ocrcontent", time);
            // The status is set after OCREngine has run, based only on the boolean it returns.
            response.setStatus(isContentAvailable ? 200:204);
        } catch (Throwable t) {
            LOGGER.log(Level.SEVERE, "Exception while fetching OCR content", t);
            sendError(response, t.getMessage());
        }

    }
}
