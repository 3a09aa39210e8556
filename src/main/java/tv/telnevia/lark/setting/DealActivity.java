/*
 * Opens a page whose text comes entirely from the activity_deal layout, shown under the toolbar
 * that BaseUIActivity supplies and titled with the about_agreement string.
 */
package tv.telnevia.lark.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import tv.telnevia.lark.R;
import tv.telnevia.lark.common.BaseUIActivity;

/**
 * Shows the user agreement, a text kept in the app's resources (R.string.user_agreement_text).
 */
public class DealActivity extends BaseUIActivity {

    /**
     * Builds an explicit intent for this class with no extras, because the page needs no input.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, DealActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal);
        getToolbar().setVisibility(View.VISIBLE);
        getToolbar().setMiddleTitle(getString(R.string.about_agreement));
    }
}
