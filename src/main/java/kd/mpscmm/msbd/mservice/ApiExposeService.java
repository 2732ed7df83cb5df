/*
 * Wraps the call to the supply chain API framework for subclasses that each stand for one scene. A
 * subclass supplies the scene code and plugin class name by overriding the two hook methods, and
 * doExpose forwards the caller's idempotency key, batch id and params to ScmcOpenApiService. Any
 * exception on that path is logged and turned into a failed result, so callers always get a result
 * object back.
 */
package kd.mpscmm.msbd.mservice;

import java.io.Serializable;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.result.CustomApiResult;

public abstract class ApiExposeService implements Serializable {
    /**
     * Each exposing instance holds its own forwarding service, and every call goes through it.
     */
    private ScmcOpenApiService scmcOpenApiService = new ScmcOpenApiService();

    private static final Log logger = LogFactory.getLog(ApiExposeService.class);
    
    private static final String ERR_CODE_SYS_EX = "999";

    public CustomApiResult<String> doExpose(@ApiParam("幂等因子") String uniquekey, @ApiParam("子任务批处理标识,标识相同类型数据可以同时处理, 如：im_purinbill")String batchid,
                                            @ApiParam("代理接口报文配置") Map<String, Object> params) {
        try{
            // If a subclass does not override both hooks, the UnsupportedOperationException lands
            // in the catch below and comes back as code "999".
            return doForwardApiFramework(uniquekey, batchid, params);
        }catch (Exception exception){
            logger.error("场景化Api暴露处理异常：{0}", exception);
            // The exception message is both the failure message and the data, so callers reading
            // only data still see the cause.
            CustomApiResult<String> result = CustomApiResult.fail(ERR_CODE_SYS_EX, exception.getMessage());
            result.setData(exception.getMessage());
            return result;
        }
    }

    /**
     * 场景插件类名，由子类提供
     */
    protected String getExcuteClassName(){
        // Subclasses must override this, because the default throws on the first call in
        // doForwardApiFramework.
        throw new UnsupportedOperationException();
    }

    protected String getScenesCode(){
        throw new UnsupportedOperationException();
    }

    private CustomApiResult<String> doForwardApiFramework(String uniquekey, String batchid,  Map<String, Object> params){
        // The hook is called twice here. A null plugin name becomes an empty string, so the
        // forwarded scenesPlugin is never null.
        String scenesPlugin = getExcuteClassName() == null ? "" : getExcuteClassName();
        String scenescode = getScenesCode();
        logger.info("转发调用API框架处理参数，uniquekey：{}，scenescode：{}，scenesPlugin：{}， batchid：{}",
                uniquekey, scenescode, scenesPlugin, batchid );

        return scmcOpenApiService.invokeScmcOpenApi(uniquekey, scenescode, batchid, params, scenesPlugin);
    }



}
