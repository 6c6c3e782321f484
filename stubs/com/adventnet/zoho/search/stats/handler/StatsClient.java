/*
 * Stand-in for the search grid's metrics and log-record client. In-process: sum and average
 * figures are kept per scope, name and minute in java.util.concurrent maps (the last
 * search.stats.retention.minutes minutes, default 60), and log records are written as one JSON
 * line each through java.util.logging under the logger "<this class>.<record type>".
 */
package com.adventnet.zoho.search.stats.handler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.DoubleAdder;
import java.util.concurrent.atomic.LongAdder;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

import com.adventnet.zoho.search.stats.object.MIStatsENUM;
import com.zoho.conf.Configuration;

public class StatsClient {

	private static final Logger LOGGER = Logger.getLogger(StatsClient.class.getName());

	private static final long MINUTE = 60000L;

	// minute -> "scope:name" -> figure
	private final ConcurrentSkipListMap<Long, Map<String, Figure>> minutes = new ConcurrentSkipListMap<>();

	public void sum(MIStatsENUM.ScopeConstants scope, String name, long time, double value) {
		figure(scope, name, time).add(value);
	}

	public void average(MIStatsENUM.ScopeConstants scope, String name, long time, double value) {
		figure(scope, name, time).add(value);
	}

	public void log(String type, Map values) {
		Logger.getLogger(StatsClient.class.getName() + "." + type).log(Level.INFO, new JSONObject(values).toString());
	}

	private Figure figure(MIStatsENUM.ScopeConstants scope, String name, long time) {
		long minute = time - (time % MINUTE);
		long oldest = minute - Configuration.getInteger("search.stats.retention.minutes", 60) * MINUTE;
		minutes.headMap(oldest).clear();
		return minutes.computeIfAbsent(minute, m -> new ConcurrentHashMap<>()).computeIfAbsent(scope + ":" + name, k -> new Figure());
	}

	private static final class Figure {

		private final DoubleAdder total = new DoubleAdder();

		private final LongAdder count = new LongAdder();

		private void add(double value) {
			total.add(value);
			count.increment();
		}

		@Override
		public String toString() {
			long n = count.sum();
			return "sum=" + total.sum() + " count=" + n + " average=" + (n == 0 ? 0 : total.sum() / n);
		}
	}
}
