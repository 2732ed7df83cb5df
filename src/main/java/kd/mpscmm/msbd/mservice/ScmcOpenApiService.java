/*
 * Receives supply chain API calls and routes each one through a per-scene proxy configuration. A
 * call first goes through an idempotency check on its key. It then loads the configuration whose
 * number is the scene code, creating and saving a default one if none exists, and records a main
 * task for the key. The task is then run either asynchronously, returning a message that points to
 * the result query endpoint, or synchronously, returning the serialized ApiResult. Every failure
 * on this path, including thrown errors, becomes a result with code "999" and the message as data.
 */
package kd.mpscmm.msbd.mservice;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.mpscmm.msbd.helper.ApiIdempotentAction;
import kd.mpscmm.msbd.helper.ApiServiceHelper;

/**
 * 供应链API接口类
 */
@ApiController(value = "msbd", desc = "供应链OpenApi接口")
public class ScmcOpenApiService implements Serializable {

    private static final Log logger = LogFactory.getLog(ScmcOpenApiService.class);

    private static final String ERR_CODE_SYS_EX = "999";

    /**
     * 供应链api接口入口
     */
    @ApiPostMapping("invokeScmcOpenApi")
    public CustomApiResult<String> invokeScmcOpenApi(@ApiParam("幂等因子") String uniquekey,
                                                     @ApiParam("场景编码") String scenescode,
                                                     @ApiParam("子任务批处理标识,标识相同类型数据可以同时处理, 如：im_purinbill") String batchid,
                                                     @ApiParam("代理接口报文配置") Map<String, Object> params,
                                                     String scenesPlugin){


        CustomApiResult<String> result = null;
        String invokeResult = "";
        try {
            //ApiIdempotentAction-幂等校验
            String queryResult = ApiIdempotentAction.idempotentInvoke(uniquekey);
            // A non-empty string from the idempotency check ends the call at once and is returned
            // as success. No configuration is read and no task is created.
            if(!queryResult.isEmpty()){
                return CustomApiResult.success(queryResult);
            }

            //读取配置
            DynamicObject conf = QueryServiceHelper.queryOne("msbd_apiproxycfg",
                    "id, async, scenesplugin", new QFilter("number", "=", scenescode).toArray());

            // A missing configuration is either a bad request, when the scene code is blank, or a
            // new scene that gets a default configuration.
            if(conf == null){
                if(scenescode == null || scenescode.isEmpty()){
                    // The KDBizException is not propagated. The Throwable catch below turns it
                    // into a failed result.
                    throw new KDBizException(ResManager.loadKDString("场景编码不能为空，请确认参数信息。",
                            "ApiIdempotentAction_1", "mpscmm-msbd-scmcapi", new Object[]{scenescode}));
                }
                //不存在该场景编码的配置时自动创建

                conf = generateConfScenesPlugin(scenescode, scenesPlugin);

            }
            Long confId = conf.getLong("id");
            // The main task must be recorded before dispatch, because both invoke helpers take
            // only its id and no other parameters.
            Long mainTaskId = ApiIdempotentAction.addMainTaskRecord(uniquekey, scenescode, confId);

            //ApiServiceHelper-异步调用
            if(conf.getBoolean("async")){
                // Automatically created configurations set async to true, so the first call for a
                // new scene always takes this branch.
                ApiServiceHelper.asyncInvoke(mainTaskId);
                invokeResult = ResManager.loadKDString("请求已接收，正在异步处理中，稍后可通过幂等因子：{0} 查询接口获取结果。",
                        "ScmcOpenApiService_2", "mpscmm-msbd-scmcapi", new Object[]{uniquekey});
            }
            //ApiServiceHelper-同步调用
            else {
                ApiResult apiResult = ApiServiceHelper.syncInvoke(mainTaskId);
                invokeResult = JSON.toJSONString(apiResult);
                // On failure, the whole serialized ApiResult is kept as data, and its own error
                // code replaces "999".
                if (!apiResult.isSuccess()) {
                    result = CustomApiResult.fail(apiResult.getErrorCode(), apiResult.getMessage());
                    result.setData(invokeResult);
                    return result;
                }
            }

            // 最终仅返回 invokeResult
            result = CustomApiResult.success(invokeResult);

        } catch (Throwable e) {
            // Catching Throwable rather than Exception means errors from the helpers also come
            // back as a result instead of escaping the endpoint.
            logger.error("invokeScmcOpenApi exception", e);
            result = CustomApiResult.fail(ERR_CODE_SYS_EX, e.getMessage());
            result.setData(e.getMessage());
        }

        return result;
    }

    /**
     * Builds and saves a proxy configuration for an unknown scene code. It uses the scene code as
     * both number and name, a job limit of 10000, async mode, and the given plugin class name. If
     * the save fails, it throws KDBizException with the save message, which the caller's catch
     * turns into a failed result.
     */
    private DynamicObject generateConfScenesPlugin(String scenescode, String scenesPlugin) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType("msbd_apiproxycfg");
        DynamicObject config = new DynamicObject(entityType);


        // The creator and modifier are both the current request user, so the record shows whoever
        // made the first call for the scene.
        RequestContext requestContext = RequestContext.getOrCreate();
        long userId = requestContext.getCurrUserId();

        //自动创建默认参数
        //编码、名称
        config.set("number", scenescode);
        config.set("name", scenescode);
        //插件
        config.set("scenesplugin", scenesPlugin);

        //默认数量 1W
        config.set("joblimit", 10000L);
        //默认异步
        config.set("async", true);

        //发出时机
        config.set("bizscenes","CREBILL");
        //单据状态
        config.set("billstatus","C");
        //默认可用
        config.set("enable", 1);
        //单据状态
        config.set("status", "C");

        //非预置
        config.set("ispreset", 0);

        //创建人+修改人、创建时间+修改时间
        config.set("creator", userId);
        config.set("createtime", new Date());
        config.set("modifier", userId);
        config.set("modifytime", new Date());

        // The save goes through the standard "save" operation on msbd_apiproxycfg rather than a
        // direct write.
        OperationResult saveResult = OperationServiceHelper.executeOperate("save", "msbd_apiproxycfg",
                new DynamicObject[]{config}, OperateOption.create());
        //保存失败
        if (!saveResult.isSuccess()) {
            throw new KDBizException(saveResult.getMessage());
        }
        // The caller reads "id" and "async" from this saved in-memory object, not from a fresh
        // query.
        return config;
    }

}
