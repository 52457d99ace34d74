/*
 * Finds a resource id by field name through reflection, so an id can be picked from a string at
 * run time.
 */
package com.dorvelio.commonjar.utils;

/**
 * 按名字取 id
 */
public class RUtils {

	/**
	 * The value of the static int field named name in rClass (an R.id class); 0 when it has none.
	 */
	public static int getId(String name, Class<?> rClass) {
		try {
			return rClass.getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}
}
