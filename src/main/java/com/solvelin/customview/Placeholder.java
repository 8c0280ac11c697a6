/*
 * Declares an empty public class with no fields or methods.
 */
package com.solvelin.customview;

public class Placeholder {
	
}
