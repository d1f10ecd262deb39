/*
 * Carries one search label that parse fills from JSON, convertToJson writes back to JSON, and
 * Android components pass along as a Parcelable. The JSON form covers status, tag_id, tag_name,
 * type and content.
 */
package com.meizu.flyme.flymebbs.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.meizu.flyme.flymebbs.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchLabelInfo implements Parcelable {

    private int tag_id;
    private String tag_name;
    private int status;

    public static final Creator<SearchLabelInfo> CREATOR = new Creator<SearchLabelInfo>() {
        @Override
        public SearchLabelInfo createFromParcel(Parcel source) {
            return new SearchLabelInfo(source);
        }

        @Override
        public SearchLabelInfo[] newArray(int size) {
            return new SearchLabelInfo[size];
        }
    };

    public SearchLabelInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the order the Parcel constructor reads: status, tag_id,
        // then tag_name. Changing one side alone would assign values to the wrong fields.
        dest.writeInt(status);
        dest.writeInt(tag_id);
        dest.writeString(tag_name);
    }

    /**
     * Called by CREATOR; reads fields in the order writeToParcel wrote them.
     */
    public SearchLabelInfo(Parcel source) {
        status = source.readInt();
        tag_id = source.readInt();
        tag_name = source.readString();
    }

    /**
     * "status": 1,
     * "tag_id": 1,
     * "tag_name": "标签1"
     * @param jo
     */
    public void parse(JSONObject jo) {
        // Missing keys give zero or empty strings, so no text field is null after parse.
        status = jo.optInt("status");
        tag_id = jo.optInt("tag_id");
        tag_name = jo.optString("tag_name");
        type = jo.optString("type");
        content = jo.optString("content");
    }


    /**
     * putOpt skips a null value, so a text field set to null through a setter is left out of the
     * result rather than stored as JSON null. An exception is logged, and the object built so far
     * is returned.
     */
    public JSONObject convertToJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.putOpt("status", status);
            jo.putOpt("tag_id", tag_id);
            jo.putOpt("tag_name", tag_name);
            jo.putOpt("type",type);
            jo.putOpt("content",content);
        } catch (JSONException e) {
            LogUtils.d(e.getMessage());
        }
        return jo;
    }

    private String type;
    private String content;

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getTag_id() {
        return tag_id;
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_id(int tag_id) {
        this.tag_id = tag_id;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
