/*
 * Defines an empty class whose only member is a no-argument constructor that does nothing.
 */
package com.zaltador.agweather.map.parser;

public class Parser {

	public Parser() {
	}

};
