/*
 * Plain holder for one contact's id, name, ringtone fields and photo, set through the constructors
 * or setters with no validation.
 */
package com.tellezo.ringtonecutter.mixer.model;

import android.net.Uri;

public class ContactsJava {

    String id, name, ringtone, ringtoneUrl, ringtoneTitle;
    Uri photouri;
    int photo;

    public String getRingtoneTitle() {
        return ringtoneTitle;
    }

    public void setRingtoneTitle(String ringtoneTitle) {
        this.ringtoneTitle = ringtoneTitle;
    }

    /**
     * getId and getid, like setId and setid, read and write the same id field.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Uri getPhotouri() {
        return photouri;
    }

    public void setPhotouri(Uri photouri) {
        this.photouri = photouri;
    }
    /**
     * Leaves ringtoneUrl, ringtoneTitle and photouri null; the photo int and the photouri Uri are
     * separate fields, and neither fills the other.
     */
    public ContactsJava(String id, String name, String ringtone, int photo) {
        this.id = id;
        this.name = name;
        this.ringtone = ringtone;
        this.photo = photo;

    }

    /**
     * Leaves every field null or 0 until setters run.
     */
    public ContactsJava() {

    }

    public String getid() {
        return id;
    }

    public void setid(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRingtone() {
        return ringtone;
    }

    public void setRingtone(String ringtone) {
        this.ringtone = ringtone;
    }

    public int getPhoto() {
        return photo;
    }

    public void setPhoto(int photo) {
        this.photo = photo;
    }

    public String getRingtoneUrl() {
        return ringtoneUrl;
    }

    public void setRingtoneUrl(String ringtoneUrl) {
        this.ringtoneUrl = ringtoneUrl;
    }

}
