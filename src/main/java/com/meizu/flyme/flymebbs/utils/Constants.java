/*
 * Central table of server endpoint templates, intent extra and broadcast keys, view-type and state
 * codes, plus two helpers for image cache paths. Templates with positional placeholders such as
 * %1$s are filled by callers with String.format, so arguments must follow the numbered order.
 * IS_INTERNATIONAL is a compile-time switch: getLoginUrl, getTopicListUrl and WX_APP_ID all read
 * it to pick between two variants. The cache helpers turn a URL into an MD5-based file name and
 * place it under the image cache directory.
 */
package com.meizu.flyme.flymebbs.utils;

import android.os.Environment;

import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.encryption.MD5;

import java.io.File;

public class Constants {
    /**
     * Each relative endpoint below is built by concatenating a path onto this base when the class
     * is initialised, so changing it moves them all; LOGIN_URL_INTL, COLLECT_FIRST_ENTER_LOCATION
     * and SHARE_URL are full literals and do not follow it.
     */
    public static final String HTTPSURL = "https://bbs-api.example/";
    /**
     * Takes one %s for the code value and is returned by getLoginUrl only when IS_INTERNATIONAL is
     * false.
     */
    public static final String LOGIN_URL_PATTERN = HTTPSURL + "user/login?code=%s&client_id=CLIENT_ID_PLACEHOLDER";
    public static final String REGISTER = HTTPSURL + "user/checkIn";
    public static final String FORUM_URL = HTTPSURL + "community/index";
    public static final String HOME_URL = HTTPSURL + "home/index?display_order=%1$s&model=%2$s";
    /**
     * Arguments must be passed in the order display_order, imei, access_token, model, matching
     * %1$s to %4$s.
     */
    public static final String HOME_URL_TOKEN = HTTPSURL + "home/index?display_order=%1$s&imei=%2$s&access_token=%3$s&model=%4$s";
    /**
     * Page size is fixed at 20 in the query. String.format inserts the name verbatim, so any URL
     * encoding has to be done before formatting; SEARCH_POST_URL below works the same way.
     */
    public static final String SEARCH_USER_URL = HTTPSURL + "search/searchuser?username=%1$s&count=20&page=%2$s";
    public static final String SEARCH_POST_URL = HTTPSURL + "search/index?keyword=%1$s&count=20&page=%2$s";
    public static final String INDEX_RECOMMEND_URL = HTTPSURL + "recommend/index?count=20&display_order=%1$s";
    public static final String SEARCH_GET_HOTWORDS_URL = HTTPSURL + "search/searchkey";
    public static final String NEWTOPIC_GETCATEGORY = HTTPSURL + "forum/getCategoryList";
    public static final String NEWTOPIC_UPLOAD_IAMGE = HTTPSURL + "image/upload";
    public static final String NEWTOPIC_UPLOAD_CONTENT = HTTPSURL + "thread/create";
    public static final String CORRELATION_URL = HTTPSURL + "message/thread";
    public static final String POST_QUERY_ATTACHMENT_URL = HTTPSURL + "attachment/download?access_token=%1$s&attach_id=%2$s";
    public static final String MY_PRAISE_GET = HTTPSURL + "message/likes?access_token=%1$s";
    /**
     * Has no placeholder, so the token is appended to the end of the string rather than formatted
     * in.
     */
    public static final String SYSTEM_WHISPER_GET = HTTPSURL + "message/systemList?access_token=";
    public static final String UNREAD_WHISPER_GET = HTTPSURL + "message/myMessages?uid=%1$s&access_token=%2$s";
    public static final String WHISPER_GET = HTTPSURL + "message/privateMessages";
    public static final String WHISPER_SEND = HTTPSURL + "message/send";
    public static final String MY_COLLECTIONS_LIST_URL = HTTPSURL + "user/collections";
    public static final String USER_LOGOUT = HTTPSURL + "user/logout?access_token=%1$s";
    public static final String MY_PHOTO_GET_URL = HTTPSURL + "user/albums";
    public static final String ARG_SHARE_TYPE = "share_type";
    /**
     * Values stored under ARG_SHARE_TYPE: 0 shares an article, 1 shares a picture.
     */
    public static final int ARG_SHARE_TYPE_ARTICLE = 0;
    public static final int ARG_SHARE_TYPE_PICTURE = 1;
    public static final String ARG_ARTICLE_TITLE = "article_title";
    public static final String ARG_ARTICLE_DESC = "article_desc";
    public static final String ARG_ARTICLE_URL = "article_url";
    public static final String ARG_SHARE_IMAGE_PATH = "share_image_path";
    public static final String ARG_SHARE_LONG_PICTURE = "share_long_picture";
    public static final String ARG_SCROLL_Y = "ARG_SCROLL_Y";
    public static final String ACTION_USERDATA_CHANGE = "ACTION_USERDATA_CHANGE";
    public static final String ACTION_USER_AVATAR_CHANGE = "ACTION_USER_AVATAR_CHANGE";

