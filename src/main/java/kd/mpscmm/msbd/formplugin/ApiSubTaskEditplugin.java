/*
 * Edit-form plugin for one API subtask. On the retry operation it reloads the subtask with its
 * parent task, tag, status and proxy plugin fields, and refuses when the status is SUC. Otherwise
 * it hands the subtask to ApiServiceHelper.doInvoke, shows a notice and refreshes the form.
 */
package kd.mpscmm.msbd.formplugin;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mpscmm.msbd.helper.ApiServiceHelper;

/**
 * @description 接口子任务编辑界面
 */
public class ApiSubTaskEditplugin extends AbstractBasePlugIn {

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		AbstractOperate obj = (AbstractOperate) args.getSource();
		String key = obj.getOperateKey();
		if ("retry".equals(key)) {//接口重试
			Object pkValue = this.getModel().getValue("id");
			DynamicObject[] subTasks = BusinessDataServiceHelper.load("msbd_apisubtask",
					"id,ptask.id,param_tag,status,apiproxy.id,apiproxy.scenesplugin",
					new QFilter("id", "=", pkValue).toArray());
			// When no row matches the id, the status is empty and the retry still goes ahead with
			// an empty array.
			String status = subTasks.length <= 0 ? "" : subTasks[0].getString("status");
			if ("SUC".equals(status)) {
				this.getView().showErrorNotification(ResManager.loadKDString("执行状态为执行成功的子任务，不允许重试。",
						"ApiSubTaskEditplugin_0", "mpscmm-msbd-scmcapi", new Object[0]));
				return;
			}
			// The success notice and refresh follow once doInvoke returns, and the refresh reloads
			// the form so the latest status shows.
			ApiServiceHelper.doInvoke(subTasks);
			this.getView().showSuccessNotification(ResManager.loadKDString("重试完成。",
					"ApiSubTaskEditplugin_1", "mpscmm-msbd-scmcapi", new Object[0]));
			this.getView().invokeOperation("refresh");
		}
	}

	
}
