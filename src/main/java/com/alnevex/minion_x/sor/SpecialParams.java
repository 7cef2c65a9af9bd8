/*
 * Holds only a package-private block identifier that starts empty.
 */
package com.alnevex.minion_x.sor;

public class SpecialParams {
	String BlockID = "";

}
