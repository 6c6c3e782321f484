/*
 * Stand-in for the settings library's change listener, told of a key's new value.
 */
package com.zoho.conf;

public interface ConfigurationListener {

	void valueChanged(String key, String value);
}
