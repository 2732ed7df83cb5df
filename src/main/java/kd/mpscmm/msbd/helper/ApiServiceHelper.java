/*
 * Turns API main tasks into subtasks and runs them through scene plug-ins. asyncInvoke stores a
 * WAIT subtask and starts the dispatch trigger. syncInvoke stores an EXEC subtask and runs it at
 * once through doInvoke, which takes any batch of loaded subtasks. doInvoke groups subtasks by
 * their proxy's plug-in class and writes SUC or FAIL back to each subtask. It also copies that
 * status and the JSON result onto the subtask's main task. getTaskSlot gives how many more
 * subtasks of a proxy may run.
 */
package kd.mpscmm.msbd.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mpscmm.msbd.mservice.ApiProxyService;

/**
 * @description 场景化API任务的生成与执行
 */
public class ApiServiceHelper {

    private static final Log logger = LogFactory.getLog(ApiServiceHelper.class);

    /**
     * These are the fields doInvoke reads. apiproxy.scenesplugin picks the plug-in, ptask.id finds
     * the main task, and status is written back, so any load passed to doInvoke must include them.
     */
    private static final String SUBTASK_FIELDS = "id,ptask.id,param_tag,status,apiproxy.id,apiproxy.scenesplugin";

    /**
     * 代理配置的空闲槽位：并发上限减去执行中的子任务数，不小于0
     */
    public static int getTaskSlot(Long apiProxyId) {
        DynamicObject conf = QueryServiceHelper.queryOne("msbd_apiproxycfg", "joblimit",
                new QFilter("id", "=", apiProxyId).toArray());
        // A missing configuration counts as a limit of 0, so its proxy never gets a slot.
        long jobLimit = conf == null ? 0L : conf.getLong("joblimit");
        int running = QueryServiceHelper.query("msbd_apisubtask", "id", new QFilter[] {
                new QFilter("apiproxy", "=", apiProxyId), new QFilter("status", "=", "EXEC") }).size();
        // For example, joblimit 3 with one EXEC subtask gives 2, and joblimit 2 with five running
        // gives 0 instead of -3.
        return (int) Math.max(jobLimit - running, 0L);
    }

    /**
     * 异步调用：生成待执行子任务，交由调度执行
     */
    public static void asyncInvoke(Long mainTaskId) {
        // The subtask is saved before the trigger starts, so it is already stored when the trigger
        // runs.
        addSubTask(mainTaskId, "WAIT");
        ApiDispatchedTrigger.getInstance().start();
    }

    /**
     * 同步调用：生成执行中子任务并立即执行
     */
    public static ApiResult syncInvoke(Long mainTaskId) {
        // Storing it as EXEC makes it count against the proxy's slots in getTaskSlot while it
        // runs.
        long subTaskId = addSubTask(mainTaskId, "EXEC");
        // The subtask is reloaded with SUBTASK_FIELDS because doInvoke needs the apiproxy and
        // ptask references as objects, not just the id the save returned.
        DynamicObject[] subTasks = BusinessDataServiceHelper.load("msbd_apisubtask", SUBTASK_FIELDS,
                new QFilter("id", "=", subTaskId).toArray());
        // If the plug-in returns no entry for this id, doInvoke still marks the subtask FAIL, and
        // this returns null.
        return doInvoke(subTasks).get(subTaskId);
    }

    /**
     * 按场景插件执行子任务，回写子任务与主任务的执行状态
     */
    public static Map<Long, ApiResult> doInvoke(DynamicObject[] subTasks) {
        // The plug-in class name is the key, so all subtasks sharing a plug-in go to one invoke
        // call.
        Map<String, List<DynamicObject>> pluginTasks = new HashMap<>(16);
        for (DynamicObject subTask : subTasks) {
            pluginTasks.computeIfAbsent(subTask.getDynamicObject("apiproxy").getString("scenesplugin"),
                    plugin -> new ArrayList<>()).add(subTask);
        }
        Map<Long, ApiResult> results = new HashMap<>(subTasks.length);
        for (Map.Entry<String, List<DynamicObject>> entry : pluginTasks.entrySet()) {
            try {
                // A fresh instance is made per group through the no-argument constructor. A
                // missing class, a class that is not an ApiProxyService, or an exception from
                // invoke all land in the catch below.
                ApiProxyService service = (ApiProxyService) Class.forName(entry.getKey()).getDeclaredConstructor().newInstance();
                results.putAll(service.invoke(entry.getValue()));
            } catch (Exception e) {
                logger.error("场景插件执行异常：" + entry.getKey(), e);
                // Because putAll never ran, every subtask of the failed group gets the exception
                // text as its failure, for example a ClassNotFoundException naming the class.
                entry.getValue().forEach(subTask -> results.put(subTask.getLong("id"), ApiResult.fail(e.toString())));
            }
        }
        Map<Long, DynamicObject> mainTaskSubTasks = new HashMap<>(subTasks.length);
        for (DynamicObject subTask : subTasks) {
            ApiResult result = results.get(subTask.getLong("id"));
            // A subtask with no result counts as failed, just like one whose result is
            // unsuccessful.
            subTask.set("status", result != null && result.isSuccess() ? "SUC" : "FAIL");
            // When several subtasks share one main task, the last one in array order decides that
            // main task's status and response.
            mainTaskSubTasks.put(subTask.getDynamicObject("ptask").getLong("id"), subTask);
        }
        DynamicObject[] mainTasks = BusinessDataServiceHelper.load("msbd_apimaintask", "id,status,responseparam",
                new QFilter("id", "in", new ArrayList<>(mainTaskSubTasks.keySet())).toArray());
        for (DynamicObject mainTask : mainTasks) {
            DynamicObject subTask = mainTaskSubTasks.get(mainTask.getLong("id"));
            mainTask.set("status", subTask.getString("status"));
            mainTask.set("responseparam", JSON.toJSONString(results.get(subTask.getLong("id"))));
        }
        // Both saves run only after every plug-in group has finished, subtasks first and then main
        // tasks.
        SaveServiceHelper.save(subTasks);
        SaveServiceHelper.save(mainTasks);
        return results;
    }

    /**
     * 按主任务的请求报文生成子任务
     */
    private static long addSubTask(Long mainTaskId, String status) {
        DynamicObject mainTask = QueryServiceHelper.queryOne("msbd_apimaintask", "id,apiproxy,reqparam_tag",
                new QFilter("id", "=", mainTaskId).toArray());
        JSONObject request = JSON.parseObject(mainTask.getString("reqparam_tag"));
        DynamicObject subTask = new DynamicObject(EntityMetadataCache.getDataEntityType("msbd_apisubtask"));
        subTask.set("ptask", mainTaskId);
        subTask.set("apiproxy", mainTask.getLong("apiproxy"));
        subTask.set("batchid", request.getString("batchid"));
        // The params node is serialized back to a JSON string and stored as param_tag, which the
        // plug-ins parse again.
        subTask.set("param_tag", JSON.toJSONString(request.get("params")));
        subTask.set("status", status);
        SaveServiceHelper.save(new DynamicObject[] { subTask });
        // The id is read after the save so that it is the id the save assigned.
        return subTask.getLong("id");
    }
}
