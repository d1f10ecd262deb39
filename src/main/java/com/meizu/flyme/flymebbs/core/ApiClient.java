/*
 * Defines the server's numeric error codes and turns them into localized messages. ErrCode holds
 * the codes as int constants. ErrorMsg fills a static map from code to string resource id when it
 * is first used, and offers getMsgID for the resource id and getMsg for the resolved text. Codes
 * without an entry yield -1 and null respectively, so callers need their own fallback for success,
 * unlisted codes and unknown numbers.
 */
package com.meizu.flyme.flymebbs.core;

import com.meizu.flyme.flymebbs.R;

import java.util.HashMap;
import java.util.Map;

public class ApiClient {

    /**
     * Codes compared against the number the server returns. 200 means success, and the errors lie
     * between 10001 and 10131 with gaps; there is no 10024, 10030 or 10071, for example.
     */
    public static class ErrCode {
        /**
         * Kept outside the 100xx range and absent from ErrorMsgMap, so looking up success gives -1
         * or null, not a message.
         */
        public static final int SUCCESSED = 200;
        /**
         * Most codes from here on have a matching put in the ErrorMsg static block, usually to a
         * resource named after the constant in lower case.
         */
        public static final int API_NOT_EXITS = 10001;// 请求的资源不存在
        /**
         * Has no ErrorMsgMap entry, so getMsgID returns -1 and getMsg returns null for it.
         */
        public static final int PARAMS_TOKEN_VALUE_ERROR = 10002;// 参数 'access_token' 值错误
        public static final int PARAMS_TOKEN_ERROR = 10003;// 参数 'access_token' 缺失
        public static final int ACCESS_TOKEN_OVERDUE = 10004;// 'access_token' 无效或已经超过有效期
        public static final int ACCESS_TOKEN_NOT_TRANSFER = 10005;// 无法获取用户 'uid'. 请检查是否成功地传递 'access_token'
        public static final int POST_ID_NOT_EXITS = 10006;// 帖子id不存在
        public static final int SYSTEM_ERROR = 10007;// 系统错误,如果数据访问出错
        public static final int SYSTEM_ERROR_2 = 10008;// 系统错误
        /**
         * Also unmapped; a message lookup for 10009 returns -1 or null.
         */
        public static final int PARAM_LLLEGAL = 10009;// 存在非法参数
        public static final int ACCESS_TOKEN_NULL = 10010;// accessToken 为空
        public static final int PARAM_USER_ID_NULL = 10011;// 传送的 'userId' 参数非法
        public static final int ACCESS_TOKEN_CHECK_ERROR = 10012;// 'accessToken' 验证错误
        public static final int FORUM_ID_LLLEGAL = 10013;// forumId非法
        public static final int POST_ID_LLLEGAL = 10014;// postId 非法
        public static final int POST_NOT_EXITS = 10015;// 帖子不存在
        public static final int FORUM_NOT_EXITS = 10016;// 版块不存在
        public static final int USERGROUP_NOT_PERMISSION = 10017;// 用户组权限不足
        public static final int USER_FORUM_NOT_OPERATION = 10018;// 用户版块权限不足
        /**
         * No ErrorMsgMap entry, so a lookup for this code returns -1 or null.
         */
        public static final int POST_READ_PERMISSION_LOST = 10019;
        public static final int POST_DELETE = 10020;// 帖子被删除
        public static final int PARAM_CODE_LOSE = 10021;// 参数code缺失
        public static final int PARAM_CODE_CLIENTID_LOSE = 10022;// 参数 'client id' 缺失
        public static final int PARAM_ACCESS_TOKEN_FAIL = 10023;// 参数传递错误或缺失
        public static final int REQUEST_USER_INFO_FAIL = 10025;// 获取用户信息错误
        public static final int REQUEST_USER_CENTER_INFO_FAIL = 10026;// 获取用户中心信息错误
        public static final int HANDLE_USER_CENTER_INFO_FAIL = 10027;// 解析用户中心信息错误
        public static final int HANDLE_USER_INFO_FAIL = 10028;// 解析用户信息错误
        public static final int POST_ID_PARAM_LOSE = 10029;// 'post_id' 参数缺失
        public static final int POST_CLOSE = 10031;// 帖子已经关闭
        public static final int FORUM_NEED_PASSWORD = 10032;// 论坛需要密码
        public static final int POST_NOT_COMMENT_PERMISSION = 10033;// 当前区域不允许评论
        public static final int POST_COMMENT_TITLE_NOT_NULL = 10034;// 回复标题不能为空
        public static final int POST_COMMENT_CONTENT_NOT_NULL = 10035;// 回复内容不能为空
        public static final int IMAGE_NOT_UPLOAD = 10036;// 上传的图片不存在
        public static final int IMAGE_UPLOAD_FAIL = 10037;// 图片上传失败
        public static final int IMAGE_ERROR = 10038;// 图片不可用
        public static final int IMAGE_FORMAT_ERROR = 10039;// 图片格式不支持
        public static final int IMAGE_SIZE_LIMIT = 10040;// 图片大小超出限制
        public static final int IMAGE_MOVING_ERROR = 10041;// 上传图片移动失败
        public static final int POST_COMMENT_NOT_EXITS = 10042;// 回复不存在
        public static final int CATEGORY_ID_LLLIGAL = 10043;// 'category_id' 非法
        public static final int POST_TITLE_NOT_NULL = 10044;// 标题不能为空
        public static final int POST_CONTENT_NOT_NULL = 10045;// 内容不能为空
        public static final int CATEGORY_NOT_EXITS = 10046;// 主题分类不存在
        public static final int CATEGORY_NOT_BELONG_FORUM = 10047;// 主题分类不属于当前版块
        public static final int POST_RESOURCE_LENGTH_LIMIT = 10048;// 发帖资源数量超出限制
        public static final int USERGROUP_NOT_FAVOUR_PERMISSION = 10049;// 用户所在组无点赞权限
        public static final int POST_NOT_FAVOUR = 10050;// 不能点赞
        public static final int POST_FAVOUR_NOT_SELF = 10051;// 不能给自己点赞
        public static final int POST_FAVOUR_REPEAT = 10052;// 已经点过赞
        public static final int POST_COLLECTED_REPEAT = 10053;// 已经收藏过
        public static final int COLLECTED_DELETE_FAIL = 10054;// 删除收藏失败
        public static final int USERGROUP_NOT_SIGN = 10055;// 用户组没有签到权限
        public static final int SIGN_TODAY = 10056;// 今天已经签到
        public static final int PUBLISH_CONTENT_BAD = 10057;// 回复存在非法内容，审核未通过
        public static final int COMMENT_EXAMINE = 10058;// 回复需要审核
        public static final int PUBLISH_POST_CONTENT_BAD = 10059;// 发帖存在非法内容
        public static final int COMMENT_CONTENT_BAR = 10060;// 回复内容包含版规禁止事项
        public static final int USER_FORUM_NOT_PUBLISH_PERMISSION = 10061;// 没发帖权限
        public static final int USER_FORUM_COMMENT_PERMISSION = 10062;// 没回帖权限
        public static final int PUBLISH_TITLE_BAR = 10063;// 发布内容标题包含版规禁止事项
        /**
         * Unmapped, like the two number limits below, so none of 10064 to 10066 resolve to text
         * through ErrorMsg.
         */
        public static final int PUBLISH_COMMENT_DATE_LIMIT = 10064;// 对不起请先输入验证码，输入后即可正常回帖
        public static final int PUBLISH_POST_NUMBER_LIMIT = 10065;// 您的帖子数目超出限制
        public static final int PUBLISH_COMMENT_NUMBER_LIMIT = 10066;// 您的评论数目超出限制
        public static final int PARAM_ERROR = 10067;// 参数错误
        /**
         * Unmapped; a lookup for 10068 gives -1 or null.
         */
        public static final int COMMENT_NOT_BELONG_POST = 10068;// 回复不属于该帖子
        public static final int POST_SHIELD = 10069;// 帖子被屏蔽
        /**
         * Mapped to post_not_favour_tip, not to a resource named after this constant.
         */
        public static final int POST_NOT_FAVOUR_2 = 10070;// 非法操作，无权限访问指定论坛
        public static final int DELETE_POST_LIMIT = 10072;// 发帖才能删除自己的帖子
        public static final int UPLOAD_IMAGE_LIMIT = 10074;// 新版接口才可以上传图片
        public static final int POST_COMMENT_CLOSE = 10075;// 帖子已经关闭回复
        /**
         * Has no entry in ErrorMsgMap.
         */
        public static final int ATTACHMENT_ID_ERROR = 10079;// 上传图片id错误
        /**
         * Mapped to user_not_permission_forum, a resource whose name does not follow the constant.
         */
        public static final int FORUM_NOT_PERMISSION = 10085;//用户禁止访问版块权限
        public static final int PHOTOGRAPH_ID_ILLGAL = 10092;// 相册ID非法
        public static final int PHOTOGRAPH_NOT_EXISTS = 10093;// 相册不存在
        public static final int PHOTOGRAPH_DELETE = 10094;// 相册被删除
        public static final int PHOTOGRAPH_NOT_UPLOAD_IMAGE = 10095;// 相册无上传图片权限
        public static final int PHOTOGRAPH_FAVOUR_REPEAT = 10099;// 相册已经点过赞
        public static final int PHOTOGRAPH_FAVOUR_NOT = 10101;// 不能给相册点赞评论
        public static final int PHOTOGRAPH_COMMENT_NOT_PERMISSION = 10104;// 当前分区不允许回复
        public static final int PHOTOGRAPH_COMMENT_EMPTY = 10105;// 回复图集内容不能为空
        public static final int PHOTOGRAPH_COMMENT_REPLY_NOT_EXISTS = 10106;// 回复对象不存在
        public static final int PHOTOGRAPH_COMMENT_OBJECT_ERROR = 10110;// 回复对象错误
        /**
         * This code and 10131 share one message resource.
         */
        public static final int POST_COMMENT_LIMIT = 10130;//失效回复限制
        public static final int POST_COMMENT_EXPIRED = 10131;//无效回复


    }

