package com.belsaro.android.lib.util;

public class ObjUtils {

	/**
	 * Check if a generic object is an instance of a class specified
	 * @param obj
	 * @param c
	 * @return boolean value
	 */
	public static boolean instanceOf(Object obj, Class c) {
		// Needs an exact class match: a subclass instance gives false, and a null obj throws.
		return obj.getClass().equals(c);
	}

}
