/*
 * Looks up the stored results of earlier supply chain API calls by their idempotency keys. The
 * comma-separated key string is split, trimmed and cleared of blanks, and then a single query
 * against the main task records fetches every matching row at once. Each row's key, status and
 * response become one JSON object in an array string. Empty input, input with only blanks, or keys
 * that match nothing each return a failed result with code "999". In each case the localized
 * message is also set as the data.
 */
package kd.mpscmm.msbd.mservice;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 供应链API执行结果查询接口类
 */
@ApiController(value = "msbd",desc = "查询供应链Api执行结果")
public class ScmcOpenApiResultQueryService {

    private static final String ERR_CODE_SYS_EX = "999";


    /**
     * This is exposed as a GET endpoint named queryApiInvokeResult. It is the polling side of the
     * async path in ScmcOpenApiService.
     */
    @ApiGetMapping("queryApiInvokeResult")
    public CustomApiResult<String> queryApiInvokeResult(@ApiParam(value = "幂等因子;可输入多个,通过英文逗号,分隔)") String uniquekey){

        CustomApiResult<String> apiResult = null;

        // 查询幂等因子不能为空
        if(uniquekey == null || uniquekey.trim().isEmpty()){
            String errorMessage = ResManager.loadKDString("查询幂等因子不能为空，请确认参数信息。",
                    "ScmcOpenApiResultQueryService_0", "mpscmm-msbd-scmcapi");
            apiResult = CustomApiResult.fail(ERR_CODE_SYS_EX, errorMessage);
            apiResult.setData(errorMessage);
            return apiResult;
        }

        // For example, " A, ,B," splits into " A", " ", "B" (split drops the trailing empty
        // piece), and the list ends up as [A, B]. Repeated keys stay in the list, but the in
        // filter still matches each stored row only once.
        List<String> uniquekeyList = new ArrayList<>();
        // The first check only rejects a null or all-blank string. Input like ",," gets past it
        // and is caught by the second empty check after filtering.
        String[] keys = uniquekey.split(",");
        for(String key : keys){
            if(key!=null&&!key.trim().isEmpty()){
                uniquekeyList.add(key.trim());
            }
        }

        // 如果过滤掉空字符串后依然为空，则返回失败
        if(uniquekeyList.isEmpty()){
            String errorMessage = ResManager.loadKDString("查询幂等因子不能为空，请确认参数信息。",
                    "ScmcOpenApiResultQueryService_0", "mpscmm-msbd-scmcapi");
            apiResult = CustomApiResult.fail(ERR_CODE_SYS_EX, errorMessage);
            apiResult.setData(errorMessage);
            return apiResult;
        }

        //根据所传唯一标识查询，查询条件 in
        DynamicObjectCollection mainTaskRecordCollection = QueryServiceHelper.query("msbd_apimaintask",
                "uniquekey,status,responseparam", new QFilter("uniquekey", "in", uniquekeyList).toArray());

        // 未查询到数据时，提示信息为：根据幂等因子未查询到对应主任务，请确认参数信息。
        if(mainTaskRecordCollection.isEmpty()){
            // Keys that match no record are simply left out of the result. This failure is
            // returned only when none of the keys match.
            String errorMessage = ResManager.loadKDString("根据幂等因子未查询到对应主任务，请确认参数信息。",
                    "ScmcOpenApiResultQueryService_1", "mpscmm-msbd-scmcapi");
            apiResult = CustomApiResult.fail(ERR_CODE_SYS_EX, errorMessage);
            apiResult.setData(errorMessage);
            return apiResult;
        }

        // 多条返回数组list, 一行一条
        List<Map<String, Object>> result = new ArrayList<>(mainTaskRecordCollection.size());
        // Values are read with getString, so each field reaches the caller as a string, even
        // status.
        for(int i = 0; i < mainTaskRecordCollection.size(); i++){
            DynamicObject mainTaskRecord = mainTaskRecordCollection.get(i);
            Map<String, Object> paramsMap = new HashMap<>(3);
            paramsMap.put("uniquekey",mainTaskRecord.getString("uniquekey"));
            paramsMap.put("status",mainTaskRecord.getString("status"));
            paramsMap.put("responseparam",mainTaskRecord.getString("responseparam"));
            result.add(paramsMap);
        }

        // The caller gets a JSON array with one object per stored main task row, not one per
        // requested key.
        return CustomApiResult.success(JSON.toJSONString(result));
    }
}