    /**
     * Turns an error code into a user-facing message in two steps: first code to string resource
     * id through the static table, then id to text through the application context.
     */
    public static class ErrorMsg {
        /**
         * Keys are ErrCode values and values are R.string ids. Within this class only the static
         * block writes to it, once, when ErrorMsg is first loaded.
         */
        public static final Map<Integer, Integer> ErrorMsgMap = new HashMap<Integer, Integer>();
            static{
                // Its return value is not used. The map stores only resource ids, and text is
                // resolved later in getMsg.
                FlymebbsApplication.getContext();
                // Each put pairs one code with one string. If a code were put twice, the HashMap
                // would keep only the later resource id.
                ErrorMsg.ErrorMsgMap.put(ErrCode.API_NOT_EXITS, R.string.api_not_exist);
                ErrorMsg.ErrorMsgMap.put(ErrCode.PARAMS_TOKEN_ERROR, R.string.params_token_error);
                ErrorMsg.ErrorMsgMap.put(ErrCode.ACCESS_TOKEN_OVERDUE, R.string.access_token_overdue);
                ErrorMsg.ErrorMsgMap.put(ErrCode.ACCESS_TOKEN_NOT_TRANSFER, R.string.access_token_not_transfer);
                ErrorMsg.ErrorMsgMap.put(ErrCode.POST_ID_NOT_EXITS, R.string.post_id_not_exits);
                ErrorMsg.ErrorMsgMap.put(ErrCode.SYSTEM_ERROR, R.string.system_error);
                ErrorMsg.ErrorMsgMap.put(ErrCode.SYSTEM_ERROR_2, R.string.system_error_2);
                ErrorMsg.ErrorMsgMap.put(ErrCode.ACCESS_TOKEN_NULL, R.string.access_token_null);
                ErrorMsg.ErrorMsgMap.put(ErrCode.PARAM_USER_ID_NULL, R.string.param_user_id_null);
                ErrorMsg.ErrorMsgMap.put(ErrCode.ACCESS_TOKEN_CHECK_ERROR, R.string.access_token_check_error);
                ErrorMsg.ErrorMsgMap.put(ErrCode.FORUM_ID_LLLEGAL, R.string.forum_id_lllegal);
                ErrorMsg.ErrorMsgMap.put(ErrCode.POST_ID_LLLEGAL, R.string.post_id_lllegal);
                ErrorMsg.ErrorMsgMap.put(ErrCode.POST_NOT_EXITS, R.string.post_not_exits);
                ErrorMsg.ErrorMsgMap.put(ErrCode.FORUM_NOT_EXITS, R.string.forum_not_exits);
                ErrorMsg.ErrorMsgMap.put(ErrCode.USERGROUP_NOT_PERMISSION, R.string.usergroup_not_permission);
                ErrorMsg.ErrorMsgMap.put(ErrCode.USER_FORUM_NOT_OPERATION, R.string.user_forum_not_operation);
                ErrorMsg.ErrorMsgMap.put(ErrCode.POST_DELETE, R.string.post_delete);
                ErrorMsg.ErrorMsgMap.put(ErrCode.PARAM_CODE_LOSE, R.string.param_code_lose);
                ErrorMsg.ErrorMsgMap.put(ErrCode.PARAM_CODE_CLIENTID_LOSE, R.string.param_code_clientid_lose);
                ErrorMsg.ErrorMsgMap.put(ErrCode.PARAM_ACCESS_TOKEN_FAIL, R.string.param_access_token_fail);
                ErrorMsg.ErrorMsgMap.put(ErrCode.REQUEST_USER_INFO_FAIL, R.string.request_user_info_fail);
                ErrorMsg.ErrorMsgMap.put(ErrCode.REQUEST_USER_CENTER_INFO_FAIL, R.string.request_user_center_info_fail);
                ErrorMsg.ErrorMsgMap.put(ErrCode.HANDLE_USER_CENTER_INFO_FAIL, R.string.handle_user_center_info_fail);
                ErrorMsg.ErrorMsgMap.put(ErrCode.HANDLE_USER_INFO_FAIL, R.string.handle_user_info_fail);
                ErrorMsg.ErrorMsgMap.put(ErrCode.POST_ID_PARAM_LOSE, R.string.post_id_param_lose);
                ErrorMsg.ErrorMsgMap.put(ErrCode.POST_CLOSE, R.string.post_close);
                ErrorMsg.ErrorMsgMap.put(ErrCode.FORUM_NEED_PASSWORD, R.string.forum_need_password);
                ErrorMsg.ErrorMsgMap.put(ErrCode.POST_NOT_COMMENT_PERMISSION, R.string.post_not_comment_permission);
                ErrorMsg.ErrorMsgMap.put(ErrCode.POST_COMMENT_TITLE_NOT_NULL, R.string.post_comment_title_not_null);
                ErrorMsg.ErrorMsgMap.put(ErrCode.POST_COMMENT_CONTENT_NOT_NULL, R.string.post_comment_content_not_null);
                ErrorMsg.ErrorMsgMap.put(ErrCode.IMAGE_NOT_UPLOAD, R.string.image_not_upload);
                ErrorMsg.ErrorMsgMap.put(ErrCode.IMAGE_UPLOAD_FAIL, R.string.image_upload_fail);
                ErrorMsg.ErrorMsgMap.put(ErrCode.IMAGE_ERROR, R.string.image_error);
                ErrorMsg.ErrorMsgMap.put(ErrCode.IMAGE_FORMAT_ERROR, R.string.image_format_error);
                ErrorMsg.ErrorMsgMap.put(ErrCode.IMAGE_SIZE_LIMIT, R.string.image_size_limit);
                ErrorMsg.ErrorMsgMap.put(ErrCode.IMAGE_MOVING_ERROR, R.string.image_moving_error);
                ErrorMsg.ErrorMsgMap.put(ErrCode.POST_COMMENT_NOT_EXITS, R.string.post_comment_not_exits);
                ErrorMsg.ErrorMsgMap.put(ErrCode.CATEGORY_ID_LLLIGAL, R.string.category_id_llligal);
                ErrorMsg.ErrorMsgMap.put(ErrCode.POST_TITLE_NOT_NULL, R.string.post_title_not_null);
                ErrorMsg.ErrorMsgMap.put(ErrCode.POST_CONTENT_NOT_NULL, R.string.post_content_not_null);
                ErrorMsg.ErrorMsgMap.put(ErrCode.CATEGORY_NOT_EXITS, R.string.category_not_exits);
                ErrorMsg.ErrorMsgMap.put(ErrCode.CATEGORY_NOT_BELONG_FORUM, R.string.category_not_belong_forum);
                ErrorMsg.ErrorMsgMap.put(ErrCode.POST_RESOURCE_LENGTH_LIMIT, R.string.post_resource_length_limit);
                ErrorMsg.ErrorMsgMap.put(ErrCode.USERGROUP_NOT_FAVOUR_PERMISSION, R.string.usergroup_not_favour_permission);
                ErrorMsg.ErrorMsgMap.put(ErrCode.POST_NOT_FAVOUR, R.string.post_not_favour);
                ErrorMsg.ErrorMsgMap.put(ErrCode.POST_FAVOUR_NOT_SELF, R.string.post_favour_not_self);
                ErrorMsg.ErrorMsgMap.put(ErrCode.POST_FAVOUR_REPEAT, R.string.post_favour_repeat);
                ErrorMsg.ErrorMsgMap.put(ErrCode.POST_COLLECTED_REPEAT, R.string.post_collected_repeat);
                ErrorMsg.ErrorMsgMap.put(ErrCode.COLLECTED_DELETE_FAIL, R.string.collected_delete_fail);
                ErrorMsg.ErrorMsgMap.put(ErrCode.USERGROUP_NOT_SIGN, R.string.usergroup_not_sign);
                ErrorMsg.ErrorMsgMap.put(ErrCode.SIGN_TODAY, R.string.sign_today);
                ErrorMsg.ErrorMsgMap.put(ErrCode.PUBLISH_CONTENT_BAD, R.string.publish_content_bad);
                ErrorMsg.ErrorMsgMap.put(ErrCode.COMMENT_EXAMINE, R.string.comment_examine);
                ErrorMsg.ErrorMsgMap.put(ErrCode.PUBLISH_POST_CONTENT_BAD, R.string.publish_post_content_bad);
                ErrorMsg.ErrorMsgMap.put(ErrCode.COMMENT_CONTENT_BAR, R.string.comment_content_bar);
                ErrorMsg.ErrorMsgMap.put(ErrCode.USER_FORUM_NOT_PUBLISH_PERMISSION, R.string.user_forum_not_publish_permission);
                ErrorMsg.ErrorMsgMap.put(ErrCode.USER_FORUM_COMMENT_PERMISSION, R.string.user_forum_comment_permission);
                ErrorMsg.ErrorMsgMap.put(ErrCode.PUBLISH_TITLE_BAR, R.string.publish_title_bar);
                ErrorMsg.ErrorMsgMap.put(ErrCode.PARAM_ERROR, R.string.param_error);
                ErrorMsg.ErrorMsgMap.put(ErrCode.POST_SHIELD, R.string.post_shield);
                ErrorMsg.ErrorMsgMap.put(ErrCode.UPLOAD_IMAGE_LIMIT, R.string.upload_image_limit);
                ErrorMsg.ErrorMsgMap.put(ErrCode.POST_COMMENT_CLOSE, R.string.post_comment_close);
                // Listed before 10085 and the photo codes but numerically between 10070 and 10074;
                // order here does not affect lookups.
                ErrorMsg.ErrorMsgMap.put(ErrCode.DELETE_POST_LIMIT, R.string.delete_post_limit);
                ErrorMsg.ErrorMsgMap.put(ErrCode.FORUM_NOT_PERMISSION, R.string.user_not_permission_forum);
                ErrorMsg.ErrorMsgMap.put(ErrCode.PHOTOGRAPH_ID_ILLGAL, R.string.photograph_id_illgal);
                ErrorMsg.ErrorMsgMap.put(ErrCode.PHOTOGRAPH_NOT_EXISTS, R.string.photograph_not_exists);
                ErrorMsg.ErrorMsgMap.put(ErrCode.PHOTOGRAPH_DELETE, R.string.photograph_delete);
                ErrorMsg.ErrorMsgMap.put(ErrCode.PHOTOGRAPH_NOT_UPLOAD_IMAGE, R.string.photograph_not_upload_image);
                ErrorMsg.ErrorMsgMap.put(ErrCode.PHOTOGRAPH_COMMENT_NOT_PERMISSION, R.string.photograph_comment_not_permission);
                ErrorMsg.ErrorMsgMap.put(ErrCode.PHOTOGRAPH_COMMENT_EMPTY, R.string.photograph_comment_empty);
                ErrorMsg.ErrorMsgMap.put(ErrCode.PHOTOGRAPH_COMMENT_REPLY_NOT_EXISTS, R.string.photograph_comment_reply_not_exists);
                ErrorMsg.ErrorMsgMap.put(ErrCode.PHOTOGRAPH_COMMENT_OBJECT_ERROR, R.string.photograph_comment_object_error);
                ErrorMsg.ErrorMsgMap.put(ErrCode.PHOTOGRAPH_FAVOUR_REPEAT, R.string.photograph_favour_repeat);
                ErrorMsg.ErrorMsgMap.put(ErrCode.PHOTOGRAPH_FAVOUR_NOT, R.string.photograph_favour_not);
                // 10070 appears near the end of the block, out of numeric order, and uses the tip
                // wording resource.
                ErrorMsg.ErrorMsgMap.put(ErrCode.POST_NOT_FAVOUR_2, R.string.post_not_favour_tip);
                ErrorMsg.ErrorMsgMap.put(ErrCode.POST_COMMENT_LIMIT, R.string.post_comment_limit_error);
                // Same resource as POST_COMMENT_LIMIT, so 10130 and 10131 show identical text.
                ErrorMsg.ErrorMsgMap.put(ErrCode.POST_COMMENT_EXPIRED, R.string.post_comment_limit_error);
            }

        /**
         * Returns the string resource id for a code, or -1 when the map has no entry. For example,
         * 10004 gives R.string.access_token_overdue, while 10002, 200 or an undefined 10024 each
         * give -1.
         */
        public static int getMsgID(int errCode) {
            // get boxes the int, so the lookup matches by value. The null check guards the
            // unboxing on the return line, which would otherwise throw NullPointerException for an
            // unmapped code.
            if(ErrorMsg.ErrorMsgMap.get(errCode) == null){
                return -1;
            }else{
                return ErrorMsg.ErrorMsgMap.get(errCode);
            }
        }

        /**
         * Returns the message text for a code, or null when it is unmapped, such as 200 or 10064.
         * The text is resolved on every call, so it follows the context's current resources.
         */
        public static String getMsg(int errCode) {
            if(ErrorMsg.ErrorMsgMap.get(errCode) == null){
                return null;
            }else{
                // The same key is looked up a second time here, and the Integer is unboxed to the
                // resource id that getString expects.
                return FlymebbsApplication.getContext().getString(ErrorMsg.ErrorMsgMap.get(errCode));
            }
        }

    }
}
