// Stand-in for the platform's ComboEdit: a drop-down field that records whether it must be filled.
package kd.bos.form.field;

public class ComboEdit {
	private boolean mustInput;

	public void setMustInput(boolean mustInput) {
		this.mustInput = mustInput;
	}

	public boolean isMustInput() {
		return mustInput;
	}

	@Override
	public String toString() {
		return "mustInput=" + mustInput;
	}
}
