package com.belsaro.mdc.android.script.model;

import java.io.Serializable;

/**
 * Base for objects that emit JavaScript source; every subclass must return either a definition or
 * an empty string, which means nothing is generated.
 */
public abstract class AJSModel implements Serializable {

	/**
	 * Return a string that identify the Javascript object or array of Javascript objects.<br>
	 * <br>An empty string means that the data should not be generated
	 * @return The Javascript definition
	 */
	public abstract String getScript();

}
