/*
 * Stand-in for the sign-in service's filter, mapped to every URL before the project's filters. The
 * signed-in user is the user of conf/iam-users.json whose zuid the request header X-ZUID names; a
 * request without it is anonymous, and one naming an unknown or closed user is refused with 401.
 * A call that the search grid of another data centre signs (header ZS-SystemAuthorization,
 * "SystemAuth " and SecurityUtil.getDCSignature()) is signed in as the user that its userId
 * parameter names; one whose signature this server does not accept is refused with 401.
 * The request goes on wrapped in a SecurityRequestWrapper, with the user and request kept for
 * IAMUtil while it is served; a security error raised while serving it is answered through the
 * project's ExceptionHandler with status 400.
 */
package com.adventnet.iam.security;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.zoho.search.util.ExceptionHandler;

public class SecurityFilter implements Filter {

	public static final String USER_HEADER = "X-ZUID";

	public static final String SYSTEM_AUTH_HEADER = "ZS-SystemAuthorization";

	@Override
	public void init(FilterConfig config) {
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) res;
		User user = null;
		String zuid = request.getHeader(USER_HEADER);
		String systemAuth = request.getHeader(SYSTEM_AUTH_HEADER);
		if (zuid == null && systemAuth != null) {
			if (!systemAuth.startsWith("SystemAuth ") || !SecurityUtil.isValidDCSignature(systemAuth.substring("SystemAuth ".length()))) {
				response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Invalid system signature");
				return;
			}
			zuid = request.getParameter("userId");
		}
		if (zuid != null) {
			try {
				user = IAMProxy.getInstance().getUserAPI().getUser(Long.parseLong(zuid.trim()));
			} catch (NumberFormatException e) {
				user = null;
			}
			if (user == null || user.isClosed()) {
				response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Unknown user");
				return;
			}
		}
		SecurityRequestWrapper wrapper = new SecurityRequestWrapper(request, user);
		IAMUtil.setCurrent(wrapper, user);
		try {
			chain.doFilter(wrapper, response);
		} catch (IAMSecurityException e) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			response.getWriter().write(ExceptionHandler.handleIAMSecurityException(e, wrapper, response, request.getLocale().getLanguage()));
		} finally {
			IAMUtil.setCurrent(null, null);
			wrapper.deleteUploadedFiles();
		}
	}

	@Override
	public void destroy() {
	}
}
