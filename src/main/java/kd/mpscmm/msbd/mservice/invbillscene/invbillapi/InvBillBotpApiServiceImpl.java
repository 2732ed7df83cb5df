/*
 * Runs the BOTP scene: each subtask's param_tag becomes a BotpParamInfo, and its source entries
 * are pushed to target bills through ConvertServiceHelper. The pushed bills are then filled from
 * the request's head and entry rows. buildBill records parse and push failures in the given result
 * map and returns bills only for tasks that pushed, keyed by subtask id. doBizOperation takes that
 * map and runs save, submit and audit in order up to the bill status configured on the subtask's
 * proxy.
 */
package kd.mpscmm.msbd.mservice.invbillscene.invbillapi;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.mpscmm.msbd.mservice.invbillscene.InvBillApiServiceImpl;
import kd.mpscmm.msbd.mservice.invbillscene.pojo.BotpParamInfo;

/**
 * 场景化BOTP：按请求报文下推库存单据，填充、保存并按配置的单据状态提交、审核
 */
public class InvBillBotpApiServiceImpl extends InvBillApiServiceImpl {

    /**
     * This key names the entry list both in the request's billinfo and on the target bill.
     */
    private static final String ENTRY_KEY = "billentry";

    /**
     * The order matters: each operation works on the result of the one before, and the loop below
     * stops at the configured last operation.
     */
    private static final String[] OPERATIONS = { "save", "submit", "audit" };

    @Override
    protected Map<Long, List<DynamicObject>> buildBill(List<DynamicObject> tasks, Map<Long, ApiResult> resultMap) {
        Map<Long, List<DynamicObject>> taskIdToBillMap = new HashMap<>(tasks.size());
        for (DynamicObject task : tasks) {
            Long taskId = task.getLong("id");
            try {
                // A RuntimeException while parsing, pushing or filling fails only this task, and
                // the loop goes on with the next.
                BotpParamInfo paramInfo = toBotpParamInfo(task.getString("param_tag"));
                PushArgs pushArgs = new PushArgs();
                pushArgs.setSourceEntityNumber(paramInfo.getSrcBillType());
                pushArgs.setTargetEntityNumber(paramInfo.getTarBillType());
                pushArgs.setRuleId(paramInfo.getRuleId());
                pushArgs.setSelectedRows(paramInfo.getPushDownRows());
                ConvertOperationResult pushResult = ConvertServiceHelper.push(pushArgs);
                // A task whose push fails is left out of the returned map, so no operations run
                // for it.
                if (!pushResult.isSuccess()) {
                    resultMap.put(taskId, ApiResult.fail(pushResult.getMessage()));
                    continue;
                }
                for (DynamicObject bill : pushResult.getTargetBills()) {
                    fillBill(bill, paramInfo);
                }
                taskIdToBillMap.put(taskId, pushResult.getTargetBills());
            } catch (RuntimeException e) {
                resultMap.put(taskId, ApiResult.fail(e.getMessage()));
            }
        }
        return taskIdToBillMap;
    }

    @Override
    protected Map<Long, ApiResult> doBizOperation(Map<Long, List<DynamicObject>> taskIdToBillMap) {
        Map<Long, ApiResult> resultMap = new HashMap<>(taskIdToBillMap.size());
        for (Map.Entry<Long, List<DynamicObject>> entry : taskIdToBillMap.entrySet()) {
            DynamicObject conf = QueryServiceHelper.queryOne("msbd_apisubtask", "apiproxy.billstatus",
                    new QFilter("id", "=", entry.getKey()).toArray());
            String billStatus = conf.getString("apiproxy.billstatus");
            // 单据状态：A 暂存（保存），B 已提交，其余为 C 已审核
            String lastOperation = "A".equals(billStatus) ? "save" : "B".equals(billStatus) ? "submit" : "audit";
            DynamicObject[] bills = entry.getValue().toArray(new DynamicObject[0]);
            ApiResult result = null;
            // result stays null when every operation up to lastOperation succeeds. The first
            // failure stops the chain and keeps its message.
            for (String operation : OPERATIONS) {
                OperationResult opResult = OperationServiceHelper.executeOperate(operation,
                        bills[0].getDataEntityType().getName(), bills, OperateOption.create());
                if (!opResult.isSuccess()) {
                    result = ApiResult.fail(opResult.getMessage());
                    break;
                }
                if (operation.equals(lastOperation)) {
                    break;
                }
            }
            // On success, the data is the list of primary key values of the task's bills.
            resultMap.put(entry.getKey(), result != null ? result
                    : ApiResult.success(entry.getValue().stream().map(DynamicObject::getPkValue).collect(Collectors.toList())));
        }
        return resultMap;
    }

