// Stand-in for the platform that loads this app, played from the command line:
//   api <controller class> <mapping> '<json body>'
//   form <plug-in class> <entity> <id> [field=value]... [operation]...
//   list <plug-in class> <entity> <operation> <id>...
package kd.bos.host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.service.context.ServiceApiContext;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class Launcher {

	public static void main(String[] args) throws Exception {
		Object target = Class.forName(args[1]).getDeclaredConstructor().newInstance();
		if ("api".equals(args[0])) {
			JSONObject body = JSON.parseObject(args[3]);
			ServiceApiContext.setRequestData(body);
			for (Method method : target.getClass().getMethods()) {
				ApiPostMapping post = method.getAnnotation(ApiPostMapping.class);
				ApiGetMapping get = method.getAnnotation(ApiGetMapping.class);
				if (args[2].equals(post != null ? post.value() : get != null ? get.value() : null)) {
					Object[] values = Arrays.stream(method.getParameters())
							.map(parameter -> body.getObject(parameter.getName(), parameter.getParameterizedType())).toArray();
					System.out.println(JSON.toJSONString(method.invoke(target, values)));
				}
			}
			return;
		}
		AbstractBasePlugIn plugIn = (AbstractBasePlugIn) target;
		FormView view = new FormView(args[2], "form".equals(args[0]) ? new DataModel(args[2], Long.valueOf(args[3])) : null);
		plugIn.setView(view);
		if ("list".equals(args[0])) {
			for (int i = 4; i < args.length; i++) {
				view.getSelectedRows().add(new ListSelectedRow(Long.valueOf(args[i]), null));
			}
			plugIn.beforeDoOperation(new BeforeDoOperationEventArgs(new AbstractOperate(args[3]) {}));
		} else {
			plugIn.afterBindData(new EventObject(view));
			for (int i = 4; i < args.length; i++) {
				String[] change = args[i].split("=", 2);
				if (change.length == 2) {
					view.getModel().setValue(change[0], change[1]);
					plugIn.propertyChanged(new PropertyChangedArgs(change[0], change[1]));
					continue;
				}
				plugIn.beforeDoOperation(new BeforeDoOperationEventArgs(new AbstractOperate(change[0]) {}));
				if ("save".equals(change[0])) {
					OperationResult result = OperationServiceHelper.executeOperate("save", args[2],
							new DynamicObject[] {view.getModel().getDataEntity()}, OperateOption.create());
					System.out.println("save: " + (result.isSuccess() ? "done" : result.getMessage()));
				}
			}
			System.out.println("record: " + view.getModel().getDataEntity());
		}
		System.out.println(view);
	}
}
