// Stand-in for the platform's ThreadPool: runs work on its threads.
package kd.bos.threads;

import java.util.concurrent.Executor;

public interface ThreadPool extends Executor {
}
