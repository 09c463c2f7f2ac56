/*
 * Exposes a Size and a Toggle; Entry implements it.
 */
package app.model;

public interface Config {

	Size getSize();

	Toggle getToggle();

}
