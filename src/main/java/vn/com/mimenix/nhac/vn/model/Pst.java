/*
 * Plain holder of five public int fields, with no behavior.
 */
package vn.com.mimenix.nhac.vn.model;

public class Pst {
    public int idle;
    public int buffer;
    public int pause;
    public int playing;
    public int error;
}
