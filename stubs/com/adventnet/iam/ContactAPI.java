/*
 * Stand-in for the contacts service: each user's contacts from conf/iam-users.json, held in
 * memory; a deleted contact is gone until the next start.
 */
package com.adventnet.iam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactAPI {

	private final IAMDirectory directory;

	ContactAPI(IAMDirectory directory) {
		this.directory = directory;
	}

	public UserContact getContact(long zuid, String email) {
		for (UserContact contact : directory.contacts) {
			if (contact.getZUID() == zuid && contact.getEmail().equalsIgnoreCase(email)) {
				return contact;
			}
		}
		return null;
	}

	public List<UserContact> getContacts(long zuid, Long[] contactIds) {
		List<Long> ids = Arrays.asList(contactIds);
		List<UserContact> contacts = new ArrayList<>();
		for (UserContact contact : directory.contacts) {
			if (contact.getZUID() == zuid && ids.contains(contact.getContactId())) {
				contacts.add(contact);
			}
		}
		return contacts;
	}

	public boolean deleteContact(long zuid, long contactId) {
		return directory.contacts.removeIf(contact -> contact.getZUID() == zuid && contact.getContactId() == contactId);
	}
}
