/*
 * Holds one related-activity item for a user, such as a thread reply, a comment, or an album
 * event. parse maps the JSON into fields, and the type value decides how quote and reply are
 * built. Album types also read extras (description, album_id, photos). extrasToJson writes those
 * extras in the same shape that parseExtras reads, so they survive storage as a single JSON
 * string.
 */
package com.meizu.flyme.flymebbs.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCorrelation {
    public long id;
    public String author;
    public long authorid;
    public String avatar_url;
    public String created_on;
    public String convert_time;
    public String subject;
    public long is_unread;
    public long tid;
    public String quote;
    public String reply;
    public String type;
    public String description;
    public int album_id;
    /**
     * Stays null until parseExtras finds a non-empty "photos" array.
     */
    public List<String> photos;

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public void setAuthorid(long authorid) {
        this.authorid = authorid;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAlbum_id(int album_id) {
        this.album_id = album_id;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }



    public long getAuthorid() {
        return authorid;
    }

    public String getAvatar_url() {
        return avatar_url;
    }




    public String getReply() {
        return reply;
    }

    public String getDescription() {
        return description;
    }

    public int getAlbum_id() {
        return album_id;
    }

    public List<String> getPhotos() {
        return photos;
    }



    public void setReply(String text) {
        reply = text;
    }

    /**
     * Protected, so it is called from classes in this package such as MyCorrelationList.
     */
    protected void parse(JSONObject json) {
        id = json.optLong("id");
        author = json.optString("author");
        authorid = json.optLong("authorid");
        avatar_url = json.optString("author_avatar");
        created_on = json.optString("created_on");
        convert_time = json.optString("convert_time");
        is_unread = json.optLong("is_unread");
        subject = json.optString("thread_subject");
        tid = json.optLong("tid");
        // optString gives an empty string for a missing key, so the type comparisons below never
        // see null.
        type = json.optString("type");

        JSONObject content = json.optJSONObject("content");
        // For the "comment" type, quote becomes the quote object's "content", or an empty string
        // when there is no quote object. For other types quote keeps its value unless the album
        // branch sets it.
        if (content != null && type.equals("comment")) {
            JSONObject Quote = content.optJSONObject("quote");
            quote = Quote != null ? Quote.optString("content") : "";
        }

        // Reset before concatenating, so parsing again does not append to old text.
        reply = "";


        // For thread and comment types, reply is an array of segments whose "text" values are
        // joined with no separator. For example, [{"text":"Hi "},{"text":"there"}] gives "Hi
        // there", and a segment without "text" adds nothing.
        if (content != null && (TextUtils.equals(type,"thread") || TextUtils.equals(type,"comment"))) {

                JSONArray reply_array = content.optJSONArray("reply");
                for (int j = 0; reply_array != null && j < reply_array.length(); j++) {
                    JSONObject reply_object = reply_array.optJSONObject(j);
                    String reply_ = reply_object.optString("text");
                    reply += reply_;
                }


        }
        // Album types clear subject, set tid to 0, and read quote and reply as plain strings from
        // content. Extras are read from the top-level object, not from content.
        if (TextUtils.equals(type, "album") || TextUtils.equals(type, "album_comment")) {
            subject = "";
            tid = 0;
            quote = content != null ? content.optString("quote") : "";
            reply = content != null ? content.optString("reply") : "";

            parseExtras(json);
        }
    }

    /**
     * Reads from the object passed in, which is either the server item or the JSON stored by
     * extrasToJson. A missing album_id becomes 0. photos is replaced only when the array is
     * non-empty, otherwise its previous value stays.
     */
    public void parseExtras(JSONObject json) {
        description = json.optString("description");
        album_id = json.optInt("album_id");
        JSONArray photosArray = json.optJSONArray("photos");
        if (photosArray != null && photosArray.length() > 0) {
            photos = new ArrayList<>();
            for (int i = 0; i < photosArray.length(); i++) {
                photos.add(photosArray.optString(i));
            }
        }
    }

    /**
     * "photos" is always written, as an empty array when there are no photos. putOpt leaves out
     * "description" when it is null.
     */
    public JSONObject extrasToJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("description", description);
            jsonObject.putOpt("album_id", album_id);
            JSONArray photosArray = new JSONArray();
            if(photos != null && photos.size() > 0){
                for(String url : photos){
                    photosArray.put(url);
                }
            }
            jsonObject.putOpt("photos", photosArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCreated_on(String created_on) {
        this.created_on = created_on;
    }

    public void setConvert_time(String convert_time) {
        this.convert_time = convert_time;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public void setType(String type) {
        this.type = type;
    }


    public String getAuthor() {
        return author;
    }

    public String getCreated_on() {
        return created_on;
    }

    public String getConvert_time() {
        return convert_time;
    }

    public String getSubject() {
        return subject;
    }

    public String getQuote() {
        return quote;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIs_unread(long is_unread) {
        this.is_unread = is_unread;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public long getId() {
        return id;
    }

    public long getIs_unread() {
        return is_unread;
    }

    public long getTid() {
        return tid;
    }

    public String getType() {
        return type;
    }
}
