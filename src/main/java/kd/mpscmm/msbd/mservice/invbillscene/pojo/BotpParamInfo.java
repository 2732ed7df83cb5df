/*
 * Mutable holder for the inputs of one BOTP push-down: rule, source and target bill types, ids,
 * source bill data and rows grouped by entry. It only stores and returns references, with no
 * validation or copying. Every field stays null until its setter is called, and callers that
 * change a returned list or map change the bean's state.
 */
package kd.mpscmm.msbd.mservice.invbillscene.pojo;

import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.ListSelectedRow;

/**
 * botp下推生成单据的bean
 */
public class BotpParamInfo {

    /** botp规则标识 */
    private String ruleId;

    /** 待下推的数据行 */
    List<ListSelectedRow> pushDownRows;

    /** 直接源单id */
    private Long dirSrcBillId;

    /** 源单类型 */
    private String srcBillType;

    /** 目标单据类型 */
    private String tarBillType;

    /** 源系统单据id */
    private Long srcSysBillId;

    /** 源单单据数据 */
    private Map<String, Object> billInfo;

    /**
     * 源单单据头数据。
     * 取值之前需要看看有没值。
     */
    private Map<String, Object> billHeadInfo;
    /** 源系统分录id和待下推的数据（分录数据） */
    //分组Key:源单分录id,值为 待下推的数据(集合)
    private Map<Long, List<Map<String, Object>>> srcSysEntryIdGroupRowsMap;
    
    /** 分录id匹配键 */
    private String entryIdMatchKey;

    /**
     * Returns the same list object that was set, so edits made through it are visible to every
     * holder of this bean.
     */
    public List<ListSelectedRow> getPushDownRows() {
        return pushDownRows;
    }

    public void setPushDownRows(List<ListSelectedRow> pushDownRows) {
        this.pushDownRows = pushDownRows;
    }

    /**
     * Example layout: key 1001 maps to a list of two row maps, meaning two rows to push down for
     * source entry 1001. The result is null if never set.
     */
    public Map<Long, List<Map<String, Object>>> getSrcSysEntryIdGroupRowsMap() {
        return srcSysEntryIdGroupRowsMap;
    }

    public void setSrcSysEntryIdGroupRowsMap(Map<Long, List<Map<String, Object>>> srcSysEntryIdGroupRowsMap) {
        this.srcSysEntryIdGroupRowsMap = srcSysEntryIdGroupRowsMap;
    }

    /**
     * The returned value is exactly what setEntryIdMatchKey stored, with no default when unset.
     */
    public String getEntryIdMatchKey() {
        return entryIdMatchKey;
    }

    public void setEntryIdMatchKey(String entryIdMatchKey) {
        this.entryIdMatchKey = entryIdMatchKey;
    }

    public String getSrcBillType() {
        return srcBillType;
    }

    public void setSrcBillType(String srcBillType) {
        this.srcBillType = srcBillType;
    }

    public String getTarBillType() {
        return tarBillType;
    }

    public void setTarBillType(String tarBillType) {
        this.tarBillType = tarBillType;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    /**
     * The value is boxed, so it reads null when unset, and unboxing it into a long would throw
     * NullPointerException.
     */
    public Long getDirSrcBillId() {
        return dirSrcBillId;
    }

    public void setDirSrcBillId(Long dirSrcBillId) {
        this.dirSrcBillId = dirSrcBillId;
    }

    /**
     * This id is kept separately from dirSrcBillId, and each has its own setter.
     */
    public Long getSrcSysBillId() {
        return srcSysBillId;
    }

    public void setSrcSysBillId(Long srcSysBillId) {
        this.srcSysBillId = srcSysBillId;
    }

    /**
     * Holds the whole source bill as key-value pairs. The head data is kept in its own map.
     */
    public Map<String, Object> getBillInfo() {
        return billInfo;
    }

    public void setBillInfo(Map<String, Object> billInfo) {
        this.billInfo = billInfo;
    }

    public Map<String, Object> getBillHeadInfo() {
        return billHeadInfo;
    }

    /**
     * Null may be stored here, which is why reads of the head map must check for a value first.
     */
    public void setBillHeadInfo(Map<String, Object> billHeadInfo) {
        this.billHeadInfo = billHeadInfo;
    }
}
