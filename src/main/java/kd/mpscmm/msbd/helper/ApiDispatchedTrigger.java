/*
 * Singleton dispatcher that sends waiting API subtasks out for execution. start runs one pass of
 * invoke, which finds every proxy with WAIT rows and asks ApiServiceHelper.getTaskSlot how many
 * each may take. It fetches up to that many WAIT subtasks ordered by batchid, marks them EXEC in a
 * new transaction and splits them by batch id, or by parent task when the batch id is blank, into
 * chunks of at most getBatchSize ids. Each chunk runs on a shared pool thread that loads the
 * subtasks, calls doInvoke and then calls start again to pick up remaining work.
 */
package kd.mpscmm.msbd.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

/**
 * @description 调度子任务
 */
public class ApiDispatchedTrigger {
    /**
     * One fixed pool of 100 threads, named scmcOpenApi, shared by every dispatch pass.
     */
    private static final ThreadPool POOL = ThreadPools.newFixedThreadPool("scmcOpenApi", 100);
    private static final Log logger = LogFactory.getLog(ApiDispatchedTrigger.class);
    private static ApiDispatchedTrigger instance = null;
    /**
     * start returns at once while this is true; start resets it in its finally block, so it is
     * cleared even when invoke throws.
     */
    private boolean isRun = false;

    private ApiDispatchedTrigger(){
    }

    public static synchronized ApiDispatchedTrigger getInstance(){
        if (instance == null) {
            instance = new ApiDispatchedTrigger();
        }
        return instance;
    }

	/**
	 * The monitor makes calls run one at a time, so a pool thread calling start waits until the
	 * running pass finishes and resets isRun.
	 */
	public synchronized void start() {
        if (isRun) return;
		isRun = true;
		try {
			invoke();
        } finally{
            stop();
        }
	}

	/**
	 * 开启线程
	 */
	private void invoke(){
		String sql = "select fapiproxy from t_msbd_apisubtask where fstatus = 'WAIT' group by fapiproxy ";
		DataSet subTaskDatas = DB.queryDataSet(getClass().getName()+"queryApiSubTask", new DBRoute("scm"), sql);
        Map<Long, Integer> proxySlotMap = new HashMap<>(16);
		while (subTaskDatas.hasNext()) {
			Row row = subTaskDatas.next();
			Long apiProxy = row.getLong("fapiproxy");
			// The slot is how many subtasks this proxy may take in this pass; proxies with zero or
			// negative slots are skipped.
			int slot = ApiServiceHelper.getTaskSlot(apiProxy);
            if(slot <= 0) {
                continue;
            }
            proxySlotMap.put(apiProxy, slot);
		}
		subTaskDatas.close();
        // When no proxy has a free slot, the pass ends without querying any subtasks.
        if(proxySlotMap.isEmpty()) {
            stop();
            return;
        }
        for (Map.Entry<Long, Integer> proxySlotEntry : proxySlotMap.entrySet()) {
            Long apiProxy = proxySlotEntry.getKey();
            Integer top = proxySlotEntry.getValue();
            // At most top WAIT rows are fetched for this proxy, ordered by batchid so rows of one
            // batch come together.
            DynamicObjectCollection subTasks = QueryServiceHelper.query("msbd_apisubtask", "id,batchid,ptask",
                    new QFilter[] { new QFilter("status", "=", "WAIT"), new QFilter("apiproxy", "=", apiProxy) }, "batchid", top);
            if(subTasks.isEmpty()){
                continue;
            }
            int batchSize = getBatchSize();
			// The rows are marked EXEC in their own transaction before dispatch, so a later pass
			// no longer selects them as WAIT; if the update fails, it is rolled back and this
			// proxy's rows are skipped.
			try (TXHandle tx = TX.requiresNew();) {
                try {
                    String updSql = "update t_msbd_apisubtask set fstatus = 'EXEC' where fid = ?";
                    List<Object[]> params = new ArrayList<>(16);
                    subTasks.forEach(row->params.add(new Object[] {
                        row.get("id")
                    }));
                    DB.executeBatch(new DBRoute("scm"), updSql, params);
                } catch (Exception ex) {
                    tx.markRollback();
                    logger.error(ex);
                    continue;
                }
            }

            //分批触发api
            Map<String, List<Long>> batchMap = new HashMap<>(16);
            for (DynamicObject subTask : subTasks) {
                //批次号
                String batchId = subTask.getString("batchid");
                // Rows without a batch id are grouped by their parent task id instead.
                if(StringUtils.isBlank(batchId)) {
                    batchId = subTask.get("ptask").toString();
                }
                List<Long> subIds = batchMap.get(batchId);
                if (subIds == null) {
                    subIds = new ArrayList<>(16);
                    batchMap.put(batchId, subIds);
                }
                subIds.add(subTask.getLong("id"));
                // With batchSize 2 and three rows of batch A, ids 1 and 2 go out as one chunk and
                // id 3 is left for the loop below.
                if (subIds.size() >= batchSize) {
                    // 传入副本，后续清空不影响已提交的任务
                    execute(new ArrayList<>(subIds));
                    subIds.clear();
                }
            }
            //未凑足batchSize数量的
            for (List<Long> subIds : batchMap.values()) {
                if(subIds.isEmpty()){
                    continue;
                }
                // Each leftover list is passed directly, since the map is not touched again after
                // this.
                execute(subIds);
            }
		}
	}

	/**
	 * 执行
	 * @param subIds
	 */
	private void execute(List<Long> subIds) {
		POOL.execute(new Runnable() {
			public void run() {
				// The ids are loaded again on the pool thread, so doInvoke works on the rows as
				// they are stored at that moment.
				DynamicObject[] subTasks = BusinessDataServiceHelper.load("msbd_apisubtask", "id,ptask.id,param_tag,apiproxy.id,apiproxy.scenesplugin", new QFilter("id", "in", subIds).toArray());
				ApiServiceHelper.doInvoke(subTasks);
				// After each chunk the dispatcher starts a new pass to take subtasks that are
				// still WAIT.
				ApiDispatchedTrigger.this.start();
			}
		});

	}

	/**
     * 获取 batchSize
     * @return
     */
    private static int getBatchSize() {
        // Reads scmcOpenApiBatchSize from im_invdbparam; a missing row or blank value gives 1000,
        // and a non-numeric value makes parseInt throw NumberFormatException.
        DynamicObject queryOne = QueryServiceHelper.queryOne("im_invdbparam", "value", new QFilter("key", "=", "scmcOpenApiBatchSize").toArray());
        if (queryOne != null) {
            String val = queryOne.getString("value");
            if (StringUtils.isNotBlank(val)) {
                return Integer.parseInt(val);
            }
        }
        return 1000;
    }

	/**
     * 停止调度线程
     */
    public void stop() {
        isRun = false;
    }

}
