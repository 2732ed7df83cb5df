/*
 * Checks that the dispatch trigger sends a proxy's WAIT subtasks in groups of the configured batch
 * size and never beyond the free slots.
 */
package kd.mpscmm.msbd.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.mpscmm.msbd.TestSceneService;

class ApiDispatchedTriggerTest {

    @Test
    void waitingSubtasksAreSentWithinFreeSlotsInBatches() {
        DB.execute("insert into t_im_invdbparam values (1, 'scmcOpenApiBatchSize', '2')");
        // joblimit 3 with subtask 910 already EXEC leaves 2 free slots for the four WAIT subtasks.
        DB.execute("insert into t_msbd_apiproxycfg (fid, fscenesplugin, fjoblimit) values (901, ?, 3)", TestSceneService.class.getName());
        DB.execute("insert into t_msbd_apimaintask (fid, fapiproxy) values (902, 901)");
        DB.execute("insert into t_msbd_apisubtask values (910, 902, 901, null, 'ok', 'EXEC'), (911, 902, 901, 'b', 'ok', 'WAIT'), "
                + "(912, 902, 901, 'b', 'ok', 'WAIT'), (913, 902, 901, 'b', 'ok', 'WAIT'), (914, 902, 901, 'b', 'ok', 'WAIT')");
        TestSceneService.GROUP_SIZES.clear();
        TestSceneService.RUNNING.clear();

        ApiDispatchedTrigger.getInstance().start();

        // The HAVING clause yields no row until all four are SUC, so await keeps polling until
        // then. 910 stays EXEC and is not counted.
        assertEquals(4L, TestSceneService.await("select count(*) from t_msbd_apisubtask where fapiproxy = ? and fstatus = 'SUC' "
                + "having count(*) = 4", 901));
        // Four waiting subtasks with batch size 2 and two slots arrive as two groups of 2.
        assertEquals("[2, 2]", TestSceneService.GROUP_SIZES.toString());
        // Each group sees 3 EXEC subtasks while it runs: 910 plus its own two, so the limit of 3
        // is reached but not passed.
        assertEquals("[3, 3]", TestSceneService.RUNNING.toString());
    }
}
