/*
 * Immutable holder of five strings for one guide or game, passed between screens as a Parcelable.
 * writeToParcel and CREATOR read and write the fields in one fixed order (id, title, description,
 * image url, url) because a parcel is read back by position.
 */
package com.ralbevel.gameq.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One guide of the list, or one game in multi-app builds, where the id is the game's Steam app id.
 */
public class GuideItem implements Parcelable {

    private final String mId;
    private final String mTitle;
    private final String mDescription;
    private final String mImageUrl;
    private final String mUrl;

    public GuideItem(String id, String title, String description, String imageUrl, String url) {
        mId = id;
        mTitle = title;
        mDescription = description;
        mImageUrl = imageUrl;
        mUrl = url;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the reads in createFromParcel exactly, or the fields would
        // land in the wrong slots.
        dest.writeString(mId);
        dest.writeString(mTitle);
        dest.writeString(mDescription);
        dest.writeString(mImageUrl);
        dest.writeString(mUrl);
    }

    public static final Creator<GuideItem> CREATOR = new Creator<GuideItem>() {
        @Override
        public GuideItem createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, so each readString takes the next field
            // in write order.
            return new GuideItem(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString());
        }

        @Override
        public GuideItem[] newArray(int size) {
            // Used by the platform when parceling arrays of GuideItem.
            return new GuideItem[size];
        }
    };
}
