/*
 * Stand-in for the work-graph module's plug-in (another module of the platform, not part of this
 * program), loaded by name by SelfReindexHandler. It answers from the settings: the work-graph
 * service name (search.workgraph.service.name, "workgraph" when unset) and the ENUM modules of each
 * service (search.workgraph.enum.modules, "service:module,module;service:module", none when unset).
 */
package com.adventnet.zoho.search.ziasearch.util;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.adventnet.zoho.search.admin.searchappinterfaces.WorkGraphUtilInterface;
import com.zoho.conf.Configuration;

public class WorkGraphUtilPlugin implements WorkGraphUtilInterface {

	@Override
	public String getWorkGraphServiceName() {
		return Configuration.getString("search.workgraph.service.name", "workgraph");
	}

	@Override
	public Set<String> getWorkGraphEnabledServices() {
		return getServiceVsENUMModuleList().keySet();
	}

	@Override
	public Map<String, Set<String>> getServiceVsENUMModuleList() {
		Map<String, Set<String>> serviceVsModules = new HashMap<>();
		for (String entry : Configuration.getString("search.workgraph.enum.modules", "").split(";")) {
			String[] serviceAndModules = entry.split(":", 2);
			if (serviceAndModules.length == 2 && !serviceAndModules[0].trim().isEmpty()) {
				Set<String> modules = new LinkedHashSet<>();
				for (String module : serviceAndModules[1].split(",")) {
					if (!module.trim().isEmpty()) {
						modules.add(module.trim());
					}
				}
				serviceVsModules.put(serviceAndModules[0].trim(), modules);
			}
		}
		return serviceVsModules;
	}
}
