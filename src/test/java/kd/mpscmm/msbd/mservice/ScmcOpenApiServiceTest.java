/*
 * Exercises ScmcOpenApiService requests and the result query service against the H2 tables. It
 * covers an unconfigured scene answered asynchronously, sync configurations that succeed and fail,
 * a configuration whose plug-in class is missing, and results queried by comma-separated unique
 * keys.
 */
package kd.mpscmm.msbd.mservice;

import static kd.mpscmm.msbd.TestSceneService.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.service.context.ServiceApiContext;
import kd.mpscmm.msbd.TestSceneService;

class ScmcOpenApiServiceTest {
    /**
     * The field name is filled in by String.format, so "status" reads fstatus.
     */
    static final String TASK = "select f%s from t_msbd_apimaintask where funiquekey = ?";

    @BeforeAll
    static void seedSyncConfigurations() {
        // Configuration 802 names a class that does not exist, so doInvoke fails it through the
        // class lookup.
        DB.execute("insert into t_msbd_apiproxycfg (fid, fnumber, fscenesplugin, fjoblimit, fasync) values "
                + "(801, 'sync', ?, 9, false), (802, 'sync-missing', 'no.such.Plugin', 9, false)", TestSceneService.class.getName());
    }

    static CustomApiResult<String> submit(String uniquekey, String scenescode, String param) {
        Map<String, Object> params = Map.of("param", param);
        ServiceApiContext.setRequestData(Map.of("uniquekey", uniquekey, "scenescode", scenescode, "params", params));
        // The same unique key, scene code and params are set as request data and passed as
        // arguments.
        return new ScmcOpenApiService().invokeScmcOpenApi(uniquekey, scenescode, null, params, TestSceneService.class.getName());
    }

    @Test
    void asyncRequestIsQueuedRunAndAnsweredOnceByKey() {
        // "new-scene" has no configuration, and the test expects it to be accepted and run
        // asynchronously.
        assertTrue(submit("async-ok", "new-scene", "ok").getData().startsWith("请求已接收"));
        assertEquals("SUC", await(String.format(TASK, "status"), "async-ok"));
        // Resubmitting a known key answers with the stored result instead of queueing the request
        // again.
        assertTrue(submit("async-ok", "new-scene", "ok").getData().contains("\"status\":\"SUC\""));
        // A blank unique key, or a blank scene code, gets error code 999.
        assertEquals("999", submit(" ", "new-scene", "ok").getErrorCode());
        assertEquals("999", submit("blank-scene", "", "ok").getErrorCode());
    }

    @Test
    void syncRequestAnswersTheResultAtOnce() {
        assertTrue(submit("sync-ok", "sync", "ok").getData().contains("\"success\":true"));
        CustomApiResult<String> failed = submit("sync-fail", "sync", "fail");
        assertFalse(failed.isStatus());
        assertTrue(failed.getData().contains("\"success\":false"));
        // No await is needed because a sync request has stored its status before it answers.
        assertEquals("FAIL", DB.query(String.format(TASK, "status"), "sync-fail").get(0).get("fstatus"));
        assertFalse(submit("sync-missing", "sync-missing", "ok").isStatus());
        // The stored response holds the exception text, which names the missing class.
        assertTrue(await(String.format(TASK, "responseparam"), "sync-missing").toString().contains("no.such.Plugin"));
    }

    @Test
    void resultsAreQueriedByCommaSeparatedKeys() {
        submit("query-ok", "sync", "ok");
        submit("query-fail", "sync", "fail");
        String data = new ScmcOpenApiResultQueryService().queryApiInvokeResult("query-ok,query-fail").getData();
        assertTrue(data.contains("query-ok") && data.contains("\"status\":\"SUC\"") && data.contains("\"status\":\"FAIL\""));
        assertEquals("999", new ScmcOpenApiResultQueryService().queryApiInvokeResult("unknown").getErrorCode());
        // A key list holding only blanks and commas gets error code 999, as an unknown key does.
        assertEquals("999", new ScmcOpenApiResultQueryService().queryApiInvokeResult(" , ").getErrorCode());
    }
}
