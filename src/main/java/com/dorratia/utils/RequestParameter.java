/*
 * A name and value fixed at construction; AsyncHttpPost encodes both and sends a null value as an
 * empty field.
 */
package com.dorratia.utils;

/** One form field of a request. */
public class RequestParameter {

	private String name;
	private String value;

	public RequestParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
