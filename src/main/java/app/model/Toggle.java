/*
 * Immutable holder for a single enabled flag.
 */
package app.model;

public class Toggle {

	public final boolean enabled;

	public Toggle(boolean enabled) {
		this.enabled = enabled;
	}
}
