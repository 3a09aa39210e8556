package tv.telnevia.lark.user.model;

/**
 * One report reason offered by the server.
 */
public class ReportReason {
    private long rid;
    private String content;

    public long getRid() {
        return rid;
    }

    public String getContent() {
        return content;
    }
}
