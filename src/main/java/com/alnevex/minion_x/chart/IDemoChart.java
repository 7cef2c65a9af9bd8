package com.alnevex.minion_x.chart;

import android.content.Context;
import android.content.Intent;

/**
 * Defines an interface to be implemented for every chart demo.
 */
public interface IDemoChart {

	/**
	 * Keys under which a demo's name and description can be stored; IDemoChart declares no use of
	 * them itself.
	 */
	public static final String NAME = "name";
	public static final String DESC = "desc";

	/**
	 * Returns the name.
	 * 
	 * @return the chart name
	 */
	public String getName();

	/**
	 * Returns the description/purpose.
	 * 
	 * @return the chart description
	 */
	public String getDesc();

	/**
	 * Executes the chart demo.
	 * 
	 * @param context
	 *            the context
	 * @return the built intent
	 */
	public Intent execute(Context context);
}
