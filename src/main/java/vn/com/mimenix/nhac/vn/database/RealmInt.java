/*
 * Stores a lyric string together with an album id and a song id as a Realm model. Each getter and
 * setter goes through the matching realmGet$ or realmSet$ method, which here reads or writes the
 * public field.
 */
package vn.com.mimenix.nhac.vn.database;

import io.realm.RealmObject;
import io.realm.RealmIntRealmProxyInterface;

public class RealmInt extends RealmObject implements RealmIntRealmProxyInterface{
    public int idAlbum;
    public int idSong;
    /**
     * The lyric stays null until setLyric is called, because no initializer or constructor sets
     * it.
     */
    public String lyric;

    public String getLyric() {
        return realmGet$lyric();
    }

    public void setLyric(String lyric) {
        realmSet$lyric(lyric);
    }

    public int getIdSong() {
        return realmGet$idSong();
    }

    public void setIdSong(int idSong) {
        realmSet$idSong(idSong);
    }

    public int getIdAlbum() {
        return realmGet$idAlbum();
    }

    public void setIdAlbum(int idAlbum) {
        realmSet$idAlbum(idAlbum);
    }


    @Override
    public int realmGet$idAlbum() {
        return idAlbum;
    }

    @Override
    public int realmGet$idSong() {
        return idSong;
    }

    @Override
    public String realmGet$lyric() {
        return lyric;
    }

    @Override
    public void realmSet$idAlbum(int idAlbum) {
        this.idAlbum = idAlbum;
    }

    @Override
    public void realmSet$idSong(int idSong) {
        this.idSong = idSong;
    }

    @Override
    public void realmSet$lyric(String lyric) {
        this.lyric = lyric;
    }
}
