/*
 * Four constants naming bulletin severity: none, warning, watch, advisory.
 */
package com.zaltador.agweather.nwsbulletin;

public enum BulletinType {

	KSEVERITY_NONE,
	KSEVERITY_WARNING,
	KSEVERITY_WATCH,
	KSEVERITY_ADVISORY
}
