/*
 * Lists community banners vertically in a RecyclerView and relays banner clicks to an
 * NXPCommunityBannerListener. initView builds the adapter, which keeps its own copy of the
 * banners, the current orientation and one aspect-ratio string per orientation. Each bind gives
 * the item its banner and sizes its image by the matching ratio. Clicks pass from each item to the
 * adapter's listener and then to notifyOnClickBanner here. The public setters do nothing when
 * initView found no recycler_view, and setDimensionRatio triggers no rebind, so ratios should be
 * set before banners or orientation for them to take effect.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXPConstraintLayout;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;

public class NXPCommunityBannerListView extends NXPConstraintLayout implements NXPCommunityContentView {

    class BannerItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView bannerImageView;

        public BannerItemViewHolder(NXPCommunityBannerItem itemView) {
            super(itemView);

            // Replaces the inflated layout params so each cell spans the list width and takes its
            // height from its content.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            this.bannerImageView = itemView.findViewById(R.id.banner_image_view);
        }

        void setDimensionRatio(String dimensionRatio) {
            if (bannerImageView == null) {
                return;
            }
            // A height of 0 with a ratio such as "16:9" lets ConstraintLayout derive the height
            // from the width; for example, 1080 px wide gives about 608 px tall. The new params
            // replace any the image view had from its layout file.
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            layoutParams.dimensionRatio = dimensionRatio;
            bannerImageView.setLayoutParams(layoutParams);
        }

        void setBanner(NXToyCommunityBanner banner, int orientation) {
            NXPCommunityBannerItem item = (NXPCommunityBannerItem) itemView;
            item.setBanner(banner, orientation);
        }
    }

    class BannerListAdapter extends RecyclerView.Adapter<BannerItemViewHolder> {

        private final List<NXToyCommunityBanner> banners = new ArrayList<>();

        private String dimensionRatioLandscape;
        private String dimensionRatioPortrait;
        /**
         * Starts at 0 (Configuration.ORIENTATION_UNDEFINED), so until setOrientation is called,
         * binds use the portrait ratio and the vertical image.
         */
        private int orientation = 0;

        /**
         * Copies the entries into the adapter's own list so later changes to the caller's list do
         * not reach it; null empties the list.
         */
        void setBanners(List<NXToyCommunityBanner> banners) {
            this.banners.clear();

            if (banners != null) {
                this.banners.addAll(banners);
            }

            notifyDataSetChanged();
        }

        public void setDimensionRatio(String dimensionRatioLandscape, String dimensionRatioPortrait) {
            this.dimensionRatioLandscape = dimensionRatioLandscape;
            this.dimensionRatioPortrait = dimensionRatioPortrait;
        }

        void setOrientation(int orientation) {
            // An unchanged orientation skips the full rebind; a change rebinds every cell with the
            // other image and ratio.
            if (this.orientation == orientation) {
                return;
            }

            this.orientation = orientation;
            notifyDataSetChanged();
        }

        private NXToyCommunityBanner getBanner(int position) {
            // Out-of-range positions yield null, which the item treats as nothing to show.
            if (position < 0 || position >= banners.size()) {
                return null;
            }

            return banners.get(position);
        }

        @Override
        public BannerItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            NXPCommunityBannerItem item = (NXPCommunityBannerItem) LayoutInflater.from(getContext())
                    .inflate(R.layout.nxp_community_banner_item, parent, false);

            // Each new cell forwards its clicks to this view's bannerListener through
            // notifyOnClickBanner.
            item.setOnClickBannerListener(new NXPCommunityBannerItem.OnClickBannerListener() {
                @Override
                public void onClickBanner(NXToyCommunityBanner banner) {
                    notifyOnClickBanner(banner);

                }
            });
            return new BannerItemViewHolder(item);
        }

        @Override
        public void onBindViewHolder(BannerItemViewHolder holder, int position) {
            holder.setBanner(getBanner(position), orientation);
            holder.setDimensionRatio(orientation == Configuration.ORIENTATION_LANDSCAPE? this.dimensionRatioLandscape : this.dimensionRatioPortrait);
        }

        @Override
        public int getItemCount() {
            return banners.size();
        }

    }

    private BannerListAdapter adapter;

    private NXPCommunityBannerListener bannerListener;

    public NXPCommunityBannerListView(Context context) {
        super(context);
    }

    public NXPCommunityBannerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPCommunityBannerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        if (recyclerView == null) {
            return;
        }

        // Declaring a fixed size means adapter content changes do not re-measure the RecyclerView
        // itself.
        recyclerView.setHasFixedSize(true);

        // The default LinearLayoutManager orientation stacks the banners vertically.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        BannerListAdapter adapter = new BannerListAdapter();
        recyclerView.setAdapter(adapter);
        this.adapter = adapter;
    }

    public void setBannerListener(NXPCommunityBannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    private void notifyOnClickBanner(NXToyCommunityBanner banner) {
        if (bannerListener == null) {
            return;
        }
        bannerListener.onClickBanner(banner);
    }

    /**
     * Stores the ratios only; they apply at the next bind, which setBanners or an orientation
     * change triggers.
     */
    public void setDimensionRatio(String dimensionRatioLandscape, String dimensionRatioPortrait) {
        if (adapter == null) {
            return;
        }

        adapter.setDimensionRatio(dimensionRatioLandscape, dimensionRatioPortrait);
    }

    public void setBanners(List<NXToyCommunityBanner> banners) {
        if (adapter == null) {
            return;
        }

        adapter.setBanners(banners);
    }



    @Override
    public void setScreenOrientation(int orientation) {
        if (this.adapter == null) {
            return;
        }

        this.adapter.setOrientation(orientation);
    }

}
