/*
 * Pushes purchase order 501 to a purchase receipt end to end through InvBillBotpApiService. It
 * checks that request rows split source entries into receipt entries and that the receipt ends
 * audited. An unknown source entry is expected to fail.
 */
package kd.mpscmm.msbd.mservice.exposeapi;

import static kd.mpscmm.msbd.TestSceneService.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.db.DB;
import kd.bos.openapi.service.context.ServiceApiContext;

class InvBillBotpApiServiceTest {

    static Object push(String uniquekey, String entries) {
        // fastjson accepts the single-quoted JSON. entryidmatchkey names the row key, srcentryid,
        // that groups rows by source entry.
        Map<String, Object> params = JSON.parseObject("{'ruleid':'r1','srcbilltype':'pm_purorderbill','tarbilltype':'im_purinbill',"
                + "'dirsrcbillid':501,'entryidmatchkey':'srcentryid','billinfo':{'remark':'api','billentry':[" + entries + "]}}");
        ServiceApiContext.setRequestData(Map.of("uniquekey", uniquekey, "params", params));
        new InvBillBotpApiService().doExpose(uniquekey, null, params);
        return await("select fstatus from t_msbd_apimaintask where funiquekey = ?", uniquekey);
    }

    @Test
    void purchaseOrderEntriesArePushedToAnAuditedReceipt() {
        DB.execute("insert into t_pm_purorderbill values (501, 'PO-501', 'C', 'SUP-1')");
        DB.execute("insert into t_pm_purorderbillentry values (511, 501, 'MAT-A', 10, 2.5), (512, 501, 'MAT-B', 4, 7)");

        // Two rows for entry 511 and one for 512 should give three receipt entries.
        assertEquals("SUC", push("botp", "{'srcentryid':511,'qty':6,'warehouse':'W1'},{'srcentryid':511,'qty':4,'warehouse':'W2'},"
                + "{'srcentryid':512,'qty':3,'warehouse':'W1'}"));
        // Rows are sorted by source entry then qty. Material comes from the source entry, qty and
        // warehouse from the request rows, remark from the head, and status C from the full save,
        // submit and audit chain.
        assertEquals("[{fbillstatus=C, fremark=api, fsrcbillid=501, fsrcbillentryid=511, fmaterial=MAT-A, fqty=4.0000, fwarehouse=W2}, "
                + "{fbillstatus=C, fremark=api, fsrcbillid=501, fsrcbillentryid=511, fmaterial=MAT-A, fqty=6.0000, fwarehouse=W1}, "
                + "{fbillstatus=C, fremark=api, fsrcbillid=501, fsrcbillentryid=512, fmaterial=MAT-B, fqty=3.0000, fwarehouse=W1}]",
                DB.query("select fbillstatus, fremark, fsrcbillid, fsrcbillentryid, fmaterial, fqty, fwarehouse from t_im_purinbill b "
                        + "join t_im_purinbillentry e on e.fid = b.fid order by fsrcbillentryid, fqty").toString());

        // 599 is not an entry of order 501, so the task is expected to fail, with 599 in its
        // response.
        assertEquals("FAIL", push("botp-missing", "{'srcentryid':599,'qty':1}"));
        assertTrue(DB.query("select fresponseparam from t_msbd_apimaintask where funiquekey = ?", "botp-missing").toString().contains("599"));
    }
}
