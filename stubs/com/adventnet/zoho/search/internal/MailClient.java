/*
 * Stand-in for the transactional mail service. Nothing is sent over the network: each mail is
 * dropped as one JSON file (sender, recipients, subject, bodies, tag, attachments) into the
 * pickup folder search.mail.pickup.dir (default <server home>/mail), where a mail transfer agent
 * or a person can take it. A mail counts as sent once its file is written.
 */
package com.adventnet.zoho.search.internal;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import com.adventnet.zoho.search.util.ServerUtil;
import com.zoho.conf.Configuration;

public class MailClient {

	private static final Logger LOGGER = Logger.getLogger(MailClient.class.getName());

	public boolean sendMail(String from, String replyTo, String to, String[] cc, String[] bcc, String subject, String htmlBody, String textBody, String tag,
			String senderName, JSONArray attachmentFiles, boolean isAsync) {
		JSONObject mail = new JSONObject();
		mail.put("from", from);
		mail.put("senderName", senderName);
		mail.put("replyTo", replyTo);
		mail.put("to", to);
		mail.put("cc", cc == null ? new JSONArray() : new JSONArray(cc));
		mail.put("bcc", bcc == null ? new JSONArray() : new JSONArray(bcc));
		mail.put("subject", subject);
		mail.put("htmlBody", htmlBody);
		mail.put("textBody", textBody);
		mail.put("tag", tag);
		mail.put("attachments", attachmentFiles == null ? new JSONArray() : attachmentFiles);
		mail.put("time", System.currentTimeMillis());
		File folder = new File(Configuration.getString("search.mail.pickup.dir", ServerUtil.getServerHomeURL() + File.separator + "mail"));
		File file = new File(folder, System.currentTimeMillis() + "-" + UUID.randomUUID() + ".json");
		try {
			folder.mkdirs();
			Files.write(file.toPath(), mail.toString(1).getBytes(StandardCharsets.UTF_8));
			LOGGER.log(Level.INFO, "Mail {0} to {1} dropped in {2}", new Object[]{subject, to, file});
			return true;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unable to drop the mail " + subject + " in " + folder, e);
			return false;
		}
	}
}
