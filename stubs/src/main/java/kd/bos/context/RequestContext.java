// Stand-in for the platform's RequestContext: a plain current user (1) and a new trace id.
package kd.bos.context;

import java.util.UUID;

public class RequestContext {
	private final String traceId = UUID.randomUUID().toString();

	/**
	 * A new context each call here; the platform keeps one per thread.
	 */
	public static RequestContext getOrCreate() {
		return new RequestContext();
	}

	public long getCurrUserId() {
		return 1L;
	}

	public String getTraceId() {
		return traceId;
	}
}
