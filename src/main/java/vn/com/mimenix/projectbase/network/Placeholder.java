/*
 * Declares an empty class with no members or behavior.
 */
package vn.com.mimenix.projectbase.network;

public class Placeholder {
}
