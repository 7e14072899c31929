/*
 * Abstract base whose package-local subclasses turn a string into an Object.
 */
package com.business.data;

import org.json.JSONException;

public abstract class Parser{
	abstract Object parserMethod(String str) throws JSONException, Exception;
}
