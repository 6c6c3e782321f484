/*
 * Creates threads named after a process and numbered from 1 in creation order, such as "proc-1"
 * and "proc-2". The atomic counter keeps the numbers unique across concurrent callers.
 */
package com.adventnet.zoho.search.core.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    private final String prefix;
    private final AtomicInteger threadNumber = new AtomicInteger(1);

    public NamedThreadFactory(String processName) {
        this.prefix = processName + "-";
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, prefix + threadNumber.getAndIncrement());
    }
}