    /**
     * The action value includes its leading space, so the sender and the receiver must both use
     * this constant for the broadcast to match; the same holds for
     * PHOTOGRAPHCOMMENT_SUCCESSED_RECEIVER and MSG_CHANGE_RECEIVER.
     */
    public static final String CANCEL_RED_DOT_RECEIVER = " com.meizu.flyme.flymebbs.CANCEL_RED_DOT_RECEIVER";
    public static final String PHOTOGRAPHCOMMENT_SUCCESSED_RECEIVER = " com.meizu.flyme.flymebbs.PHOTOGRAPHCOMMENT_SUCCESSED_RECEIVER";
    /*首页推荐回帖*/
    public static final String HOMEPAGERECOMMENDPOSTCOMMENT_SUCCESSED_RECEIVER = "com.meizu.flyme.flymebbs.HOMEPAGERECOMMENDPOSTCOMMENT_SUCCESSED_RECEIVER";
    /*省略显示时的字数*/
    public static final int LONG_TEXT_COUNT = 3000;
    /**
     * 帖子的类型
     */
    public static final int TYPE_USER_INFO = 0;
    /**
     * Plain int codes for the parts of a post, compared by value, so a new type needs a value that
     * differs from those already in use.
     */
    public static final int TYPR_EMOJITV = 1;
    public static final int TYPE_URI_IMAGEVIEW = 2;
    public static final int TYPE_DOWNLOAD_IMAGEVIEW = 3;
    public static final int TYPE_PRAISE_AND_COLLECTED = 4;
    public static final int TYPE_EMPTY_ITEM = 5;
    public static final int TYPE_COMMENT_ITEM = 6;
    public static final int TYPE_QUOTE_COMMENT_ITEM = 7;
    public static final int TYPE_FOOTER = 8;
    public static final int HEADER_NULL = 14;
    public static final int TYPE_ATTACHMENT = 9;
    public static final int TYPE_VIDEO = 10;
    public static final int TYPE_LONG_EMOJITV = 11;
    public static final int TYPE_PHOTOGRAPH_LATEST = 12;
    public static final int HEADER = 13;
    public static final int TYPE_COMMENT_TITLE = 14;
    public static final int TYPE_WONDERFUL_COMMENT = 15;//精彩回复标题
    public static final int TYPE_MORE_WONDERFULT_COMMENT = 16;//查看更多精彩回复
    /**
     * 排序方式
     */
    public static final String ORDER_BY_POST = "post";
    /**
     * The two values passed as the %3$s order argument of the topic-list templates.
     */
    public static final String ORDER_BY_REPLY = "reply";
    /**
     * Pages by page number in %2$s. The international variant instead pages by position with %2$d,
     * so only an integer may be passed there.
     */
    public static final String TOPIC_LIST_URL = HTTPSURL + "forum/threadList?forum_id=%1$s&page=%2$s&order=%3$s";
    /**
     * Comments are fetched from last_position onwards, count at a time.
     */
    public static final String TOPIC_REPLYLIST_URL = HTTPSURL + "thread/getComments?tid=%1$s&last_position=%2$s&count=%3$s";

    public static final String TOPIC_DETAIL_URL = HTTPSURL + "thread/show?tid=%1$s";
    public static final String TOPIC_COLLECT_URL = HTTPSURL + "thread/collect";
    public static final String TOPIC_COLLECT_CANCEL_URL = HTTPSURL + "thread/cancelCollect";
    public static final String TOPIC_FAVOUR_URL = HTTPSURL + "thread/favour";
    public static final String TOPIC_FAVOUR_CANCEL_URL = HTTPSURL + "thread/cancelFavour";

