// Stand-in for the platform's AbstractListPlugin: a list plug-in.
package kd.bos.list.plugin;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.entity.datamodel.ListSelectedRowCollection;

public abstract class AbstractListPlugin extends AbstractBasePlugIn {
	public ListSelectedRowCollection getSelectedRows() {
		return getView().getSelectedRows();
	}
}
