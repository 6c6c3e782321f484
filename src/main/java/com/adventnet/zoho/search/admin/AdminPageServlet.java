/*
 * Receives admin page GET and POST calls and routes both through processRequest. A request whose
 * crossDC header parses as true is handed to InterDCNavigatorUtil with the method name. Any
 * failure there is logged and its message written back. All other requests go to a fresh handler
 * from getHandler, which is chosen by method. Handler errors are logged and answered with a 500,
 * but only while the response is not yet committed.
 */
package com.adventnet.zoho.search.admin;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdminPageServlet extends HttpServlet {
	
	private static final Logger LOGGER = Logger.getLogger(AdminPageServlet.class.getName());
	
	public void doPost(HttpServletRequest request,HttpServletResponse response) throws IOException {
		processRequest(request, response, "POST");
	}
	
	//To check if it is an cross DC call
	protected boolean isCrossDCCall(HttpServletRequest request) {
		// Boolean.parseBoolean matches true case-insensitively, so a header of TRUE counts. Any
		// other value, or no header at all, means a local request.
		return request.getHeader("crossDC")!=null && Boolean.parseBoolean(request.getHeader("crossDC"));
	}

	public void doGet(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException  {
		processRequest(request, response, "GET");
	}
	
	//Handle the cross DC call
	protected void crossDCCall(HttpServletRequest request,HttpServletResponse response,String methodType) throws IOException{
		try {
			InterDCNavigatorUtil.handleInterDCRequest(request, response,methodType);
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE,"Exception occurred while making other DC call",e);
			AdminPageUtil.writeToStreamAndSetHeadersForString(response, e.getMessage());
		}
	}
	
	private void processRequest(HttpServletRequest request,HttpServletResponse response, String methodType) throws IOException 
	{
		boolean isCrossDC = isCrossDCCall(request);
		
		if(isCrossDC)
		{
			crossDCCall(request, response, methodType);
		}
		else
		{
			AdminPageRequestHandler requestHandlerOObj = getHandler();
			try {
				if(methodType.equals("POST")) {
					requestHandlerOObj.processPostRequestActions(request,response);
				}
				else if(methodType.equals("GET")) {
					requestHandlerOObj.processGetRequestActions(request,response);
				}
				else {
					LOGGER.log(Level.SEVERE,"Unknown method Type obtained {0}", new Object[] {methodType});
					AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Unknown method Type obtained");
				}
			}
			catch(Exception e) {
				LOGGER.log(Level.SEVERE,"Exception occurred while processing request {0}",new Object[] {e});
				// sendError on an already committed response throws IllegalStateException, so a
				// handler that has started writing keeps its partial output instead.
				if(!response.isCommitted()) {
					response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
			}
		}
	}
	
		/**
		 * Protected so a subclass can supply a different handler. A new instance is made for every
		 * request, so no handler instance state is shared between requests.
		 */
		protected AdminPageRequestHandler getHandler()
		{
			return new AdminPageRequestHandler();
		}	
}
