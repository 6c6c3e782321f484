/*
 * Stand-in for the security layer's request: the servlet API request with the signed-in user of
 * conf/iam-users.json as its remote user and roles, JSON parameters read with org.json, and
 * uploaded files read with the servlet API's multipart parts (the servlet needs a
 * <multipart-config>) into temporary files that live as long as the request.
 */
package com.adventnet.iam.security;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.Principal;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestWrapper;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.Part;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;

public class SecurityRequestWrapper extends HttpServletRequestWrapper {

	private final User user;

	private final List<File> uploadedFiles = new CopyOnWriteArrayList<>();

	public SecurityRequestWrapper(HttpServletRequest request, User user) {
		super(request);
		this.user = user;
	}

	/**
	 * The wrapper the request already is or holds, or else a new one for the signed-in user.
	 */
	public static SecurityRequestWrapper getInstance(HttpServletRequest request) {
		ServletRequest current = request;
		while (current instanceof ServletRequestWrapper) {
			if (current instanceof SecurityRequestWrapper) {
				return (SecurityRequestWrapper) current;
			}
			current = ((ServletRequestWrapper) current).getRequest();
		}
		return new SecurityRequestWrapper(request, IAMUtil.getCurrentUser());
	}

	@Override
	public String getRemoteUser() {
		return user == null ? null : user.getLoginName();
	}

	@Override
	public Principal getUserPrincipal() {
		return user == null ? null : user::getLoginName;
	}

	@Override
	public boolean isUserInRole(String role) {
		return user != null && user.hasRole(role);
	}

	public JSONObject getJSONObjectParameter(String name) {
		String value = getParameter(name);
		try {
			return value == null ? null : new JSONObject(value);
		} catch (JSONException e) {
			throw new IAMSecurityException("JSON_PARSE_ERROR", name, getRequestURI());
		}
	}

	public JSONArray getJSONArrayParameter(String name) {
		String value = getParameter(name);
		try {
			return value == null ? null : new JSONArray(value);
		} catch (JSONException e) {
			throw new IAMSecurityException("JSON_PARSE_ERROR", name, getRequestURI());
		}
	}

	/**
	 * The file uploaded in the part of this name, or null when the request has no such file part
	 * or is not multipart.
	 */
	public UploadedFileItem getMultipartParameter(String name) {
		try {
			Part part = getPart(name);
			if (part == null || part.getSubmittedFileName() == null) {
				return null;
			}
			File file = File.createTempFile("upload", ".tmp");
			uploadedFiles.add(file);
			try (InputStream in = part.getInputStream()) {
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return new UploadedFileItem(part.getSubmittedFileName(), file);
		} catch (ServletException e) {
			return null;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	void deleteUploadedFiles() {
		for (File file : uploadedFiles) {
			file.delete();
		}
	}
}
