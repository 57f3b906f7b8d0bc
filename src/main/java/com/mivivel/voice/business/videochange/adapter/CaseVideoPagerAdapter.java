/*
 * Drives a paged list with one page per case video, optionally followed by a single ad page at the
 * end. The static helpers pageCount and isAdPagePosition hold the layout rule, and getItemCount,
 * getItemViewType and onBindViewHolder all use them, so item count, view type and binding agree on
 * where the ad page sits. The caller hands over the list with setData, reveals the ad page with
 * setAdPageReady, and fills that page through an AdPageBinder. Case pages bind a video player
 * whose play-state callbacks toggle a play icon. Playback is started and paused from outside
 * through playPosition and pausePosition, and is also paused when a page leaves the window.
 */
package com.mivivel.voice.business.videochange.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.voice.R;
import com.mivivel.voice.business.videochange.bean.CaseVideoBean;
import com.mivivel.voice.business.videochange.widget.CustomMedia3VideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class CaseVideoPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Marks the ad page; every other position uses the default type from super.getItemViewType,
     * which is 0 in RecyclerView.Adapter, so it never collides with this value.
     */
    private static final int VIEW_TYPE_AD_PAGE = 1;

    /**
     * Holds the adapter's own list, so later changes to the caller's list have no effect until
     * setData is called again.
     */
    private final List<CaseVideoBean> mCaseVideoList = new ArrayList<>();

    private AdPageBinder mAdPageBinder;

    /**
     * While false there is no ad page at all; while true the item count grows by one.
     */
    private boolean mAdPageReady = false;

    /**
     * The adapter only inflates the ad page and finds its media container; filling that container
     * is left entirely to this callback.
     */
    public interface AdPageBinder {
        void onBindAdPage(FrameLayout mediaContainer);
    }

    /**
     * A null list clears all case pages; either way the whole list is refreshed.
     */
    public void setData(List<CaseVideoBean> data) {
        mCaseVideoList.clear();
        if (data != null) {
            mCaseVideoList.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setAdPageBinder(AdPageBinder binder) {
        mAdPageBinder = binder;
    }

    /**
     * Returning early on an unchanged flag avoids a full refresh that would rebind every page,
     * including the playing one.
     */
    public void setAdPageReady(boolean ready) {
        if (mAdPageReady == ready) {
            return;
        }
        mAdPageReady = ready;
        notifyDataSetChanged();
    }

    /**
     * Example: 3 case videos with the ad ready gives 4 pages, where positions 0 to 2 are videos
     * and 3 is the ad; with the ad not ready it gives 3.
     */
    public static int pageCount(int caseVideoCount, boolean adPageReady) {
        return adPageReady ? caseVideoCount + 1 : caseVideoCount;
    }

    // When ready, the ad page comes right after the last case video.
    public static boolean isAdPagePosition(int position, int caseVideoCount, boolean adPageReady) {
        // With 3 videos, position 3 is the ad page only when the ad is ready; position 2 is never
        // the ad page.
        return adPageReady && position == caseVideoCount;
    }

    @Override
    public int getItemCount() {
        return pageCount(mCaseVideoList.size(), mAdPageReady);
    }

    @Override
    public int getItemViewType(int position) {
        if (isAdPagePosition(position, mCaseVideoList.size(), mAdPageReady)) {
            return VIEW_TYPE_AD_PAGE;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == VIEW_TYPE_AD_PAGE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_case_video_ad, viewGroup, false);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used; the ad
            // page keeps no view references.
            return new RecyclerView.ViewHolder(view) {
            };
        }
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_case_video, viewGroup, false);
        return new CaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (isAdPagePosition(position, mCaseVideoList.size(), mAdPageReady)) {
            android.widget.FrameLayout mediaContainer =
                    viewHolder.itemView.findViewById(R.id.fl_ad_media_container);
            // Without a binder or a fl_ad_media_container view the ad page stays empty; the binder
            // runs on each rebind of this page, not just once.
            if (mAdPageBinder != null && mediaContainer != null) {
                mAdPageBinder.onBindAdPage(mediaContainer);
            }
            return;
        }
        // The cast holds because only the ad position gets VIEW_TYPE_AD_PAGE, and every other view
        // type is inflated as a CaseViewHolder.
        CaseViewHolder holder = (CaseViewHolder) viewHolder;
        // Here position is below the list size, since the only position at or past it is the ad
        // page, which returned above.
        holder.bind(mCaseVideoList.get(position));
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Only case pages own a player; the ad holder is skipped.
        if (holder instanceof CaseViewHolder) {
            ((CaseViewHolder) holder).cvpVideo.onListDetach();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public void pausePosition(RecyclerView recyclerView, int position) {
        // Returns null when the position is not laid out; the instanceof check then fails, so
        // off-screen positions and the ad page are ignored.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder instanceof CaseViewHolder) {
            ((CaseViewHolder) holder).cvpVideo.onListDetach();
        }
    }

    public void playPosition(RecyclerView recyclerView, int position) {
        // Same lookup as pausePosition; only a laid-out case page starts playing.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder instanceof CaseViewHolder) {
            ((CaseViewHolder) holder).cvpVideo.startPlayLogic();
        }
    }

    public static class CaseViewHolder extends RecyclerView.ViewHolder {
        final CustomMedia3VideoPlayer cvpVideo;
        final ImageView ivPlayIcon;
        final TextView tvName;

        public CaseViewHolder(View view) {
            super(view);
            cvpVideo = view.findViewById(R.id.cvp_case_video);
            ivPlayIcon = view.findViewById(R.id.iv_play_icon);
            tvName = view.findViewById(R.id.tv_case_name);
        }

        public void bind(CaseVideoBean item) {
            // The icon is reset on every bind because a reused holder may still be hiding it from
            // a previous item's playback.
            ivPlayIcon.setVisibility(View.VISIBLE);
            cvpVideo.setUp(item.getVideoUrl(), true, "", CustomMedia3VideoPlayer.Mode.SHARED_SINGLETON);
            // The listener is replaced on each bind, so only the current item's icon reacts: it
            // hides on start and shows again on pause, stop or completion.
            cvpVideo.setOnPlayStateListener(new CustomMedia3VideoPlayer.OnPlayStateListener() {
                @Override
                public void onPlayStart() {
                    ivPlayIcon.setVisibility(View.GONE);
                }

                @Override
                public void onPlayPause() {
                    ivPlayIcon.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPlayStop() {
                    ivPlayIcon.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPlayComplete() {
                    ivPlayIcon.setVisibility(View.VISIBLE);
                }
            });
            // Tapping the icon starts playback, and the resulting onPlayStart then hides the icon.
            ivPlayIcon.setOnClickListener(v -> cvpVideo.startPlayLogic());
        }

        public void release() {
            // Shows the icon first so the page looks idle once the player is released.
            ivPlayIcon.setVisibility(View.VISIBLE);
            cvpVideo.release();
        }
    }
}
