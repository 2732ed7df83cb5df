// Stand-in for the platform's BeforeDoOperationEventArgs: its source is the operation about to run.
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeDoOperationEventArgs extends EventObject {
	public BeforeDoOperationEventArgs(Object source) {
		super(source);
	}
}
