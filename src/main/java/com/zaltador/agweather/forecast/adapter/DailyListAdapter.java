/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.zaltador.agweather.forecast.adapter;

public class DailyListAdapter
{
}
