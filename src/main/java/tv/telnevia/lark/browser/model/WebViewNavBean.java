/*
 * Serializable holder of six on/off flags for a web view's navigation bar: share, refresh,
 * go-back, title, close and all. Each flag is a string that defaults to "0", and its hide method
 * returns true only when the string equals "1". So null, "0" or any other value leaves the item
 * shown.
 */
package tv.telnevia.lark.browser.model;

import java.io.Serializable;

public class WebViewNavBean implements Serializable {

    //分享
    private String share = "0";

    //刷新
    private String refresh = "0";

    //回退
    private String goback = "0";

    //标题
    private String title = "0";

    //关闭
    private String close = "0";

    //全部隐藏
    private String all = "0";

    public String getShare() {
        return share;
    }

    /**
     * equals is called on the literal, so a null set through setShare yields false instead of
     * throwing.
     */
    public boolean hideShare() {
        return "1".equals(share);
    }
    public void setShare(String share) {
        this.share = share;
    }

    public String getRefresh() {
        return refresh;
    }

    public boolean hideRefresh() {
        return "1".equals(refresh);
    }
    public void setRefresh(String refresh) {
        this.refresh = refresh;
    }

    public String getGoback() {
        return goback;
    }

    public boolean hideGoBack() {
        return "1".equals(goback);
    }
    public void setGoback(String goback) {
        this.goback = goback;
    }

    public String getTitle() {
        return title;
    }

    public boolean hideTitle() {
        return "1".equals(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getClose() {
        return close;
    }

    public boolean hideClose() {
        return "1".equals(close);
    }

    public void setClose(String close) {
        this.close = close;
    }

    public String getAll() {
        return all;
    }

    public void setAll(String all) {
        this.all = all;
    }

    /**
     * hideAll reads only the all field and does not combine the other five flags.
     */
    public boolean hideAll() {
        return "1".equals(all);
    }
}
