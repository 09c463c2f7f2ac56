/*
 * An ExtendedOption whose display value sits under OPTION_VALUE and is taken from the name, a
 * string resource or an object's toString. The map constructor instead adopts an existing field
 * map, into which the superclass writes the id.
 */
package com.norletor.settingsprovider;

import android.content.Context;

import java.util.Map;

public class BasicSettingOption extends ExtendedOption {

	public BasicSettingOption(String name) {
		super(name);
		setString(OPTION_VALUE, name);
	}

	public String getValue() {
		return getString(OPTION_VALUE);
	}

	public String toString() {
		return "Option [" + getID() + "] --> [" + getValue() + "]";
	}

	public BasicSettingOption(Context context, String name, int resId) {
	    super(name);
	    setString(OPTION_VALUE, context.getResources().getString(resId));
	  }

	  public BasicSettingOption(String name, Object value) {
	    super(name);
	    setString(OPTION_VALUE, value.toString());
	  }
	  
	  public BasicSettingOption(String id, Map<String, Object> map) {
		   super(id, map);
	  }
}
