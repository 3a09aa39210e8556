package tv.telnevia.lark.user;

import android.os.Bundle;
import android.support.annotation.Nullable;

import java.util.List;

import tv.telnevia.lark.common.BaseFragment;
import tv.telnevia.lark.user.model.FollowBean;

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

    /**
     * The row of the user uid in rows now, or -1. A follow or unfollow answer finds its row by this,
     * since a refresh or another row's unfollow may have moved or dropped it since the tap.
     */
    protected static int rowOf(List<FollowBean.User> rows, int uid) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getUid() == uid) {
                return i;
            }
        }
        return -1;
    }
}
