package tv.telnevia.lark.game.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import tv.telnevia.lark.R;
import tv.telnevia.lark.api.model.MKUser;
import tv.telnevia.lark.common.BaseDialog;
import tv.telnevia.lark.common.data.EventBusKeyDefine;
import tv.telnevia.lark.common.sound.image.ImageLoader2;
import tv.telnevia.lark.login.session.UserSession;
import tv.telnevia.lark.user.model.AttentionStatusBean;
import tv.telnevia.lark.user.model.SimpleUser;
import tv.telnevia.lark.util.FollowApi;

/**
 * 房间内的用户名片：头像、昵称、ID，别人的名片可以关注或取消关注。关注成功后发送 EventBus 189（带 SimpleUser）
 */
public class UserInfoDialog extends BaseDialog
{
	private int uid;
	private SimpleUser user;
	private AttentionStatusBean attentionStatus;

	private ImageView avatarImage;
	private TextView nickText;
	private TextView uidText;
	private TextView followButton;

	public UserInfoDialog(Context context)
	{
		super(context);
	}

	/**
	 * 已经显示时立即换成这个用户
	 */
	public void setUid(int uid)
	{
		this.uid = uid;
		if (isShowing())
		{
			loadUser();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_game_user_info);
		avatarImage = (ImageView) findViewById(R.id.user_info_avatar_img);
		nickText = (TextView) findViewById(R.id.user_info_nick_txt);
		uidText = (TextView) findViewById(R.id.user_info_uid_txt);
		followButton = (TextView) findViewById(R.id.user_info_follow_txt);
		followButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				toggleFollow();
			}
		});
	}

	@Override
	public void show()
	{
		super.show();
		loadUser();
	}

	private void loadUser()
	{
		user = null;
		attentionStatus = null;
		nickText.setText("");
		uidText.setText(String.format(getContext().getString(R.string.profile_uid), uid));
		avatarImage.setImageResource(R.drawable.circle_place_holder_white);

		MKUser self = UserSession.loadUser();
		boolean isSelf = self != null && self.getUid() == uid;
		followButton.setVisibility(isSelf ? View.GONE : View.VISIBLE);
		followButton.setText(R.string.follow);

		FollowApi.getUserInfo(uid, new FollowApi.FollowCallback()
		{
			@Override
			public void onSuccess(Object data, String msg, int statusCode)
			{
				user = (SimpleUser) data;
				nickText.setText(user.getNick());
				ImageLoader2.loadCircle(getContext(), user.getPhotoUrl(), R.drawable.circle_place_holder_white,
						R.drawable.circle_place_holder_white, avatarImage);
			}

			@Override
			public void onError(int errorCode, String message)
			{
			}
		});
		if (!isSelf)
		{
			loadAttentionStatus();
		}
	}

	private void loadAttentionStatus()
	{
		FollowApi.getAttentionStatus(uid, new FollowApi.FollowCallback()
		{
			@Override
			public void onSuccess(Object data, String msg, int statusCode)
			{
				attentionStatus = (AttentionStatusBean) data;
				// 0、2 未关注；1 已关注；3 互相关注
				switch (attentionStatus.getAttentionStatus())
				{
					case 1:
						followButton.setText(R.string.followed);
						break;
					case 3:
						followButton.setText(R.string.each_other_follow);
						break;
					default:
						followButton.setText(R.string.follow);
						break;
				}
			}

			@Override
			public void onError(int errorCode, String message)
			{
			}
		});
	}

	private void toggleFollow()
	{
		// 关系还没拉到时不处理
		if (attentionStatus == null)
		{
			return;
		}
		int status = attentionStatus.getAttentionStatus();
		FollowApi.FollowCallback callback = new FollowApi.FollowCallback()
		{
			@Override
			public void onSuccess(Object data, String msg, int statusCode)
			{
				if ((status == 0 || status == 2) && user != null)
				{
					EventBus.getDefault().post(new EventBusKeyDefine.EventBusMsgData<>(189, user));
				}
				loadAttentionStatus();
			}

			@Override
			public void onError(int errorCode, String message)
			{
			}
		};
		if (status == 0 || status == 2)
		{
			FollowApi.follow(uid, callback);
		}
		else
		{
			FollowApi.unfollow(uid, callback);
		}
	}
}
