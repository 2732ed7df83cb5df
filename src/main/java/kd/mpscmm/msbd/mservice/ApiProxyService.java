package kd.mpscmm.msbd.mservice;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;

/**
 * 场景插件：执行代理配置的子任务
 */
public interface ApiProxyService {

    /**
     * @param tasks 子任务
     * @return 执行结果，键为子任务id
     */
    Map<Long, ApiResult> invoke(List<DynamicObject> tasks);
}
