// Stand-in for the platform's ThreadPools: a fixed pool whose idle threads end.
package kd.bos.threads;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {
	public static ThreadPool newFixedThreadPool(String name, int size) {
		AtomicInteger count = new AtomicInteger();
		ThreadPoolExecutor executor = new ThreadPoolExecutor(size, size, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
				runnable -> new Thread(runnable, name + "-" + count.incrementAndGet()));
		executor.allowCoreThreadTimeOut(true);
		return executor::execute;
	}
}
