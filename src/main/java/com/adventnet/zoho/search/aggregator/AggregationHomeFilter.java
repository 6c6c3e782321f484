/*
 * Routes every request this filter receives to a JSP: the exact path "/aggregation" is forwarded
 * to the home page and any other path to the error page. If a forward throws, the exception is
 * logged and the client is redirected to "/aggregation/error". The chain is never called, so no
 * later filter or servlet sees the request, and init and destroy do nothing.
 */
package com.adventnet.zoho.search.aggregator;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AggregationHomeFilter implements Filter{
	private static final Logger LOGGER = Logger.getLogger(AggregationHomeFilter.class.getName());
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException{
		HttpServletRequest httpServletRequest = (HttpServletRequest)servletRequest;
		HttpServletResponse httpServletResponse = (HttpServletResponse)servletResponse;
		String requestURI = httpServletRequest.getRequestURI();
		try{
			// The match is exact and getRequestURI excludes the query string, so
			// "/aggregation?x=1" reaches the home page while "/aggregation/" goes to the error
			// page.
			if(requestURI.equals("/aggregation")){	
				RequestDispatcher requestDispatcher = servletRequest.getRequestDispatcher("/aggregation/jsp/aggrhome.jsp");
				requestDispatcher.forward(httpServletRequest, httpServletResponse);
			}else{
				RequestDispatcher requestDispatcher = servletRequest.getRequestDispatcher("/aggregation/jsp/aggrerror.jsp");
				requestDispatcher.forward(httpServletRequest, httpServletResponse);
			}
		}catch(Exception ex){
			LOGGER.log(Level.SEVERE,"Exception in Aggregation {0}",ex);
			// The redirect is sent only after the forward has failed, and it replaces whatever the
			// JSP would have written.
			httpServletResponse.sendRedirect("/aggregation/error");
		}
	}

	public void init(FilterConfig filterConfig) throws ServletException{
	}

	public void destroy(){
	}
}
