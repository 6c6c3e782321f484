/*
 * Stand-in for the encryption client's kinds of data that a store's key protects.
 */
package com.adventnet.zoho.search.endecrypt.object;

public enum ModuleTypeENUM {
	DB,
	FILE,
	STRING
}
