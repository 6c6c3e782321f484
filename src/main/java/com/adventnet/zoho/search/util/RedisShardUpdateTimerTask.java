/*
 * Timer task that calls RedisClusterManager.updateClusterMapping each time it fires.
 */
package com.adventnet.zoho.search.util;

import java.util.TimerTask;

public class RedisShardUpdateTimerTask extends TimerTask {

	@Override
	public void run() {
		RedisClusterManager.updateClusterMapping();
	}

}
