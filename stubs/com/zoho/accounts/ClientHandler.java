/*
 * Stand-in for the accounts library's hook for client-portal sign-in: the service supplies the
 * client portal's account id of a request and is told of client users and logins. The sign-in
 * stand-in has no client portals, so it calls none of these.
 */
package com.zoho.accounts;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.adventnet.iam.Org;
import com.adventnet.iam.User;

public abstract class ClientHandler {

	public abstract String getClientPortalZAID(HttpServletRequest request);

	public abstract void handleClientUser(Org org, User user, HttpServletRequest request);

	public abstract void handleClientLogin(HttpServletRequest request, HttpServletResponse response, String zaid);
}
