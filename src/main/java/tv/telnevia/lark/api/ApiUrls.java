package tv.telnevia.lark.api;

import tv.telnevia.lark.App;

/**
 * API 服务器地址
 */
public class ApiUrls {
    /**
     * 初始化应用配置
     */
    public static String initConfig = App.apiHost + "v1/config/init/config";
    /**
     * 上报app error
     */
    public static String reportAppError = App.apiHost + "v1/history/reporter/apperr";
    /**
     * 文件签名
     */
    public static String fileSign = App.apiHost + "v1/file/file/sign";
    /**
     * 好友分享
     */
    public static String shareFriends = App.apiHost + "v1/user/friends-int/share";
    /**
     * 获取验证码
     */
    public static String captcha = App.apiHost + "v2/user/auth/captcha";
    /**
     * 获取JS地址
     */
    public static String jsUrl = App.apiHost + "v2/user/auth/get-js-url";
    /**
     * 获取手机验证码
     */
    public static String phoneCaptcha = App.apiHost + "v1/user/auth/get-phone-captcha";

    /**
     * 获取第三方Token
     */
    public static String thirdToken = App.apiHost + "v1/user/auth/third-token";

    /**
     * 登录
     */
    public static String login = App.apiHost + "v1/user/auth/login";
    /**
     * QQ登录
     */
    public static String qqLogin = App.apiHost + "v1/user/auth/qqlogin";
    /**
     * 微信登录
     */
    public static String wxLogin = App.apiHost + "v1/user/auth/wxlogin";
    /**
     * 退出登录
     */
    public static String logout = App.apiHost + "v1/user/user/logout";
    /**
     * 获取用户等级接口
     */
    public static String userLevel = App.apiHost + "v1/user-level";

    /**
     * 根据类型获取内容接口
     */
    public static String specialByType = App.apiHost + "v1/music/get-special-by-type";


    /**
     * 开始匹配
     */
    public static String matchingStart = App.apiHost + "v1/music/matching/start";


    /**
     * 获取IM的TOKEN
     */
    public static String imToken = App.apiHost + "v1/user/user/im-token";
    /**
     * 快捷聊天
     */
    public static String quickSpeakList = App.apiHost + "v1/config/quick-speak-list";
    /**
     * 用户录音记录
     */
    public static String userRecord = App.apiHost + "v1/music/user-record";

    /**
     * 首页横幅
     */
    public static String banners = App.apiHost + "v1/home/banners";

    /**
     * 消息设置接口
     */
    public static String messageSetting = App.apiHost + "v1/user/setting/message-setting";

    /**
     * 位置设置接口
     */
    public static String locationSetting = App.apiHost + "v1/user/setting/location-setting";

    /**
     * 设置首页接口
     */
    public static String settingIndex = App.apiHost + "v1/user/setting/index";

    /**
     * 推荐设置接口
     */
    public static String recommendSetting = App.apiHost + "v1/user/setting/recommend-setting";

    /**
     * 绑定账号接口
     */
    public static String bindUser = App.apiHost + "v1/user/user/bind";

    /**
     * 初始化版本信息
     */
    public static String initVersion = App.apiHost + "v1/config/init/version";



    /**
     * 用户资料
     */
    public static String userDetail = App.apiHost + "v1/user/info/userdetail";

    /**
     * 用户简要信息
     */
    public static String userSimple = App.apiHost + "v1/user/info/usersimple";
    /**
     * 修改用户信息
     */
    public static String modifyUser = App.apiHost + "v1/user/user/modify";

    /**
     * 专辑信息
     */
    public static String album = App.apiHost + "v1/user/album";

    /**
     * 专辑排序
     */
    public static String sortAlbum = App.apiHost + "v1/user/sort-album";

    /**
     * 修改专辑信息
     */
    public static String updateAlbum = App.apiHost + "v1/user/album/update";
    /**
     * 专辑点赞
     */
    public static String likeAlbum = App.apiHost + "v1/user/album/like";


    /**
     * 粉丝列表
     */
    public static String fansList = App.apiHost + "v1/user/friend/fans-list";
    /**
     * 关注列表
     */
    public static String attentionList = App.apiHost + "v1/user/friend/attention-list";
    /**
     * 互相关注列表
     */
    public static String mutualConcernList = App.apiHost + "v1/user/friend/mutual-concern-list";

    /**
     * 举报原因列表
     */
    public static String reportReason =App.apiHost +"v1/history/report-reason";

    /**
     * 举报接口
     */
    public static String report = App.apiHost +"v1/history/report";

    /**
     * 添加关注
     */
    public static String addFriend =App.apiHost +"v1/user/friend/add";

    /**
     * 取消关注
     */
    public static String cancelFriend =App.apiHost +"v1/user/friend/cancel";

    /**
     * 是否关注
     */
    public static String isAttention =App.apiHost +"v1/user/friend/is-attention";

    /**
     * 发言统计
     */
    public static String speakStat =App.apiHost +"v1/music/speak-stat";

    /**
     * 举报
     */
    public static String reportRecord =App.apiHost +"v1/history/report";




    /**
     * 搜索用户
     */
    public static String searchUser =App.apiHost +"v1/user/friend/user-search";
}
