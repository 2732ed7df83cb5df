/*
 * Exposes an open API POST endpoint under the "msbd" controller. Its handler passes the
 * idempotency key, batch id and parameter map unchanged to the inherited
 * ApiExposeService.doExpose. The class adds two overridden hooks on top of the parent: one returns
 * the scene code and one returns the name of the class that does the work.
 */
package kd.mpscmm.msbd.mservice.exposeapi;

import java.util.Map;

import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.mpscmm.msbd.mservice.ApiExposeService;
import kd.mpscmm.msbd.mservice.invbillscene.invbillapi.InvBillBotpApiServiceImpl;

/**
 * <p> 场景化BOTP
 *
 */
@ApiController(value = "msbd", desc = "场景化API_BOTP下推库存单据")
public class InvBillBotpApiService extends ApiExposeService {
    /**
     * This one constant sets both the POST mapping path and the value that getScenesCode returns,
     * so editing it changes both together.
     */
    private static final String SCENESCODE = "doInvBillBotpApi";

    @Override
    @ApiPostMapping(SCENESCODE)
    public CustomApiResult<String> doExpose(@ApiParam("幂等因子") String uniquekey,
        @ApiParam("子任务批处理标识,标识相同类型数据可以同时处理, 如：im_purinbill") String batchid,
        @ApiParam("代理接口报文配置") Map<String, Object> params) {
        return super.doExpose(uniquekey,batchid,params);
    }


    @Override
    protected String getExcuteClassName() {
        // The name comes from the class literal, so renaming InvBillBotpApiServiceImpl updates
        // this string without a manual edit.
        return InvBillBotpApiServiceImpl.class.getCanonicalName();
    }

    @Override
    protected String getScenesCode() {
        return SCENESCODE;
    }



}
