/*
 * Contract for work-graph helpers: a service name, the enabled service names, and module name sets
 * per service.
 */
package com.adventnet.zoho.search.admin.searchappinterfaces;

import java.util.Map;
import java.util.Set;

public interface WorkGraphUtilInterface {
	public String getWorkGraphServiceName();
	public Set<String> getWorkGraphEnabledServices();
	public Map<String,Set<String>> getServiceVsENUMModuleList();
}
