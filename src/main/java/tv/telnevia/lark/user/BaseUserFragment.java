package tv.telnevia.lark.user;

import android.os.Bundle;
import android.support.annotation.Nullable;

import tv.telnevia.lark.common.BaseFragment;

/**
 * Base of the follow-list pages. userId is the user whose lists are shown, from the "follow_uid"
 * argument that FollowerActivity puts.
 */
public abstract class BaseUserFragment extends BaseFragment {
    protected int userId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getInt("follow_uid");
        }
    }
}
