/*
 * Stand-in for the application framework's dataspace interface, with the two members the code
 * calls. The project's own com.adventnet.zoho.collaboration.CollaborationImpl implements it and
 * does the work; it is looked up as the bean "CollaborationBean".
 */
package com.adventnet.collaboration;

public interface Collaboration {

	boolean dataSpaceExists(String serviceName) throws Exception;

	void reserveDataSpace(String serviceName) throws Exception;
}
