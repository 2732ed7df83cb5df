// Stand-in for the platform's AbstractBasePlugIn: a form plug-in bound to its view.
package kd.bos.base;

import java.util.EventObject;

import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;

public abstract class AbstractBasePlugIn {
	private FormView view;

	public void setView(FormView view) {
		this.view = view;
	}

	public FormView getView() {
		return view;
	}

	public DataModel getModel() {
		return view.getModel();
	}

	public void afterBindData(EventObject e) {
	}

	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
	}

	public void propertyChanged(PropertyChangedArgs e) {
	}
}
