/*
 * Stand-in for the owning services' own servers (the sample services at their SERVICE_URL of
 * conf/zohosearch/services-conf.xml: cliq at the server's root, docs at /docs), served by the same
 * Jetty as the grid and mapped in web.xml to <url>/sgawebapi (the grid's callbacks: the parameter
 * operation names the call) and <url>/searchagent (a document's files for the crawl: the zip of
 * the file fields that FILES names, or without FILES its one file, text gzip-compressed); the
 * service is the path before them (none for cliq). It answers from the
 * service's SampleServiceData: who may search or trash a store, whether it is public, which
 * documents a user may see, the index settings of a module and whether an inactive store may be
 * dropped, as URL-encoded JSON; asked for documents' full changes, a store's reindex or its failed
 * rows, it answers 200 and sends the changes to the grid's /changecollector.
 */
package com.adventnet.sampleservice;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class SampleServiceServlet extends HttpServlet {

	private static final Logger LOGGER = Logger.getLogger(SampleServiceServlet.class.getName());

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		if (request.getServletPath().endsWith("/searchagent")) {
			sendContent(request, response);
		} else {
			doPost(request, response);
		}
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		SampleServiceData data = getData(request);
		String operation = request.getParameter("operation");
		LOGGER.log(Level.INFO, "Service call {0}", new Object[]{operation});
		try {
			JSONObject fields = new JSONObject(request.getParameter("fields") == null ? "{}" : request.getParameter("fields"));
			JSONObject store = data.getStore(fields.optString("store_name", null));
			String gridURL = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath();
			switch (String.valueOf(operation)) {
			case "is_valid_store_name_for_service":
				answer(response, new JSONObject().put("valid", store != null));
				break;
			case "authorize_user":
			case "authorize_user_to_trash_index":
				answer(response, new JSONObject().put("valid", store != null && SampleServiceData.isMember(store, fields.optString("zuid"))));
				break;
			case "is_public":
				answer(response, new JSONObject().put("valid", store != null && store.optBoolean("public")));
				break;
			case "validate_results":
			case "validate_org_results":
				answer(response, validate(data, new JSONObject(request.getParameter("results")), request.getParameter("zid")));
				break;
			case "get_idx_conf":
				answer(response, data.getIndexConfig(fields.optString("module_id")));
				break;
			case "validate_inactive_accounts":
				JSONArray storeNames = new JSONArray(request.getParameter("inactive_accounts"));
				JSONArray accounts = new JSONArray();
				for (int i = 0; i < storeNames.length(); i++) {
					accounts.put(new JSONObject().put("store_name", storeNames.getString(i)).put("can_drop_index", data.getStore(storeNames.getString(i)) == null));
				}
				answer(response, accounts);
				break;
			case "send_doc_details":
			case "send_doc_details_new":
				data.sendChanges(gridURL, getChanges(data, request.getParameter("document_list")));
				break;
			case "send_doc_details_all":
				if (data.getStore(request.getParameter("user_name")) == null) {
					response.sendError(HttpServletResponse.SC_NOT_FOUND, "No such store " + request.getParameter("user_name"));
					return;
				}
				data.sendChanges(gridURL, data.getChangesOfStore(request.getParameter("user_name"), request.getParameter("module_id")));
				break;
			case "process_failed_rows":
			case "send_all_failed_rows":
				int limit = request.getParameter("limit") == null ? -1 : Integer.parseInt(request.getParameter("limit"));
				data.sendChanges(gridURL, data.takeFailedRows(limit));
				break;
			case "send_failed_event_rows":
			case "send_failed_entity_event_rows":
			case "change_notify_callback":
				// This service keeps no work-graph events; a change notification is only taken note of.
				break;
			default:
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Unknown operation " + operation);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error in the service call " + operation, e);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}
	}

	/**
	 * The data of the service whose server the path names: the part before /sgawebapi or
	 * /searchagent, cliq at the root.
	 */
	private static SampleServiceData getData(HttpServletRequest request) {
		String path = request.getServletPath();
		return SampleServiceData.get(path.lastIndexOf('/') > 0 ? path.substring(1, path.lastIndexOf('/')) : "cliq");
	}

	/**
	 * The document ids under each index name of the grid's results that the user may see, under
	 * that name, one id as a string and more as an array as the grid builds them, and the others
	 * under "<index name>_invalid"; "valid" is true when the user may see all. A chunk's id
	 * ("<document id>$$<n>") is validated as its document.
	 */
	private JSONObject validate(SampleServiceData data, JSONObject results, String zid) {
		JSONObject validated = new JSONObject();
		boolean valid = true;
		for (String indexName : results.keySet()) {
			if (indexName.equals("configured_values")) {
				continue;
			}
			JSONArray ids = new JSONArray();
			collectIds(results.get(indexName), data.idKey, ids);
			for (int i = 0; i < ids.length(); i++) {
				JSONObject document = data.getDocument(ids.getString(i).split("\\$\\$")[0]);
				boolean maySee = document != null && data.maySee(document, zid);
				validated.accumulate(maySee ? indexName : indexName + "_invalid", ids.getString(i));
				valid = valid && maySee;
			}
		}
		return validated.put("valid", valid);
	}

	private static void collectIds(Object value, String idKey, JSONArray ids) {
		if (value instanceof JSONArray) {
			for (Object item : (JSONArray) value) {
				collectIds(item, idKey, ids);
			}
		} else if (value instanceof JSONObject && ((JSONObject) value).has(idKey)) {
			ids.put(String.valueOf(((JSONObject) value).get(idKey)));
		}
	}

	/**
	 * The changes of the documents of the list, a JSON array of objects naming the document id or
	 * ids joined by commas; documents this service does not hold are left out.
	 */
	private static JSONArray getChanges(SampleServiceData data, String documentList) {
		JSONArray changes = new JSONArray();
		JSONArray documents = documentList.trim().startsWith("[") ? new JSONArray(documentList) : new JSONArray(documentList.split(","));
		for (Object item : documents) {
			String documentId = item instanceof JSONObject ? ((JSONObject) item).optString(data.idKey, null) : String.valueOf(item).trim();
			JSONObject document = data.getDocument(documentId);
			if (document == null) {
				LOGGER.log(Level.WARNING, "No document {0} to send", new Object[]{documentId});
			} else {
				changes.put(data.getChange(document, "1"));
			}
		}
		return changes;
	}

	/**
	 * The files of the document that the id parameter names, as the service keeps them: those of
	 * the file fields that FILES names as a zip of an entry a field, named by it, as the grid's zip
	 * parser reads them; without FILES, the one file (field "") as its single file parser reads it.
	 * 404 when the document holds none of them.
	 */
	private void sendContent(HttpServletRequest request, HttpServletResponse response) throws IOException {
		SampleServiceData data = getData(request);
		JSONObject document = data.getDocument(request.getParameter(data.idKey));
		String files = request.getParameter("FILES");
		JSONObject contents = document == null ? null : document.optJSONObject("files");
		List<String> fileFields = new ArrayList<>();
		for (String fileField : (files == null ? "" : files).split(",", -1)) {
			if (contents != null && contents.has(fileField)) {
				fileFields.add(fileField);
			}
		}
		if (fileFields.isEmpty()) {
			LOGGER.log(Level.WARNING, "No file {0} of document {1}", new Object[]{files, request.getParameter(data.idKey)});
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "No such file");
			return;
		}
		response.setContentType("application/octet-stream");
		if (files != null) {
			try (ZipOutputStream zip = new ZipOutputStream(response.getOutputStream())) {
				for (String fileField : fileFields) {
					zip.putNextEntry(new ZipEntry(fileField));
					zip.write(contents.getString(fileField).getBytes(StandardCharsets.UTF_8));
				}
			}
			return;
		}
		// Text and HTML files travel gzip-compressed, as the grid's single file parser reads them.
		String fileField = fileFields.get(0);
		String fileName = document.getJSONObject("CHANGE_DATA").optString(fileField);
		String extension = fileName.substring(fileName.lastIndexOf('.') + 1);
		OutputStream out = List.of("txt", "text", "htm", "html").contains(extension) ? new GZIPOutputStream(response.getOutputStream()) : response.getOutputStream();
		out.write(contents.getString(fileField).getBytes(StandardCharsets.UTF_8));
		out.close();
	}

	private static void answer(HttpServletResponse response, Object json) throws IOException {
		response.setContentType("text/plain;charset=UTF-8");
		response.getWriter().write(URLEncoder.encode(json.toString(), StandardCharsets.UTF_8));
	}
}
