/*
 * Declares a single callback that is handed an Android Menu to populate.
 */
package app.menu;

import android.view.Menu;

public interface MenuCustomizer {

  public void populateMenu(Menu menu);

}
