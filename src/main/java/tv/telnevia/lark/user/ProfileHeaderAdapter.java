/*
 * Renders the profile header as the one row of a pull-zoom RecyclerView. Each setter stores its
 * data in a field and repaints at once through bindAlbums or bindInfo. Before onCreateViewHolder
 * has stored the single holder, those calls return early, and onBindViewHolder later paints
 * everything from the stored fields. The album banner is a ViewPager fed by AlbumPagerAdapter from
 * the shared albums list, and the like row follows its current page. Taps go to
 * ProfileHeaderListener, and the image watcher built in the constructor shows the photos full
 * screen with a download overlay.
 */
package tv.telnevia.lark.user;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.ielse.imagewatcher.ImageWatcherHelper;

import java.util.ArrayList;
import java.util.List;

import tv.telnevia.lark.R;
import tv.telnevia.lark.common.sound.image.ImageLoader2;
import tv.telnevia.lark.common.view.ToastUtil;
import tv.telnevia.lark.user.model.AttentionStatusBean;
import tv.telnevia.lark.user.model.SimpleUser;
import tv.telnevia.lark.user.model.UserAlbumBean;
import tv.telnevia.lark.user.view.DecorationLayout;
import tv.telnevia.lark.util.AgeCalculator;
import tv.telnevia.lark.util.ImageWatcherLoader;
import tv.telnevia.lark.view.badgetextview.MaterialBadgeTextView;
import tv.telnevia.lark.view.pullzoom.PullZoomRecyclerView;

/**
 * The profile page's single row: the album banner (it stretches when the list is pulled, and a
 * tap opens the photos full screen), avatar, nick, uid, gender and age, location, follow counts,
 * game record and the follow button. Each setter shows its data at once.
 */
public class ProfileHeaderAdapter extends RecyclerView.Adapter<ProfileHeaderAdapter.HeaderHolder> {
    private final Activity activity;
    private final PullZoomRecyclerView recyclerView;
    private final ProfileHeaderListener listener;
    private final ImageWatcherHelper imageWatcher;
    /**
     * The one header holder, null until onCreateViewHolder runs. bindAlbums and bindInfo return
     * early while it is null, and bindZan expects it to be set.
     */
    private HeaderHolder holder;

    /**
     * Never null: it starts empty, and setAlbums swaps a null album list for an empty one. The
     * banner pages, the like row, the like tap and photo saving all index into it by page number.
     */
    private List<UserAlbumBean.Album> albums = new ArrayList<>();
    private String avatar;
    private String nick;
    private int uid;
    private String birthDay;
    private int sex;
    private String location;
    private SimpleUser.Attention attention;
    private SimpleUser.GameRecord gameRecord;
    private AttentionStatusBean attentionStatus;

