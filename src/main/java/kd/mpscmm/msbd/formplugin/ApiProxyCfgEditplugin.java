/*
 * Form plugin for the API proxy configuration edit screen. Once data is bound, it locks the
 * content panel, delete and save when the record is preset, and locks the number once the record
 * has a nonzero key. It also makes billstatus required when bizscenes is BOTP or CREBILL, and
 * applies that rule again whenever bizscenes changes. On save, a blank billstatus is filled with C
 * before the operation goes on.
 */
package kd.mpscmm.msbd.formplugin;

import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.operate.AbstractOperate;

import org.apache.commons.lang.StringUtils;

/**
 * 代理配置编辑界面
 */
public class ApiProxyCfgEditplugin extends AbstractBasePlugIn {

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// 设置字段可编辑状态
		setEnable();
		// 获取业务场景并根据此设置业务状态字段必录
		String bizscenes = String.valueOf(this.getModel().getValue("bizscenes")); 
		// String.valueOf turns a null scene into the text "null", which matches neither scene, so
		// billstatus is left optional.
		setBillStatusMustWithBizscenes(bizscenes);

	}
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		AbstractOperate obj = (AbstractOperate) args.getSource();
		String key = obj.getOperateKey();
		if ("save".equals(key)) {
			//判断当前业务状态是否为空或blank,如果是则赋值为C
			Object billstatus = this.getModel().getValue("billstatus");
			// A null or whitespace-only status becomes C here, so the record is saved with that
			// value.
			if (billstatus == null || StringUtils.isBlank(String.valueOf(billstatus))) {
				this.getModel().setValue("billstatus", "C");
			}
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		// 调整业务状态字段必录
		Object newValue = e.getChangeSet()[0].getNewValue();
		String name = e.getProperty().getName();
		if ("bizscenes".equals(name)) {
			setBillStatusMustWithBizscenes(String.valueOf(newValue));
		}
	}
	
	private void setEnable() {
		Boolean isPreset = this.getModel().getDataEntity().getBoolean("ispreset");
		if(isPreset) {
			this.getView().setEnable(Boolean.FALSE,new String[] {"conentpanel","bar_delete","bar_save"});
		}else {
			this.getView().setEnable(Boolean.TRUE,new String[] {"conentpanel","bar_delete","bar_save"});
		}
		// A zero key means the record has no id yet, so number keeps its current state; once the
		// record has an id, number is locked.
		Long configId = (Long)this.getModel().getDataEntity().getPkValue();
		if(configId != 0L) {
			this.getView().setEnable(Boolean.FALSE,new String[] {"number"});
		}
	}

	/**
	 * 
	 * @description 设置业务状态字段是否必录
	 * @param bizscenes   业务场景
	 */
	private void setBillStatusMustWithBizscenes(String bizscenes) {
		// Any other scene clears the required flag, so switching away from BOTP or CREBILL undoes
		// the earlier setting.
		if (bizscenes.equals("BOTP") || bizscenes.equals("CREBILL")) {
			((ComboEdit) this.getView().getControl("billstatus")).setMustInput(true);
		} else {
			((ComboEdit) this.getView().getControl("billstatus")).setMustInput(false);
		}
	}
}