    /**
     * 解析子任务报文：单据头为billinfo去掉分录，分录行按分录id匹配键分组，每组下推一行
     */
    private BotpParamInfo toBotpParamInfo(String paramTag) {
        BotpParamInfo paramInfo = JSON.parseObject(paramTag, BotpParamInfo.class);
        Map<String, Object> billHeadInfo = new LinkedHashMap<>(paramInfo.getBillInfo());
        // After this removal the copy holds only head fields. billinfo must contain a billentry
        // list, because the loop below reads it.
        List<Map<String, Object>> rows = (List<Map<String, Object>>) billHeadInfo.remove(ENTRY_KEY);
        Map<Long, List<Map<String, Object>>> groupRows = new LinkedHashMap<>();
        for (Map<String, Object> row : rows) {
            // The match value goes through String to Long, so 511 and "511" both give 511L, and a
            // non-numeric value throws NumberFormatException.
            Long srcEntryId = Long.valueOf(String.valueOf(row.get(paramInfo.getEntryIdMatchKey())));
            // Rows are grouped in first-seen order. For example, rows for 511, 511 and 512 give
            // {511: [row1, row2], 512: [row3]}.
            groupRows.computeIfAbsent(srcEntryId, id -> new ArrayList<>()).add(row);
        }
        paramInfo.setBillHeadInfo(billHeadInfo);
        paramInfo.setSrcSysEntryIdGroupRowsMap(groupRows);
        // One selected row is made per distinct source entry id, all under dirSrcBillId. The three
        // rows above therefore push only two source entries.
        paramInfo.setPushDownRows(groupRows.keySet().stream()
                .map(srcEntryId -> new ListSelectedRow(paramInfo.getDirSrcBillId(), srcEntryId)).collect(Collectors.toList()));
        return paramInfo;
    }

    /**
     * 单据头取报文的单据头；每个分录取其分组的首行，分组的其余行各复制一个分录
     */
    private void fillBill(DynamicObject bill, BotpParamInfo paramInfo) {
        // Each head key is set on the bill as a field of the same name.
        paramInfo.getBillHeadInfo().forEach(bill::set);
        List<DynamicObject> entries = bill.getDynamicObjectCollection(ENTRY_KEY);
        // The loop runs over a snapshot because copies are appended to entries inside it; walking
        // the live list would also visit the copies.
        for (DynamicObject entry : new ArrayList<>(entries)) {
            // For example, entry 511 with group [row1 (qty 6, W1), row2 (qty 4, W2)] gets one
            // appended copy filled from row2, and is itself filled from row1.
            List<Map<String, Object>> rows = paramInfo.getSrcSysEntryIdGroupRowsMap().get(entry.getLong("srcbillentryid"));
            for (int i = 1; i < rows.size(); i++) {
                DynamicObject copy = new DynamicObject(entry.getDataEntityType());
                entry.getDataEntityType().getProperties().forEach(property -> copy.set(property, entry.get(property)));
                fillEntry(copy, rows.get(i), paramInfo.getEntryIdMatchKey());
                entries.add(copy);
            }
            fillEntry(entry, rows.get(0), paramInfo.getEntryIdMatchKey());
        }
    }

    private void fillEntry(DynamicObject entry, Map<String, Object> row, String entryIdMatchKey) {
        row.forEach((key, value) -> {
            // The match key is only for grouping and is not written as a field of the entry.
            if (!key.equals(entryIdMatchKey)) {
                entry.set(key, value);
            }
        });
    }
}