    public static final String PHOTOGRAPH_CHOSEN_FIRST_PAGE_URL = HTTPSURL + "album/recommend";
    /**
     * The first page uses PHOTOGRAPH_CHOSEN_FIRST_PAGE_URL with no query; later pages pass
     * display_order and fetch 20 at a time.
     */
    public static final String PHOTOGRAPH_CHOSEN_LOAD_MORE_URL = HTTPSURL + "album/recommend?display_order=%1$s&count=20";
    public static final String ADVERTISEMENT_INDEX_URL = HTTPSURL + "advertisement/index";

    public static final String TAG_PHOTOGRAPH_URL = HTTPSURL + "album/tagAlbums";

    /**
     * 收藏和点赞
     */
    public static final String PHOTOGRAPH_FAVOUR_URL = HTTPSURL + "like/index";
    public static final String PHOTOGRAPH_FAVOUR_CANCEL_URL = HTTPSURL + "like/cancel";
    public static final String PHOTOGRAPH_FAVOUR = HTTPSURL + "like/index";
    public static final String PHOTOGRAPH_FAVOUR_CANCEL = HTTPSURL + "like/cancel";

    /**
     * 评论
     */
    public static final String PHOTOGRAPH_POST_COMMENT_URL = HTTPSURL + "comment/index";
    /**
     * The type is fixed at 1 in the query; the caller supplies the target id and last_position.
     */
    public static final String PHOTOGRAPH_COMMENT_LIST_URL = HTTPSURL + "comment/lists?target_id=%1$s&type=1&last_position=%2$s";
    /*用户详细信息接口*/
    public static final String USER_EXTRA_INFO = HTTPSURL + "user/extrainfo";
    public static final String MY_POST_LIST_URL = HTTPSURL + "user/threads";

    /**
     * 评论和回复
     */
    public static final String TOPIC_COMMENT = HTTPSURL + "thread/comment";
    public static final String COMMENT_ACTION = HTTPSURL + "comment/action";
    /*相片详情接口*/
    public static final String PHOTOGRAPH_DETAIL_URL = HTTPSURL + "album/show?album_id=%1$s";
    /*创建专辑*/
    public static final String PHOTOGRAPH_CREATE_ALBUM_URL = HTTPSURL + "album/create";
    /*创建专辑获取推荐标签*/
    public static final String PHOTOGRAPH_CREATE_ALBUM_GET_RECOMMEND_TAG_URL = HTTPSURL + "tag/recommendedTags";

    public static final String LATEST_PHOTOGRAPH_URL = HTTPSURL + "album/newest";
    public static final String HOT_TOPIC_GET = HTTPSURL + "thread/hotThreads?page=%1$s&count=20";
    /**
     * Three arguments: target id, type and page.
     */
    public static final String WONDERFUL_COMMENT = HTTPSURL + "comment/wonderfulComments?target_id=%1$s&type=%2$s&page=%3$s";
    public static final String UPLOAD_IMAGE = HTTPSURL + "image/upload";
    public static final String FOLLOW_FRIEND_URL = HTTPSURL + "attention/create";
    public static final String CANCEL_FOLLOW_FRIEND_URL = HTTPSURL + "attention/cancel";
    public static final String COLLECT_FIRST_ENTER_LOCATION = "http://collect.example/collect.php";

    /**
     * 消息数量接口
     */
    public static final String MY_CORRELATION_UNREAD_COUNT = HTTPSURL + "message/unread";
    /**
     * Same path as MY_CORRELATION_UNREAD_COUNT, with the token carried in the query.
     */
    public static final String UNREAD_COUNT_WHISPER_GET = HTTPSURL + "message/unread?access_token=%1$s";

    public static final String MSG_CHANGE_RECEIVER = " com.meizu.flyme.flymebbs.MSG_CHANGE_RECEIVER";

    /**
     * These are bare directory names, not full paths.
     */
    public static final String CACHE_DIR_NAME = "cache";
    public static final String WORK_LOG_DIR_NAME = ".log";
    public static final String IMAGE_CACHE_DIR_NAME = "images";
    public static final String DATA_CACHE_DIR_NAME = "datas";


