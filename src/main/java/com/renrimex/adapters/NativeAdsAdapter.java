/*
 * Shows native ads as RecyclerView rows, one row for each ad in the list given to the constructor.
 * onCreateViewHolder inflates the row layout, and the holder sizes the image area once from the
 * screen width. onBindViewHolder then fills that row with the title, the call-to-action text, the
 * cover image and the AdChoices icon of the ad at the bound position. The adapter keeps a
 * reference to the caller's list, so the row count and the bound ads follow that list's current
 * contents.
 */
package com.renrimex.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.renrimex.R;
import com.renrimex.UIApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

public class NativeAdsAdapter extends RecyclerView.Adapter<NativeAdsAdapter.NativeAdItemHolder> implements View.OnClickListener {

    Activity activity;
    ArrayList<NativeAd> nativeAds;
    DisplayImageOptions nativeAdImageOptions;


    public NativeAdsAdapter(Activity activity, ArrayList<NativeAd> nativeAds, DisplayImageOptions nativeAdImageOptions) {
        this.nativeAds = nativeAds;
        this.activity = activity;
        this.nativeAdImageOptions = nativeAdImageOptions;
    }

    @Override
    public NativeAdItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NativeAdItemHolder(LayoutInflater.from(activity).inflate(R.layout.native_ad_item_solved, parent, false));
    }

    @Override
    public void onBindViewHolder(NativeAdItemHolder holder, int position) {

        // Setting the Text
        String nativeAdTitle = nativeAds.get(position).getAdTitle();
        // Titles longer than 30 characters are cut to their first 30 characters and get "..."
        // added. A 42-character title shows as 33 characters, while a title of exactly 30
        // characters is shown unchanged.
        holder.txtNativeAdTitle.setText(nativeAdTitle.length() > 30 ? nativeAdTitle.substring(0, 30) + "..." : nativeAdTitle);
        holder.txtNativeAdButtonTitle.setText(nativeAds.get(position).getAdCallToAction());

        // Download and setting the image
        NativeAd.Image adImage = nativeAds.get(position).getAdCoverImage();
        NativeAd.downloadAndDisplayImage(adImage, holder.imgNativeAd);
        // Only the image holder is registered for the ad's interaction, not the whole row.
        nativeAds.get(position).registerViewForInteraction(holder.rlNativeAdImageHolder);

        // Add adChoice view
        View mustView = new AdChoicesView(activity, nativeAds.get(position), true);
        if (mustView != null) {
            // Rows are recycled, so the holder is cleared first. Without this, the AdChoices icon
            // from an earlier bound ad would stay next to the new one.
            holder.rlMustViewHolder.removeAllViews();
            holder.rlMustViewHolder.addView(mustView);
        }

    }

    @Override
    public int getItemCount() {
        return nativeAds.size();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Looks up the row's child views once per inflated row, and each later bind of that row reuses
     * them.
     */
    class NativeAdItemHolder extends RecyclerView.ViewHolder {

        LinearLayout llNativeItemRoot;
        RelativeLayout rlNativeAdImageHolder;
        RelativeLayout rlMustViewHolder;
        ImageView imgNativeAd;
        AutofitTextView txtNativeAdButtonTitle;
        AutofitTextView txtNativeAdTitle;

        public NativeAdItemHolder(View itemView) {
            super(itemView);

            // Initializing the layout
            imgNativeAd = (ImageView) itemView.findViewById(R.id.imgNativeAd);
            txtNativeAdButtonTitle = (AutofitTextView) itemView.findViewById(R.id.txtNativeAdButtonTitle);
            txtNativeAdTitle = (AutofitTextView) itemView.findViewById(R.id.txtNativeAdTitle);
            rlNativeAdImageHolder = (RelativeLayout) itemView.findViewById(R.id.rlNativeAdImageHolder);
            rlMustViewHolder = (RelativeLayout) itemView.findViewById(R.id.rlMustViewHolder);
            llNativeItemRoot = (LinearLayout) itemView.findViewById(R.id.llNativeItemRoot);

            // Resizing the ad image holder to 70% of the screen width with a 4:3 ratio
            int imgWidth = Math.round(UIApplication.screenWidth * 7 / 10f);
            int imgHeight = Math.round(imgWidth * 3 / 4f);

            // The holder's parent in the row layout has to be a LinearLayout for these params to
            // apply.
            LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(imgWidth, imgHeight);
            imgLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

            rlNativeAdImageHolder.setLayoutParams(imgLayoutParams);

        }

    }

}
