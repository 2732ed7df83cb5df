// Stand-in for the platform's PropertyChangedArgs: one field changed to one new value.
package kd.bos.entity.datamodel.events;

public class PropertyChangedArgs {
	private final String name;
	private final Object newValue;

	public PropertyChangedArgs(String name, Object newValue) {
		this.name = name;
		this.newValue = newValue;
	}

	public ChangeData[] getChangeSet() {
		return new ChangeData[] {new ChangeData()};
	}

	public Property getProperty() {
		return new Property();
	}

	public class ChangeData {
		public Object getNewValue() {
			return newValue;
		}
	}

	public class Property {
		public String getName() {
			return name;
		}
	}
}
