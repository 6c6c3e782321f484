/*
 * Answers a GET with a JSON body. On success the body holds status "success" and the token from
 * SearchEARUtil.getEARAuthToken() under "kmstoken", sent with HTTP 200. If any exception is
 * thrown, the body holds status "failure", the response gets HTTP 502 and the exception is logged
 * at SEVERE.
 */
package com.adventnet.zoho.search;

import com.adventnet.zoho.search.util.SearchEARUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class EARAuthTokenServlet extends HttpServlet {

    private static final Logger LOGGER = Logger.getLogger(EARAuthTokenServlet.class.getName());

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

        ServletOutputStream out = resp.getOutputStream();
        // With no charset argument, OutputStreamWriter encodes the JSON in the platform default
        // charset.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out));
        try {
            JSONObject response = new JSONObject();
            String earAuthToken = SearchEARUtil.getEARAuthToken();
            response.put("status", "success");
            response.put("kmstoken", earAuthToken);
            writer.write(response.toString());
            resp.setStatus(HttpServletResponse.SC_OK);
        } catch (Exception e) {
            // The failure body carries only the status field; the exception detail goes to the
            // log, not to the client.
            JSONObject response = new JSONObject();
            response.put("status", "failure");
            writer.write(response.toString());
            resp.setStatus(HttpServletResponse.SC_BAD_GATEWAY);
            LOGGER.log(Level.SEVERE, "Exception while providing authtoken ", e);
        } finally {
            // Closing flushes the buffered JSON into the response stream on both the success and
            // failure paths.
            writer.close();
        }
    }
}
