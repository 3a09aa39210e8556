/*
 * Holds one dialog entry's title, plus a tag and flag bits that can be set; only the title has a
 * getter, and setFlags is package-private.
 */
package tv.telnevia.lark.view;

public class DialogItem {
    private CharSequence title;
    @SuppressWarnings("unused")
    private Object tag;
    @SuppressWarnings("unused")
    private int flags;

    public DialogItem(CharSequence title) {
        this.title = title;
    }

    void setFlags(int flags) {
        this.flags = flags;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
