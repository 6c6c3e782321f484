/*
 * Admin POST endpoint that hands file actions to a fresh AdminPageFileUploadHandler, but only when
 * the configured grid name is "presearch" in any letter case. Other grids get a plain-text
 * refusal. The "action" parameter chooses between uploading a file and listing uploaded files.
 */
package com.adventnet.zoho.search.admin.fileUpload;

import com.adventnet.zoho.search.admin.AdminPageUtil;
import com.zoho.conf.Configuration;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdminPageFileUploadServlet extends HttpServlet {

    private static final Logger LOGGER = Logger.getLogger(AdminPageFileUploadServlet.class.getName());

    /**
     * Every exception is caught and only logged, so the client receives whatever the handler wrote
     * before the failure, possibly nothing.
     */
    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) {
        try {
            processRequest(req, resp);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while processing the POST request in AdminPageFileUploadServlet ::: ", e);
        }
    }

    private void processRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Lowercasing before the comparison means "PreSearch" or "PRESEARCH" also enable the
        // feature.
        final boolean isPreServer = Configuration.getString("search.grid.name").toLowerCase().equals("presearch");
        if(isPreServer){
            String action = request.getParameter("action");
            AdminPageFileUploadHandler fileUploadHandler = new AdminPageFileUploadHandler();
            // A missing action parameter throws NullPointerException, which doPost logs; an
            // unrecognised action value writes no reply at all.
            if (action.equals("uploadFileToServer")) {
                fileUploadHandler.uploadFile(request, response);
            } else if (action.equals("getFilesFromServer")) {
                fileUploadHandler.getFilesForMigrationType(request, response);
            }
        }else{
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, "File transfer feature is only enabled in pre-search only.");
        }

    }
}
