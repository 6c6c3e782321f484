/*
 * DFSIndexUtil subclass that adds nothing beyond a no-argument constructor.
 */
package com.adventnet.zoho.search.index;

public class FSModelIndex extends DFSIndexUtil{

	public FSModelIndex() {
		super();
	}
}
