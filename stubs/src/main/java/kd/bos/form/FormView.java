// Stand-in for the platform's form view: records enable flags and notifications, gives the controls that the
// form's layout (form/<form id>.properties: key = control class) names, holds a list's selected rows, and
// reloads the record on "refresh".
package kd.bos.form;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class FormView {
	private final DataModel model;
	private final Properties layout = new Properties();
	private final Map<String, Object> controls = new LinkedHashMap<>();
	private final Map<String, Boolean> enables = new LinkedHashMap<>();
	private final List<String> notifications = new ArrayList<>();
	private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

	public FormView(String formId, DataModel model) {
		this.model = model;
		try (InputStream in = FormView.class.getResourceAsStream("/form/" + formId + ".properties")) {
			if (in != null) {
				layout.load(in);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public DataModel getModel() {
		return model;
	}

	public void setEnable(Boolean enable, String... keys) {
		for (String key : keys) {
			enables.put(key, enable);
		}
	}

	public Boolean isEnable(String key) {
		return enables.get(key);
	}

	public Object getControl(String key) {
		return controls.computeIfAbsent(key, name -> {
			try {
				String type = layout.getProperty(name);
				return type == null ? null : Class.forName(type).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/**
	 * Only adds "error: " plus the message to a list; the platform shows the user a notification.
	 */
	public void showErrorNotification(String message) {
		notifications.add("error: " + message);
	}

	public void showSuccessNotification(String message) {
		notifications.add("success: " + message);
	}

	public List<String> getNotifications() {
		return notifications;
	}

	/**
	 * Any operation but "refresh" is ignored in this stub; the platform's view runs the operation
	 * named by the key.
	 */
	public void invokeOperation(String operation) {
		if ("refresh".equals(operation) && model != null) {
			model.refresh();
		}
	}

	public ListSelectedRowCollection getSelectedRows() {
		return selectedRows;
	}

	@Override
	public String toString() {
		return "notifications: " + notifications + "\nenable: " + enables + "\ncontrols: " + controls;
	}
}