    /**
     * SHARE-URL
     */
    public static final String SHARE_URL ="http://bbs.example/thread" ;
    /**
     * 活动tag
     */
    public static final String MEIZU_COMPAIGN_TASK_NEWALBUMSUCCESSED = "newalbumSuccessed";
    public static final String MEIZU_COMPAIGN_TASK_COMMENTPHOTOGRAPHSUCCESSED = "mpCommentSuccessed";//评论相册
    public static final String MEIZU_COMPAIGN_TASK_COMMENTHOMEPAGERECOMMENDPOSTSUCCEED = "commentHomePageRecommendPostSuccessed";//首页推荐回帖
    public static final String MEIZU_COMPAIGN_TASK_OPENFLYMEBBS = "openFlymebbs";//打开社区
    public static final String MEIZU_COMPAIGN_TASK_SIGNSUCCESSED = "signSuccessed";//签到
    /**
     * 国际化参数      false为国内  true 为国际
     */
    public static final boolean IS_INTERNATIONAL = true;

    /**
     * Both variants take one argument. With true it returns LOGIN_URL_INTL, which is filled
     * through %1$s; with false it returns LOGIN_URL_PATTERN, which is filled through %s.
     */
    public static String getLoginUrl() {
        if (IS_INTERNATIONAL) {
            return LOGIN_URL_INTL;
        } else {
            return LOGIN_URL_PATTERN;
        }
    }

    /**
     * 获取帖子列表数据的地址
     *
     * @return 分别是国际接口和国内接口
     */
    public static String getTopicListUrl() {
        // The two results differ in their second placeholder. With true the caller must pass an
        // integer position for %2$d, for example 40. With false a page value goes into %2$s.
        if (IS_INTERNATIONAL) {
            return TOPIC_LIST_URL_INTL;
        } else {
            return TOPIC_LIST_URL;
        }
    }

    /**
     * USER登录签名
     */
    public static final String SIGN_MD5_USER = "c4aa9b9deb124fe4bae4c2ffdc05fac6";
    /**
     * ENG登录签名
     */
    public static final String SIGN_MD5_ENG = "8ddb342f2da5408402d7568af21e29f9";

    /**
     * DEBUG登录签名
     */
    public static final String SIGN_MD5_DEBUG = "bb5ed7a337672386e74ea965540736c5";

    /**
     * 国际版的登录连接
     */
    public static final String LOGIN_URL_INTL = "https://bbs-api.example/user/login?api_token=%1$s";
    public static final String TOPIC_LIST_URL_INTL = HTTPSURL + "forum/threadList?forum_id=%1$s&last_postion=%2$d&order=%3$s";

    /**
     * 微信用户AppId
     */
    public static final String WX_APP_ID_USER = "WX_APP_ID_PLACEHOLDER";
    /**
     * 微信ENG APPID
     */
    public static final String WX_APP_ID_ENG = "WX_APP_ID_PLACEHOLDER";
    /**
     * 微信DEBUG appID
     */
    public static final String WX_APP_ID_DEBUG = "WX_APP_ID_PLACEHOLDER";
    /**
     * 当前使用的wxappid
     */
    public static final String WX_APP_ID = IS_INTERNATIONAL ? WX_APP_ID_ENG : WX_APP_ID_USER;

    /**
     * 收藏状态
     */
    public final static int TOPIC_COLLECTED = 1 ;
    /**
     * Integer flags for a topic's collected state, 1 collected and 0 not; TOPIC_FAVOUR and
     * TOPIC_FAVOUR_NOT use the same 1/0 scheme.
     */
    public final static int TOPIC_COLLECTED_NOT = 0 ;
    /**
     * 赞状态
     */
    public final static int TOPIC_FAVOUR = 1 ;
    public final static int TOPIC_FAVOUR_NOT = 0 ;
    public static final String ORDER = "order";
    /**sdcard的路径**/
    public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * 获取本地图片缓存的文件路径
     * @param url
     * @return
     */
    public static final String getUrlCacheFilePath(String url){
        // The same URL always maps to the same file under the image cache directory, so a second
        // request for it can find what the first stored.
        String fileName = getUrlFileName(url);
        File file = new  File(AppConfig.getImageCacheDir(), fileName);
        return file.getAbsolutePath();
    }

    /**
     * 根据url的MD5生成缓存文件名
     * @param url
     * @return
     */
    public static final String getUrlFileName(String url){
        // The name depends on the whole URL string, so two URLs that differ only in query
        // parameters get different cache files.
        return MD5.getMD5Str(url);
    }
}
