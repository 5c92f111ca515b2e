/*
 * Holds grid span counts and thumbnail width and height as mutable static ints.
 */
package vn.com.mimenix.clipvn.util;

public class LayoutConstants {
	public static int spanCount = 2;
	public static int minSpan = 1;
	public static int thumbWidth = 100;
	public static int thumbHeight = 200;
}
