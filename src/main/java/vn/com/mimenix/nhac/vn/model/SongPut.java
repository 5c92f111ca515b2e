/*
 * Carries a song id and a favorite flag, with no other state or behaviour.
 */
package vn.com.mimenix.nhac.vn.model;

import java.io.Serializable;

public class SongPut implements Serializable{
    public boolean favorite;
    public  int id;
}
