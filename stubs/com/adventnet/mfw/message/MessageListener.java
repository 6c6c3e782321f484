/*
 * Stand-in for the application framework's message listener: told of each message published on a
 * topic it subscribed to through Messenger.
 */
package com.adventnet.mfw.message;

public interface MessageListener {

	void onMessage(Object message);
}
