/*
 * Runs the service's cold start by hand and checks it against the configuration: the rise in
 * threads named as java.util.Timer names its threads must cover every Timer element of
 * timer-task.xml, and the cliq API key must map to cliq alone.
 */
package com.adventnet.zoho.search.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;

import com.adventnet.mfw.message.Messenger;

import org.junit.jupiter.api.Test;

/**
 * The cold start as the framework runs it (create, start, then the startupNotification message),
 * with conf/ of the server home, MariaDB and Redis (bin/services.sh): every timer task of
 * conf/zohosearch/timer-task.xml gets its own timer thread, and the API key of the sample service in
 * conf/zohosearch/apikeyname-services.xml is stored and names that service.
 */
public class SearchServiceStartTest {

	@Test
	public void coldStartSchedulesTheTimerTasksAndLoadsTheApiKeys() throws Exception {
		// Counted first, so timer threads already running in this JVM are not taken for the
		// start's.
		long timerThreadsBefore = countTimerThreads();

		SearchService service = new SearchService();
		service.create(null);
		service.start();
		Messenger.publish("startupNotification", "start.type=cold");

		int timersInConf = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(ServerUtil.getServerHomeURL(), "conf/zohosearch/timer-task.xml"))
				.getElementsByTagName("Timer").getLength();
		assertTrue(timersInConf > 0);
		assertTrue(countTimerThreads() - timerThreadsBefore >= timersInConf);

		String cliqKey = APIKeyUtil.getEncrypted("cliq");
		// singletonList makes the check exact: the key must name cliq and no other service.
		assertEquals(Collections.singletonList("cliq"), SearchGridUtil.getServicesForKey(cliqKey));
	}

	private static long countTimerThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}
}
