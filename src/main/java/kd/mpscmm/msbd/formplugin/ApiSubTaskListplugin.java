/*
 * List plugin for batch retry of API subtasks. It collects the primary keys of the selected rows,
 * loads those subtasks, keeps each one whose status is not SUC and passes them to doInvoke in one
 * call. If none are left, it shows an error and stops.
 */
package kd.mpscmm.msbd.formplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mpscmm.msbd.helper.ApiServiceHelper;

/**
 * @description 接口子任务列表界面
 */
public class ApiSubTaskListplugin extends AbstractListPlugin {

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		AbstractOperate obj = (AbstractOperate) args.getSource();
		String key = obj.getOperateKey();
		// Selected rows are read for every operation but used only by retry.
		ListSelectedRowCollection rows = this.getSelectedRows();
		if ("retry".equals(key)) {//批量重试
			List<Object> ids = rows.stream().map(row -> row.getPrimaryKeyValue()).collect(Collectors.toList());
			DynamicObject[] subTasks = BusinessDataServiceHelper.load("msbd_apisubtask",
					"id,ptask,param_tag,status,apiproxy.id,apiproxy.scenesplugin",
					new QFilter("id", "in", ids).toArray());
			List<DynamicObject> taskList = new ArrayList<>();
			// retryNum always equals the size of taskList; for example, selecting three rows of
			// which one is SUC leaves two tasks to retry.
			int retryNum = 0;
			for (int i = 0; i < subTasks.length; i++) {
				DynamicObject task = subTasks[i];
				if (!"SUC".equals(task.getString("status"))) {
					taskList.add(task);
					retryNum++;
				}
			}
			// This is also reached when the load returns no rows, since the loop then adds
			// nothing.
			if (retryNum == 0) {
				this.getView().showErrorNotification(ResManager.loadKDString("执行状态为执行成功的子任务，不允许重试。",
						"ApiSubTaskListplugin_0", "mpscmm-msbd-scmcapi", new Object[0]));
				return;
			}
			// The array is sized to retryNum, which matches the list, so toArray fills it exactly.
			DynamicObject[] retryTasks = taskList.toArray(new DynamicObject[retryNum]);
			ApiServiceHelper.doInvoke(retryTasks);
			this.getView().showSuccessNotification(ResManager.loadKDString("重试完成。",
					"ApiSubTaskListplugin_1", "mpscmm-msbd-scmcapi", new Object[0]));
			this.getView().invokeOperation("refresh");
		}
	}

	
}
