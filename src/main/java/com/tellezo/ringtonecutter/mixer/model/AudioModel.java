/*
 * Holds one audio item's metadata and its list-selection state, and implements Parcelable so
 * instances can travel in Android Bundles and Intents. Fields are filled through the constructors
 * and setters. writeToParcel and the Parcel constructor must write and read the same fields in the
 * same order, because a Parcel carries no field names.
 */
package com.tellezo.ringtonecutter.mixer.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioModel implements Parcelable {
    String name;
    String path;
    long size;
    long time;
    String Type;
    String albumurl;
    boolean isSelected;
    String Title_inCreation;
    int actualpos;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * Not written to the Parcel, so an instance rebuilt by CREATOR has it null.
     */
    String uri;

    public long getLastmodified() {
        return lastmodified;
    }

    public void setLastmodified(long lastmodified) {
        this.lastmodified = lastmodified;
    }

    long lastmodified;
boolean isAudioFile;
    /**
     * Android uses this to rebuild instances; createFromParcel delegates to the protected Parcel
     * constructor.
     */
    public static final Creator<AudioModel> CREATOR = new Creator<AudioModel>() {
        @Override
        public AudioModel createFromParcel(Parcel in) {
            return new AudioModel(in);
        }

        @Override
        public AudioModel[] newArray(int size) {
            return new AudioModel[size];
        }
    };

    public String getTitle_inCreation() {
        return Title_inCreation;
    }
    public void setTitle_inCreation(String title_inCreation) {
        Title_inCreation = title_inCreation;
    }
    public int getActualpos() {
        return actualpos;
    }

    public void setActualpos(int actualpos) {
        this.actualpos = actualpos;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public AudioModel() {
    }

    /**
     * Leaves size and time at 0 and both booleans false.
     */
    public AudioModel(String path, String name, long lastmodified) {

        this.name = name;
        this.path = path;
        this.lastmodified = lastmodified;
    }

    /**
     * Sets the same fields as the three-argument form plus size and isAudioFile; Type, albumurl
     * and time stay unset.
     */
    public AudioModel(String path, String name, long lastmodified, long size, boolean isAudioFile) {
        this.path = path;
        this.name = name;
        this.lastmodified = lastmodified;
        this.size = size;
        this.isAudioFile = isAudioFile;
        this.lastmodified = lastmodified;

    }


    public String getAlbumurl() {
        return albumurl;
    }

    public void setAlbumurl(String albumurl) {
        this.albumurl = albumurl;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Reads fields in exactly writeToParcel's order: name, path, size, time, Type, albumurl,
     * Title_inCreation, lastmodified, isAudioFile, actualpos, isSelected; moving one read shifts
     * every later field.
     */
    protected AudioModel(Parcel in) {
        name = in.readString();
        path = in.readString();
        size = in.readLong();
        time = in.readLong();
        Type = in.readString();
        albumurl = in.readString();
        Title_inCreation = in.readString();
        lastmodified=in.readLong();
       // Booleans travel as one byte, and any nonzero byte reads back as true.
       isAudioFile = in.readByte() != 0;
        actualpos = in.readInt();
        isSelected = in.readByte() != 0;
    }


    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeLong(time);
        dest.writeString(Type);
        dest.writeString(albumurl);
        dest.writeString(Title_inCreation);
        dest.writeLong(lastmodified);
        // Writes 1 for true and 0 for false, which matches the != 0 check on read.
        dest.writeByte((byte) (isAudioFile ? 1 : 0));
        dest.writeInt(actualpos);
        dest.writeByte((byte) (isSelected ? 1 : 0));


    }



}
