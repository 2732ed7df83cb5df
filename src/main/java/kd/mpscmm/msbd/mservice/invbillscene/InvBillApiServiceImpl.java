/*
 * Processes a batch of sub-task records as a fixed template. invoke rejects null or empty input,
 * copies the list, then runs beforeBuildBill, buildBill and doBizOperation in that order. All
 * three steps share one result map keyed by Long id. Subclasses must override buildBill and
 * doBizOperation, because the base versions throw UnsupportedOperationException.
 */
package kd.mpscmm.msbd.mservice.invbillscene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.exception.KDBizException;
import kd.mpscmm.msbd.mservice.ApiProxyService;

public abstract class InvBillApiServiceImpl implements ApiProxyService {

    @Override
    public Map<Long, ApiResult> invoke(List<DynamicObject> tasks) {
        if(tasks ==null || tasks.isEmpty()){
            throw new KDBizException(ResManager.loadKDString("传入的子任务不能为空。", "InvBillApiServiceImpl_0", "mpscmm-msbd-scmcapi", new Object[0]));
        }
        // Hooks work on this copy, so removing or reordering tasks in them leaves the caller's
        // list untouched.
        List<DynamicObject> execTasks = new ArrayList<>(tasks);
        Map<Long, ApiResult> resultMap = new HashMap<>(execTasks.size());

        //业务操作前处理任务
        this.beforeBuildBill(execTasks,resultMap);

        // 组装单据
        final Map<Long, List<DynamicObject>> taskIdToBillMap = this.buildBill(execTasks, resultMap);

        //完成业务操作
        Map<Long, ApiResult> bizOpResult = this.doBizOperation(taskIdToBillMap);
        // putAll lets a business result replace an earlier entry with the same id. A null return
        // keeps whatever the earlier hooks recorded.
        if(bizOpResult!=null){
            resultMap.putAll(bizOpResult);
        }

        return resultMap;
    }

    protected Map<Long,ApiResult> doBizOperation(Map<Long, List<DynamicObject>> taskIdToBillMap){
        throw new UnsupportedOperationException();
    }

    protected Map<Long, List<DynamicObject>> buildBill(List<DynamicObject> tasks, Map<Long, ApiResult> resultMap){
        throw new UnsupportedOperationException();
    }

    /**
     * Optional hook that does nothing by default.
     */
    protected void beforeBuildBill(List<DynamicObject> tasks, Map<Long, ApiResult> resultMap){}
}
