/*
 * String identifiers for the phone, weixin and qq account types.
 */
package tv.telnevia.lark.account.data;

public class AccountConst {

    public final static String ACCOUNT_TYPE_PHONE = "phone";
    public final static String ACCOUNT_TYPE_WX = "weixin";
    public final static String ACCOUNT_TYPE_QQ = "qq";

}
