/*
 * Mutable boolean flag that starts disabled.
 */
package app.model2;

public class ToggleFlag {

	private boolean enabled;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
