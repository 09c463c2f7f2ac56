/*
 * Static provider helpers: a user check comparing the process's user handle hash with a number,
 * and a typed cursor column reader.
 */
package com.norletor.settingsprovider;

import android.database.Cursor;

public abstract class ProviderUtils {
	public static int currentUserId;

	public static boolean isUserHandle(int userHandle) {
		return android.os.Process.myUserHandle().hashCode() == userHandle;
	}

	public static boolean isCurrentUser() {
		return isUserHandle(currentUserId);
	}

	/**
	 * Declared Number gives Long and Boolean is parsed from text with null kept; a null, Choice or
	 * Action type falls back to the column's storage type, giving Integer, Float or String.
	 */
	public static Object getCursorValue(Cursor c, SettingField.FieldType fieldType, int idx) {
		if (fieldType != null) {
			switch (fieldType) {
			case Number:
				return c.getLong(idx);
			case Boolean:
				String value = c.getString(idx);
				if (value == null) {
					return null;
				}
				return Boolean.valueOf(value);
			case String:
				return c.getString(idx);
			}
		}
		switch (c.getType(idx)) {
		case Cursor.FIELD_TYPE_INTEGER:
			return c.getInt(idx);
		case Cursor.FIELD_TYPE_FLOAT:
			return c.getFloat(idx);
		default:
			return c.getString(idx);
		}
	}
}
