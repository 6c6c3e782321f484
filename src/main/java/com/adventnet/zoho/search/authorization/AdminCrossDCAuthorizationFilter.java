/*
 * Guards admin requests forwarded from another data centre. A request must carry interDCDigest,
 * and that digest is checked against userId and userRole. A SearchSupportUser must also have
 * access to the requested service. Each refusal goes through writeResponseToClient, whose
 * exception lands in the catch in doFilter, which returns without calling the chain, so only a
 * request that passes every check reaches filterChain.doFilter.
 */
package com.adventnet.zoho.search.authorization;

import com.adventnet.zoho.search.admin.AdminPageUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdminCrossDCAuthorizationFilter implements Filter {
    
    private static final Logger LOGGER = Logger.getLogger(AdminCrossDCAuthorizationFilter.class.getName());
    
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }
    
    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;
        try {
            LOGGER.log(Level.FINER,"  in  AdminCrossDCAuthorizationFilter   : ");
            // Without the digest parameter, the else branch below refuses the request.
            if(request.getParameter("interDCDigest") != null) {
                String crossDCUserRole = request.getParameter("userRole");
                // String concatenation turns an absent parameter into the text null rather than a
                // null reference.
                String sourceDCZuid = ""+request.getParameter("userId");
                String interDCDigest = ""+request.getParameter("interDCDigest");
                
                boolean isValid = AdminPageUtil.verifyDigest(sourceDCZuid, crossDCUserRole, interDCDigest);
                
                if(!isValid){
                    // This call always throws, so the role check below runs only when the digest
                    // is valid.
                    throwInvalidDigestResponse(request, response);
                }
                // A missing userRole makes equals throw NullPointerException, which ends the
                // request in the catch below without continuing the chain.
                if(request.getParameter("userRole").equals("SearchSupportUser")) {
                    isValid = checkSupportUserHasValidService(request);
                    if(!isValid) {
                        throwInvalidServiceForUser(request, response);
                    }
                }
            }
            else{
                LOGGER.log(Level.SEVERE,"  in  AdminCrossDCAuthorizationFilter : User not authorized to do the operation ");
                String responseStr = "Digest not present in given url";                
                writeResponseToClient(request, response, responseStr);                
            }
        }catch(Throwable t){
            // Refusals arrive here as exceptions after their 401 body has been written, and
            // returning keeps the request from reaching later filters or the servlet.
            LOGGER.log(Level.SEVERE,"Exception thrown in AdminCrossDCAuthorizationFilter filter ", t);
            return;
        }
        filterChain.doFilter(request,response);
    }
    private void throwInvalidServiceForUser(HttpServletRequest request,HttpServletResponse response) throws Exception{            
        LOGGER.log(Level.SEVERE,"  in  AdminCrossDCAuthorizationFilter : User not authorized to view information of this service  ");
        String responseStr = "Invalid service name :: Please refresh the page or enter valid service name.";
        writeResponseToClient(request, response, responseStr);
    }
    
    private void throwInvalidDigestResponse(HttpServletRequest request,HttpServletResponse response)throws Exception{
        LOGGER.log(Level.SEVERE, " in  AdminCrossDCAuthorizationFilter : Invalid Digest ");
        String responseStr = "Invalid Digest: Not a valid user to "+ "perform any kind of actions.";
        writeResponseToClient(request, response, responseStr);
    }
    
    private boolean checkSupportUserHasValidService(HttpServletRequest request)throws Exception {
        boolean isValid;
        String service = request.getParameter("service");
        String zodoorEmail = ""+request.getParameter("zodoorEmail");
        // An absent zodoorEmail is looked up as the text null.
        String zodoorZUID = (""+SearchGridUtil.getZUID(zodoorEmail));
        
        List serviceList = SearchGridUtil.getServicesListForSupportUsers(zodoorZUID);
        // With no service parameter, any assigned service is enough; with one, it must be in the
        // user's list. For example, a list of crm and desk accepts service=desk, rejects
        // service=mail, and accepts a request with no service.
        if (null == service) {
           isValid = serviceList.size() > 0;
        }
        else
        {
            isValid = serviceList.contains(service);
        }
        return isValid;
    }
    
    // Writes a 401 response and aborts the filter chain by throwing
    private void writeResponseToClient(HttpServletRequest request,HttpServletResponse response,String responseStr) throws Exception{
        LOGGER.log(Level.SEVERE,"  in  AdminCrossDCAuthorizationFilter : {0}",new Object[]{responseStr});
        response.setStatus(401);
        response.setContentType("text/html");
        response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();
        out.print(responseStr);
        throw new Exception(" Exception in AuthorizationFilter : "+responseStr);        
    }
    
    @Override
    public void destroy() {
    }
}
