/*
 * Drives the proxy configuration edit plug-in and the subtask edit and list plug-ins through stub
 * views. The tests check control locking, the bill status rule, and retry behaviour. The seed runs
 * once for all tests. It adds preset configuration 701, main task 702, subtasks 711 and 713 as
 * FAIL with params "ok", and subtask 712 as SUC with params "fail".
 */
package kd.mpscmm.msbd.formplugin;

import static kd.mpscmm.msbd.TestSceneService.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EventObject;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.mpscmm.msbd.TestSceneService;

class FormPluginTest {
    /**
     * This is the notification expected when a retry is asked for a subtask whose status is SUC.
     */
    static final String REFUSED = "error: 执行状态为执行成功的子任务，不允许重试。";
    /**
     * With await, this returns the first status that is not EXEC, so it waits out a retry still
     * running.
     */
    static final String SUBTASK = "select fstatus from t_msbd_apisubtask where fid = ?";

    @BeforeAll
    static void seed() {
        // fispreset true is what the first test expects to lock the form.
        DB.execute("insert into t_msbd_apiproxycfg (fid, fscenesplugin, fbillstatus, fispreset) values (701, ?, 'B', true)",
                TestSceneService.class.getName());
        DB.execute("insert into t_msbd_apimaintask (fid, fapiproxy) values (702, 701)");
        // TestSceneService would fail 712 because its params contain "fail". If it were retried it
        // would end FAIL, so its staying SUC shows it was not retried.
        DB.execute("insert into t_msbd_apisubtask (fid, fptask, fapiproxy, fstatus, fparam_tag) values "
                + "(711, 702, 701, 'FAIL', 'ok'), (712, 702, 701, 'SUC', 'fail'), (713, 702, 701, 'FAIL', 'ok')");
    }

    /**
     * A null id opens a view without a model, as the list plug-in is used.
     */
    static FormView open(AbstractBasePlugIn plugIn, String entity, Long id) {
        FormView view = new FormView(entity, id == null ? null : new DataModel(entity, id));
        plugIn.setView(view);
        return view;
    }

    static void operate(AbstractBasePlugIn plugIn, String operation) {
        // The anonymous operation only carries the operation key that the plug-in checks.
        plugIn.beforeDoOperation(new BeforeDoOperationEventArgs(new AbstractOperate(operation) {}));
    }

    @Test
    void presetConfigurationIsLockedAndSavesBillStatusC() {
        ApiProxyCfgEditplugin plugIn = new ApiProxyCfgEditplugin();
        FormView view = open(plugIn, "msbd_apiproxycfg", 701L);
        plugIn.afterBindData(new EventObject(view));
        for (String key : new String[] {"conentpanel", "bar_delete", "bar_save", "number"}) {
            assertFalse(view.isEnable(key));
        }
        // The test expects billstatus to be required for the BOTP scene and optional otherwise.
        plugIn.propertyChanged(new PropertyChangedArgs("bizscenes", "BOTP"));
        assertTrue(((ComboEdit) view.getControl("billstatus")).isMustInput());
        plugIn.propertyChanged(new PropertyChangedArgs("bizscenes", "OTHER"));
        assertFalse(((ComboEdit) view.getControl("billstatus")).isMustInput());

        // The test expects a blank bill status to be stored as C after the save operation.
        view.getModel().setValue("billstatus", " ");
        operate(plugIn, "save");
        OperationServiceHelper.executeOperate("save", "msbd_apiproxycfg", new DynamicObject[] {view.getModel().getDataEntity()},
                OperateOption.create());
        assertEquals("C", await("select fbillstatus from t_msbd_apiproxycfg where fid = ?", 701));
    }

    @Test
    void subtaskFormRetriesAnUnsucceededSubtaskOnly() {
        ApiSubTaskEditplugin plugIn = new ApiSubTaskEditplugin();
        FormView view = open(plugIn, "msbd_apisubtask", 711L);
        // 711 is FAIL with params "ok", so TestSceneService succeeds it on retry.
        operate(plugIn, "retry");
        assertEquals(List.of("success: 重试完成。"), view.getNotifications());
        assertEquals("SUC", view.getModel().getValue("status"));

        view = open(plugIn, "msbd_apisubtask", 712L);
        operate(plugIn, "retry");
        assertEquals(List.of(REFUSED), view.getNotifications());
        // 712 must still be SUC, which shows it was not retried.
        assertEquals("SUC", await(SUBTASK, 712));
    }

    @Test
    void subtaskListRetriesTheSelectedUnsucceededRows() {
        ApiSubTaskListplugin plugIn = new ApiSubTaskListplugin();
        FormView view = open(plugIn, "msbd_apisubtask", null);
        view.getSelectedRows().add(new ListSelectedRow(712L, null));
        operate(plugIn, "retry");
        // The second retry has both 712 and 713 selected and expects success with 712 still SUC. A
        // succeeded row in a mixed selection is skipped rather than refusing the whole retry.
        view.getSelectedRows().add(new ListSelectedRow(713L, null));
        operate(plugIn, "retry");
        assertEquals(List.of(REFUSED, "success: 重试完成。"), view.getNotifications());
        assertEquals("SUC", await(SUBTASK, 712));
        assertEquals("SUC", await(SUBTASK, 713));
    }
}
