/*
 * Describes one album tile: its id, like count, like flag, and cover image URL and size. parse
 * fills it from a JSON object whose cover image sits in a nested "cover_photo" object. The
 * Parcelable methods let instances pass between Android components. writeToParcel and the Parcel
 * constructor must handle the six fields in the same order with the same types, and CREATOR is the
 * entry Android uses to rebuild instances from a Parcel.
 */
package com.meizu.flyme.flymebbs.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 广场相册
 */

public class PhotoGraph implements Parcelable {
    public String album_id;
    public long like_count;
    public String imgUrl;
    public int is_like;
    public int width;
    public int height;

    public PhotoGraph() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(album_id);
        dest.writeLong(like_count);
        dest.writeString(imgUrl);
        dest.writeInt(is_like);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    /**
     * Each parcel read goes through the Parcel constructor below, and newArray only allocates the
     * typed array.
     */
    public static final Parcelable.Creator<PhotoGraph> CREATOR = new Parcelable.Creator<PhotoGraph>() {
        public PhotoGraph createFromParcel(Parcel in) {
            return new PhotoGraph(in);
        }

        public PhotoGraph[] newArray(int size) {
            return new PhotoGraph[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field must be added
     * at the same place in both methods, or every later field is read wrongly.
     */
    public PhotoGraph(Parcel in) {
        album_id = in.readString();
        like_count = in.readLong();
        imgUrl = in.readString();
        is_like = in.readInt();
        width = in.readInt();
        height = in.readInt();
    }

    public String getAlbumId() {
        return album_id;
    }

    public void setAlbumId(String album_id) {
        this.album_id = album_id;
    }

    public long getLikeCount() {
        return like_count;
    }

    public void setLikeCount(long like_count) {
        this.like_count = like_count;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getIsLike() {
        return is_like;
    }

    public void setIsLike(int is_like) {
        this.is_like = is_like;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void parse(JSONObject jsonObject) {
        this.album_id = jsonObject.optString("album_id");
        // The value is read with optInt and widened into the long field, so a missing key gives 0.
        like_count = jsonObject.optInt("like_count");
        is_like = jsonObject.optInt("is_like");
        JSONObject cover_photoObj = jsonObject.optJSONObject("cover_photo");
        // A missing "cover_photo" falls back to an empty object, so imgUrl becomes "" and width
        // and height 0 instead of throwing.
        if (cover_photoObj == null) {
            cover_photoObj = new JSONObject();
        }
        this.imgUrl = cover_photoObj.optString("image_url");
        this.width = cover_photoObj.optInt("width");
        this.height = cover_photoObj.optInt("height");
    }

    @Override
    public String toString() {
        // The string leaves out width and height.
        return "PhotoGraph{" +
                ", album_id ='" + album_id + '\'' +
                ", like_count ='" + like_count + '\'' +
                ", imgUrl ='" + imgUrl + '\'' +
                ", is_like ='" + is_like + '\'' +
                '}';
    }


}