    public ProfileHeaderAdapter(Activity activity, PullZoomRecyclerView recyclerView, ProfileHeaderListener listener) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.listener = listener;
        // The overlay shown over the full-screen viewer. As a page change listener it follows the
        // viewer's paging, and its download button passes the page on view to savePhoto.
        final DecorationLayout decoration = new DecorationLayout(activity);
        decoration.setOnDownloadClickListener((view, currentPage) -> savePhoto(currentPage));
        imageWatcher = ImageWatcherHelper.with(activity, new ImageWatcherLoader())
                .setOtherView(decoration)
                .addOnPageChangeListener(decoration);
        // Told after the current layout pass, so the listener may start loading at once.
        recyclerView.post(() -> listener.onImageWatcherReady(imageWatcher));
    }

    /**
     * The album banner; null until the header is shown.
     */
    public Object getBanner() {
        return holder == null ? null : holder.banner;
    }

    /**
     * Replaces the whole album list and the uid, then rebuilds the banner. The new list may be
     * shorter than the old one, so every lookup by page checks the index against albums.size()
     * first.
     */
    public void setAlbums(UserAlbumBean bean, int uid) {
        this.albums = bean.getAlbum() == null ? new ArrayList<>() : bean.getAlbum();
        this.uid = uid;
        bindAlbums();
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
        bindInfo();
    }

    public void setNick(String nick) {
        this.nick = nick;
        bindInfo();
    }

    public void setUid(int uid) {
        this.uid = uid;
        bindInfo();
    }

    /**
     * sex 1 selects the blue boy badge and any other value the pink girl badge; birthDay drives
     * the age shown in the same badge.
     */
    public void setGender(String birthDay, int sex) {
        this.birthDay = birthDay;
        this.sex = sex;
        bindInfo();
    }

    public void setLocation(String location) {
        this.location = location;
        bindInfo();
    }

    public void setAttention(SimpleUser.Attention attention) {
        this.attention = attention;
        bindInfo();
    }

    public void setGameRecord(SimpleUser.GameRecord gameRecord) {
        this.gameRecord = gameRecord;
        bindInfo();
    }

    public void setAttentionStatus(AttentionStatusBean attentionStatus) {
        this.attentionStatus = attentionStatus;
        bindInfo();
    }

    @NonNull
    @Override
    public HeaderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Kept in a field so that setters called later can repaint without a rebind. The banner is
        // handed to the pull-zoom list as the view that stretches when the list is pulled.
        holder = new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_header, parent, false));
        recyclerView.setZoomView(holder.banner);
        holder.zanLayout.setOnClickListener(v -> onZanClick(v));
        holder.mutualLayout.setOnClickListener(v -> listener.onMutualFollowClick());
        holder.followsLayout.setOnClickListener(v -> listener.onFollowsClick());
        holder.fansLayout.setOnClickListener(v -> listener.onFansClick());
        holder.attentionText.setOnClickListener(v -> listener.onAttentionClick());
        // Swiping to another photo repaints the like row, because that row shows only the current
        // page's likes.
        holder.banner.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                bindZan();
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull HeaderHolder holder, int position) {
        // Paints from the stored fields into the holder field rather than the parameter; these are
        // the same object while only one holder exists.
        bindAlbums();
        bindInfo();
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    /**
     * Counts the like locally before the listener is told: a photo with 4 likes shows 5 and the
     * pressed icon at once. Each tap adds one, whether or not the photo was already liked. With no
     * photos the current item is 0 and the size is 0, so a tap does nothing.
     */
    private void onZanClick(View v) {
        int position = holder.banner.getCurrentItem();
        if (position >= albums.size()) {
            return;
        }
        UserAlbumBean.Album album = albums.get(position);
        album.setLikeCount(album.getLikeCount() + 1);
        album.setHasLike(1);
        bindZan();
        listener.onZanClick(v, position);
    }

    /**
     * Called with the page on view in the full-screen viewer; a page at or past the end of albums
     * is ignored. A toast reports the result either way.
     */
    private void savePhoto(int page) {
        if (page >= albums.size()) {
            return;
        }
        ImageLoader2.saveImage(activity, albums.get(page).getPhotoUrl(), new ImageLoader2.SaveCallback() {
            @Override
            public void onSuccess(String path) {
                ToastUtil.showCached(activity.getString(R.string.saved_to_album));
            }

            @Override
            public void onFailure() {
                ToastUtil.showCached(activity.getString(R.string.save_failed));
            }
        });
    }

    private void bindAlbums() {
        if (holder == null) {
            return;
        }
        // A new adapter is set instead of notifying the old one, so the pager builds every page
        // again from the current list.
        holder.banner.setAdapter(new AlbumPagerAdapter());
        holder.emptyAlbumImage.setVisibility(albums.isEmpty() ? View.VISIBLE : View.GONE);
        bindZan();
    }

    private void bindZan() {
        // Needs a non-null holder. A page index past the list hides the row; with an empty album,
        // index 0 equals size 0, so the row is hidden.
        int position = holder.banner.getCurrentItem();
        if (position >= albums.size()) {
            holder.zanLayout.setVisibility(View.GONE);
            return;
        }
        UserAlbumBean.Album album = albums.get(position);
        holder.zanLayout.setVisibility(View.VISIBLE);
        holder.zanImage.setImageResource(album.isHasLike() ? R.drawable.ic_profile_zan_pressed : R.drawable.ic_profile_zan_press);
        holder.zanText.setText(String.valueOf(album.getLikeCount()));
    }

    private void bindInfo() {
        if (holder == null) {
            return;
        }
        // The same white circle placeholder is used while loading and when the load fails; the
        // avatar string is passed to ImageLoader2 as it is.
        ImageLoader2.loadCircle(activity, avatar, R.drawable.circle_place_holder_white, R.drawable.circle_place_holder_white, holder.avatarImage);
        holder.nickText.setText(TextUtils.isEmpty(nick) ? "" : nick);
        // The uid is put into the profile_uid format string; before any uid is set it shows 0.
        holder.uidText.setText(String.format(activity.getString(R.string.profile_uid), uid));

        // birth_day is yyyyMMdd; without it no age is shown.
        String age = "";
        // Example: 19950307 becomes 1995-03-07 for AgeCalculator, and the result gets a leading
        // space. Any other length leaves age empty, so the badge shows only its icon.
        if (!TextUtils.isEmpty(birthDay) && birthDay.length() == 8) {
            age = " " + AgeCalculator.getAge(birthDay.substring(0, 4) + "-" + birthDay.substring(4, 6) + "-" + birthDay.substring(6, 8));
        }
        // Only sex 1 gets the boy icon and blue; 0, 2 or any other value gets the girl icon and
        // pink.
        holder.sexAgeBadge.setCompoundDrawablesRelativeWithIntrinsicBounds(sex == 1 ? R.drawable.ic_tag_boy : R.drawable.ic_tag_girl, 0, 0, 0);
        holder.sexAgeBadge.setBackgroundColor(activity.getResources().getColor(sex == 1 ? R.color.color_1e96ff : R.color.color_fc3686));
        holder.sexAgeBadge.setText(age);
        // A null or empty location falls back to a fixed text, and a leading space is added as for
        // the age.
        holder.locationBadge.setText(" " + (TextUtils.isEmpty(location) ? "中国" : location));

        // While attention is null the three counts keep whatever they showed before. The mutual
        // area shows the concern count, follows shows the initiative count and fans shows the
        // passive count.
        if (attention != null) {
            holder.mutualCountText.setText(String.valueOf(attention.getConcernCount()));
            holder.followsCountText.setText(String.valueOf(attention.getInitiativeCount()));
            holder.fansCountText.setText(String.valueOf(attention.getPassiveCount()));
        }

        // rank and record are checked separately, so either one may be missing while the other
        // still shows.
        if (gameRecord != null && gameRecord.getRank() != null) {
            holder.championText.setText(String.valueOf(gameRecord.getRank().getChampion()));
            holder.runnerUpText.setText(String.valueOf(gameRecord.getRank().getRunnerUp()));
            holder.thirdPlaceText.setText(String.valueOf(gameRecord.getRank().getThirdPlace()));
        }
        if (gameRecord != null && gameRecord.getRecord() != null) {
            // Totals over every record entry: entries with 3 and 5 games show 8, and an empty list
            // shows 0 for all three.
            int games = 0, gets = 0, success = 0;
            for (SimpleUser.GameRecord.Record record : gameRecord.getRecord()) {
                games += record.getGames();
                gets += record.getGets();
                success += record.getSuccess();
            }
            holder.gamesText.setText(String.valueOf(games));
            holder.getsText.setText(String.valueOf(gets));
            holder.successText.setText(String.valueOf(success));
        }

        // Same looks as the follow lists: 0 and 2 offer to follow, 1 and 3 show the state.
        if (attentionStatus == null) {
            // Hidden until setAttentionStatus gives a non-null status.
            holder.attentionText.setVisibility(View.GONE);
        } else {
            holder.attentionText.setVisibility(View.VISIBLE);
            switch (attentionStatus.getAttentionStatus()) {
                case SimpleUser.RELATION_I_FOLLOW_SHE:
                    holder.attentionText.setText(R.string.followed);
                    holder.attentionText.setBackgroundResource(R.drawable.rect_50_abadb3);
                    break;
                case SimpleUser.RELATION_BOTH:
                    holder.attentionText.setText(R.string.each_other_follow);
                    holder.attentionText.setBackgroundResource(R.drawable.rect_50_abadb3);
                    break;
                // Covers 0, 2 and any other value: the pink button that offers to follow.
                default:
                    holder.attentionText.setText(R.string.plus_follow);
                    holder.attentionText.setBackgroundResource(R.drawable.rect_50_ff3d8b);
                    break;
            }
        }
    }

    /**
     * One page per album photo; a tap opens all of them full screen at that page.
     */
    private final class AlbumPagerAdapter extends PagerAdapter {
        /**
         * Reads albums at call time; bindAlbums sets a new adapter whenever the list is replaced.
         */
        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader2.load(activity, albums.get(position).getPhotoUrl(), R.drawable.bg_grey_corner_4, R.drawable.bg_grey_corner_4, imageView);
            // The Uri list is built from all photos at tap time, and the watcher opens at this
            // page's index, which was captured when the page was made.
            imageView.setOnClickListener(v -> {
                List<Uri> uris = new ArrayList<>();
                for (UserAlbumBean.Album album : albums) {
                    uris.add(Uri.parse(album.getPhotoUrl()));
                }
                imageWatcher.show(uris, position);
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes a page's view when the pager lets that page go.
            container.removeView((View) object);
        }
    }

    static final class HeaderHolder extends RecyclerView.ViewHolder {
        final ViewPager banner;
        final ImageView emptyAlbumImage, zanImage, avatarImage;
        final View zanLayout, mutualLayout, followsLayout, fansLayout;
        final TextView zanText, nickText, uidText, attentionText;
        final MaterialBadgeTextView sexAgeBadge, locationBadge;
        final TextView mutualCountText, followsCountText, fansCountText;
        final TextView championText, runnerUpText, thirdPlaceText, gamesText, getsText, successText;

        /**
         * Finds every view once by id in item_profile_header; the bind methods then read these
         * fields.
         */
        HeaderHolder(View view) {
            super(view);
            banner = view.findViewById(R.id.profile_header_banner);
            emptyAlbumImage = view.findViewById(R.id.profile_header_album_empty_img);
            zanLayout = view.findViewById(R.id.profile_header_zan_ly);
            zanImage = view.findViewById(R.id.profile_header_zan_img);
            zanText = view.findViewById(R.id.profile_header_zan_txt);
            avatarImage = view.findViewById(R.id.profile_header_avatar_img);
            nickText = view.findViewById(R.id.profile_header_nick_txt);
            uidText = view.findViewById(R.id.profile_header_uid_txt);
            sexAgeBadge = view.findViewById(R.id.profile_header_sex_age_mbtv);
            locationBadge = view.findViewById(R.id.profile_header_location_mbtv);
            attentionText = view.findViewById(R.id.profile_header_attention_txt);
            mutualLayout = view.findViewById(R.id.profile_header_mutual_ly);
            followsLayout = view.findViewById(R.id.profile_header_follows_ly);
            fansLayout = view.findViewById(R.id.profile_header_fans_ly);
            mutualCountText = view.findViewById(R.id.profile_header_mutual_count_txt);
            followsCountText = view.findViewById(R.id.profile_header_follows_count_txt);
            fansCountText = view.findViewById(R.id.profile_header_fans_count_txt);
            championText = view.findViewById(R.id.profile_header_champion_txt);
            runnerUpText = view.findViewById(R.id.profile_header_runner_up_txt);
            thirdPlaceText = view.findViewById(R.id.profile_header_third_place_txt);
            gamesText = view.findViewById(R.id.profile_header_games_txt);
            getsText = view.findViewById(R.id.profile_header_gets_txt);
            successText = view.findViewById(R.id.profile_header_success_txt);
        }
    }

    /**
     * Receives the header's events. onImageWatcherReady comes once, posted from the constructor.
     * onZanClick comes after the local like count has gone up, with the banner page index. The
     * other four come from taps on the three count areas and the follow button.
     */
    public interface ProfileHeaderListener {
        void onImageWatcherReady(ImageWatcherHelper imageWatcher);

        void onZanClick(View v, int position);

        void onMutualFollowClick();

        void onFollowsClick();

        void onFansClick();

        void onAttentionClick();
    }
}
