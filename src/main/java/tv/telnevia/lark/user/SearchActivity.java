/*
 * Hosts a SearchFragment in the layout_main container under a visible toolbar titled with the
 * add_friend string, passing it a "search_from" argument of 2.
 */
package tv.telnevia.lark.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import tv.telnevia.lark.R;
import tv.telnevia.lark.common.BaseUIActivity;

public class SearchActivity extends BaseUIActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        getToolbar().setMiddleTitle(getString(R.string.add_friend));
        getToolbar().setVisibility(View.VISIBLE);
        SearchFragment searchFragment = new SearchFragment();
        searchFragment.setArguments(new Bundle());
        // getArguments reads back the Bundle set on the line above, so the value is written into
        // the fragment's own arguments.
        Bundle args = searchFragment.getArguments();
        if (args != null) {
            args.putInt("search_from", 2);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace clears anything already in layout_main before adding the fragment.
        fragmentTransaction.replace(R.id.layout_main, searchFragment);
        fragmentTransaction.commit();
    }
}
