/*
 * Holds one private message for display and local storage. parse fills it from a server JSON
 * object, parseFromDB fills it from a stored copy, and convertToJson writes the fields back under
 * the same keys that both readers use. Send state and screen side never appear in the JSON. They
 * start as sent and left side, and only the setters, the copy constructor and updateFrom change
 * them.
 */
package com.meizu.flyme.flymebbs.bean;

import com.meizu.flyme.flymebbs.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhisperMessage {
    private long id;
    /**
     * Because isSend starts as HAS_SEND and whichSide as LEFT_SIDE, a freshly parsed message
     * counts as already sent and shown on the left until a setter changes it.
     */
    private int authorid, isSend = SendState.HAS_SEND, whichSide = SideState.LEFT_SIDE;//default left side
    private int tid;
    private int album_id;
    /**
     * Stays null unless parsing met a non-empty "photos" array or setPhotos was called, so readers
     * of getPhotos must handle null.
     */
    private List<String> photos;
    private String nickname, avatar;

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getId() {
        return id;
    }

    public int getAuthorid() {
        return authorid;
    }

    public int getIsSend() {
        return isSend;
    }

    public int getWhichSide() {
        return whichSide;
    }

    public String getContent() {
        return content;
    }

    public String getCreated_on() {
        return created_on;
    }

    private String content, created_on;

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setAuthorid(int authorid) {
        this.authorid = authorid;
    }

    public void setIsSend(int isSend) {
        this.isSend = isSend;
    }

    public void setWhichSide(int whichSide) {
        this.whichSide = whichSide;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCreated_on(String created_on) {
        this.created_on = created_on;
    }

    //消息可见的发送状态
    public interface SendState {
        //消息未发送
        int NO_SEND = 0;
        //消息已发送
        int HAS_SEND = 1;
        //消息正在发送中
        int SENDING = 2;
    }

    //消息位于屏幕的哪一侧
    public interface SideState {
        //左侧
        int LEFT_SIDE = 0;
        //右侧
        int RIGHT_SIDE = 1;
    }

    public WhisperMessage() {

    }

    /**
     * Copies id, author, send state, side, nickname, avatar, content and time. tid, album_id and
     * photos are not copied and keep their defaults of 0, 0 and null.
     */
    public WhisperMessage(WhisperMessage message) {
        this.id = message.getId();
        this.authorid = message.getAuthorid();
        this.isSend = message.getIsSend();
        this.whichSide = message.getWhichSide();
        this.nickname = message.getNickname();
        this.avatar = message.getAvatar();
        this.content = message.getContent();
        this.created_on = message.getCreated_on();
    }

    /**
     * optInt and optString give 0 and an empty string for missing keys, so a partial object still
     * produces a message, just with blank fields.
     */
    public void parse(JSONObject jsonObject) {
        id = jsonObject.optInt("id");
        authorid = jsonObject.optInt("authorid");
        content = jsonObject.optString("content");
        created_on = jsonObject.optString("created_on");
        nickname = jsonObject.optString("nickname");
        avatar = jsonObject.optString("avatar");
        tid = jsonObject.optInt("tid");
        album_id = jsonObject.optInt("album_id");

        JSONArray photoArray = jsonObject.optJSONArray("photos");
        // Keeps at most the first three entries. With five photos the loop adds indices 0, 1 and
        // 2. With two photos it adds both and breaks at i = 2.
        if (photoArray != null && photoArray.length() != 0) {
            photos = new ArrayList<String>();
            //只取photo图集中的三张图片
            for (int i = 0; i < 3; i++) {
                if (i >= photoArray.length())
                    break;
                photos.add(photoArray.optString(i));
            }
        }
    }

    /**
     * Reads the same keys with the same three-photo cap as parse. A message written by
     * convertToJson and read back here therefore keeps its fields, as long as it had at most three
     * photos, apart from send state and side.
     */
    public void parseFromDB(JSONObject jsonObject) {
        id = jsonObject.optInt("id");
        authorid = jsonObject.optInt("authorid");
        content = jsonObject.optString("content");
        created_on = jsonObject.optString("created_on");
        nickname = jsonObject.optString("nickname");
        avatar = jsonObject.optString("avatar");
        tid = jsonObject.optInt("tid");
        album_id = jsonObject.optInt("album_id");

        JSONArray photoArray = jsonObject.optJSONArray("photos");
        if (photoArray != null && photoArray.length() != 0) {
            photos = new ArrayList<String>();
            //只取photo图集中的三张图片
            for (int i = 0; i < 3; i++) {
                if (i >= photoArray.length())
                    break;
                photos.add(photoArray.optString(i));
            }
        }
    }

    /**
     * putOpt does nothing when the value is null, so a null content or nickname leaves its key out
     * of the result. "photos" is written only for a non-empty list. A JSONException is logged and
     * the partly filled object is still returned.
     */
    public JSONObject convertToJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("id", id);
            jsonObject.putOpt("authorid", authorid);
            jsonObject.putOpt("content", content);
            jsonObject.putOpt("created_on", created_on);
            jsonObject.putOpt("nickname", nickname);
            jsonObject.putOpt("avatar", avatar);
            jsonObject.putOpt("tid", tid);
            jsonObject.putOpt("album_id", album_id);

            if (photos != null && photos.size() != 0) {
                JSONArray photoArrays = new JSONArray();
                for (String photo : photos) {
                    photoArrays.put(photo);
                }
                jsonObject.put("photos", photoArrays);
            }

        } catch (JSONException e) {
            LogUtils.d(e.getMessage());
        }
        return jsonObject;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public void setAlbum_id(int album_id) {
        this.album_id = album_id;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    public int getTid() {
        return tid;
    }

    public int getAlbum_id() {
        return album_id;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public boolean updateFrom(WhisperMessage update) {
        // Only the send state is compared and copied; every other field of update is ignored. The
        // result is true only when the two states differed.
        boolean isDirty = false;
        if (this.getIsSend() != update.getIsSend()) {
            this.setIsSend(update.getIsSend());
            isDirty = true;
        }
        return isDirty;
    }
}
