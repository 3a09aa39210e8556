/*
 * Subclasses the support library FileProvider without adding any behaviour; its constructor only
 * calls the superclass.
 */
package tv.telnevia.lark.common.provider;

import android.support.v4.content.FileProvider;

public class DemoFileProvider extends FileProvider {

    public DemoFileProvider() {
        super();
    }
}
