package kd.mpscmm.msbd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.api.ApiResult;
import kd.mpscmm.msbd.mservice.ApiProxyService;

/**
 * Scene plug-in of the tests: answers each subtask with its params, fails those whose params hold "fail", and
 * records each group's size and how many subtasks of its proxy were in EXEC meanwhile.
 */
public class TestSceneService implements ApiProxyService {
    /**
     * Static and copy-on-write because the trigger may call the plug-in off the test thread; tests
     * clear them first.
     */
    public static final List<Integer> GROUP_SIZES = new CopyOnWriteArrayList<>();
    public static final List<Object> RUNNING = new CopyOnWriteArrayList<>();

    @Override
    public Map<Long, ApiResult> invoke(List<DynamicObject> tasks) {
        GROUP_SIZES.add(tasks.size());
        // count(*) is never null or EXEC, so await returns the first count at once.
        RUNNING.add(await("select count(*) from t_msbd_apisubtask where fstatus = 'EXEC' and fapiproxy = ?",
                tasks.get(0).getDynamicObject("apiproxy").getPkValue()));
        Map<Long, ApiResult> results = new HashMap<>();
        for (DynamicObject task : tasks) {
            String params = task.getString("param_tag");
            // Params holding fail make the subtask fail, which the tests use to steer results.
            results.put(task.getLong("id"), params.contains("fail") ? ApiResult.fail(params) : ApiResult.success(params));
        }
        return results;
    }

    /** The first value the query answers that is not EXEC, waiting up to 10 s for it. */
    public static Object await(String sql, Object... params) {
        // 200 polls of 50 ms give the 10 s; no row, a null value or EXEC throughout give null.
        for (int i = 0; i < 200; i++) {
            List<Map<String, Object>> rows = DB.query(sql, params);
            Object value = rows.isEmpty() ? null : rows.get(0).values().iterator().next();
            if (value != null && !"EXEC".equals(value)) {
                return value;
            }
            LockSupport.parkNanos(50_000_000L);
        }
        return null;
    }
}
