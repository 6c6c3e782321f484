/*
 * Accepts POST requests that load records into block transfer records through
 * BlockTransferRecordMgmtBean. Only request type 0 is handled, and any failure inside the switch
 * is logged and written to the response body as text starting with "EXCEPTION - ". GET requests
 * are accepted and do nothing.
 */
package com.adventnet.zoho.search.migration;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.BlockTransferRecordMgmtBean;

import java.io.IOException;
import java.util.logging.Level;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;

public class BalancerServlet extends HttpServlet {

    private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(BalancerServlet.class.getName());
		
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // reqType is parsed before the try, so a missing or non-numeric value throws
        // NumberFormatException out of doPost instead of reaching the handler below.
        int reqType = Integer.parseInt(request.getParameter("reqType"));
        try {
            switch (reqType) {
                
                case 0:
                	BlockTransferRecordMgmtBean blockTransferRecordMgmtBean = (BlockTransferRecordMgmtBean) BeanUtil.lookup("BlockTransferRecordMgmtBean", "searchdb");
                	String firstReq = request.getParameter("firstReq");
                	// Only the exact string "true" triggers the delete, and it runs before any
                	// insert, so the new data is added after the ACTIVE_PENDING records are
                	// removed.
                	if(firstReq != null && firstReq.equals("true")){
                		blockTransferRecordMgmtBean.deleteRecordsFromBlockTransferRecords(true, "ACTIVE_PENDING");
                		LOGGER.log(Level.INFO, "Deleted ACTIVE_PENDING records from BlockTransferRecords");
                	}
                	String data = request.getParameter("data");
                	if(data != null){
                		try{
	                		// data must be a JSON array; a parse or insert failure is logged here,
	                		// then rethrown to the outer catch, which writes its message.
	                		JSONArray cruncherDataList = new JSONArray(data);
	                		blockTransferRecordMgmtBean.insertRecordsInBlockTransferRecords(cruncherDataList);
			        	}
	                	catch(Exception ex){
	                		LOGGER.log(Level.SEVERE, "Exception while manipulating cruncher data ", ex);
	                		throw ex;
	                	}
                	}
            	   	// Logged even when no data parameter was sent.
            	   	LOGGER.log(Level.INFO, "Inserted data into BlockTransferRecords");
                    break;
                default:
                    throw new Exception("Unknown request Value");
            } 
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception in BalanceServlet ", ex);
            // A successful request writes nothing, so callers detect failure by this prefix in the
            // body.
            response.getWriter().write("EXCEPTION - " + ex.getMessage());
        }
    }

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
	}
}
