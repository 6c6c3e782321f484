/*
 * Stand-in for the application framework's dataspace interface, with the two members the code
 * calls; it is looked up as the bean "CollaborationBean": CollaborationBeanImpl (the framework's
 * dataspace service) in the default edition, the project's own
 * com.adventnet.zoho.collaboration.CollaborationImpl in the on-premises edition.
 */
package com.adventnet.collaboration;

public interface Collaboration {

	boolean dataSpaceExists(String serviceName) throws Exception;

	void reserveDataSpace(String serviceName) throws Exception;
}
