/*
 * Contract for writing a service's transformed search results straight into the servlet response.
 */
package com.adventnet.zoho.search;

import javax.servlet.http.HttpServletResponse;

public interface SearchResTransformer {

    void transformResults(String serviceName, HttpServletResponse response) throws Exception;

}
