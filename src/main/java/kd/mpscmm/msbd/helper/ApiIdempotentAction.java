/*
 * Open API idempotency helpers keyed on a uniquekey in msbd_apimaintask. idempotentInvoke returns
 * a JSON summary of an existing main task with that key, or an empty string when none exists, so
 * an empty result marks the key as new. addMainTaskRecord inserts a new main task in EXEC status,
 * built from the current Open API request and request context, and returns its id.
 */
package kd.mpscmm.msbd.helper;

import com.alibaba.fastjson.JSON;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.openapi.service.context.ServiceApiContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.sdk.kingscript.util.JsonUtil;

/**
 * 
 * @description 控制Open API接口的幂等性
 */
public class ApiIdempotentAction {
    
    /**
     * 
     * @description  判断接口是否重复调用,是的话直接返回任务执行状态。
     * 
     * @param uniquekey
     * @return String
     */
    public static String idempotentInvoke(String uniquekey) {
        // Null, empty or whitespace-only keys are rejected with a KDBizException before any query
        // runs.
        if ( uniquekey == null || uniquekey.trim().isEmpty() ) {
            throw new KDBizException(ResManager.loadKDString("幂等因子不能为空，请确认参数信息。",
            "ApiIdempotentAction_0", "mpscmm-msbd-scmcapi", new Object[0]));
        }
        DynamicObject mainTaskRecord = QueryServiceHelper.queryOne("msbd_apimaintask",
                "uniquekey, status, responseparam",
                new QFilter("uniquekey", "=", uniquekey).toArray());
        // A repeated key such as k1 whose task is in EXEC comes back as a JSON object built from
        // that record's uniquekey, status and responseparam.
        if (mainTaskRecord != null) {
            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("uniquekey", mainTaskRecord.getString("uniquekey"));
            paramsMap.put("status", mainTaskRecord.getString("status"));
            paramsMap.put("responseparam", mainTaskRecord.getString("responseparam"));
            return JSON.toJSONString(paramsMap);
        }
        return "";
    }

    /**
     * 
     * @description 新增主任务任务记录
     * 
     * @param uniquekey
     * @param scenescode
     * @param apiProxyConfId
     * @return Long
     */
    public static Long addMainTaskRecord(String uniquekey,  String scenescode, Long apiProxyConfId) {
        // On any exception the transaction is marked for rollback and the same exception is
        // rethrown to the caller.
        try (TXHandle tx = TX.required()) {
            try {
                // The whole request body of the current Open API call is serialized to JSON text.
                String reqParam = JsonUtil.toJSONString(ServiceApiContext.getRequest().getData());
                RequestContext requestContext = RequestContext.getOrCreate();
                String traceId = requestContext.getTraceId();
                long userId = requestContext.getCurrUserId();
                MainEntityType entityType = EntityMetadataCache.getDataEntityType("msbd_apimaintask");
                DynamicObject mainTask = new DynamicObject(entityType);
                mainTask.set("apiproxy", apiProxyConfId);
                mainTask.set("uniquekey", uniquekey);
                mainTask.set("traceid", traceId);
                // reqparam keeps only the first 200 characters, so a 350-character body stores
                // characters 0 to 199, while reqparam_tag keeps the full text.
                mainTask.set("reqparam", (200 < reqParam.length()) ?reqParam.substring(0,200):reqParam);
                mainTask.set("reqparam_tag",reqParam);
                // Each new main task starts as EXEC, stamped with the current trace id, user and
                // the present time.
                mainTask.set("status", "EXEC");
                mainTask.set("user", userId);
                mainTask.set("startdate", new Date());
                SaveServiceHelper.save(new DynamicObject[] { mainTask });
                // The id is read back from the object after it has been saved.
                return mainTask.getLong("id");
            } catch (Exception e) {
                tx.markRollback();
                throw e;
            } 
        }
    }

}
