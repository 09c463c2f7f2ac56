package app.settings2;

/**
 * Lets a screen widen the content frame over the headers while it is shown, and restore it after.
 */
public interface LayoutParamsChangeListener {
    void expandContentFrame();

    void restoreContentFrame();
}
