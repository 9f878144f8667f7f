/*
 * Feeds a RecyclerView grid in one of two modes fixed at construction: a list of Category objects,
 * or a list of Item entries whose itemType selects a puzzle cell, a native ad, a placeholder ad or
 * a master-app ad. Item entries hold no data themselves; indexInOriginList points into
 * UIApplication.listOfPuzzles for puzzles or into the adapter's native-ad list for ads. Images
 * come through the shared ImageLoader, every cell is sized to a third of the screen width, and
 * clicks do nothing while HeaderFragment.shopPressedLock is set. Category clicks reach the hosting
 * Activity through ICategorySelected, while puzzle clicks open LevelSetupActivity.
 */
package com.renrimex.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.renrimex.LevelSetupActivity;
import com.renrimex.R;
import com.renrimex.UIApplication;
import com.renrimex.customComponents.HeaderFragment;
import com.renrimex.helpers.Utils;
import com.renrimex.models.Category;
import com.renrimex.models.Item;
import com.renrimex.models.PuzzleGame;
import com.renrimex.parsers.SettingsParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class CustomRecyclerAdapter extends RecyclerView.Adapter<CustomRecyclerAdapter.ItemHolder> {

    LayoutInflater layoutInflater;
    /**
     * Category and puzzle images cache in memory and on disk. Native ad images use
     * nativeAdOptions, which cache in memory only, and originalOptions scales images exactly.
     */
    DisplayImageOptions options;
    DisplayImageOptions nativeAdOptions;
    DisplayImageOptions originalOptions;
    ArrayList<?>       listOfItems;
    ArrayList<NativeAd> listOfNativeAds;
    RelativeLayout.LayoutParams paramsPuzzleImage;
    Activity context;
    /**
     * When true, category icons come from the app's assets instead of their icon URLs.
     */
    boolean readInternal;
    boolean generateCategories;
    ICategorySelected categorySelectedListener;

    /**
     * Overwritten on every native-ad bind with that item's index into listOfNativeAds; it carries
     * no count between binds.
     */
    int nativeAdIndexCounter;

    /**
     * The list must be non-empty because its first element decides the mode. In category mode the
     * Activity must implement ICategorySelected, or the cast below throws ClassCastException.
     */
    public CustomRecyclerAdapter(Activity context, ArrayList<?> listOfItems, ArrayList<NativeAd> listOfNativeAds, boolean readInternal) {
        nativeAdIndexCounter = 0;
        this.context = context;
        if (listOfItems.get(0) instanceof Category){
            generateCategories = true;
        } else {
            generateCategories = false;
        }
        this.layoutInflater = LayoutInflater.from(context);
        this.listOfItems = listOfItems;
        this.listOfNativeAds = listOfNativeAds;

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_item) // resource or drawable
                .showImageForEmptyUri(R.drawable.loading_item) // resource or drawable
                .showImageOnFail(R.drawable.loading_item) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        nativeAdOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_item) // resource or drawable
                .showImageForEmptyUri(R.drawable.loading_item) // resource or drawable
                .showImageOnFail(R.drawable.loading_item) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        originalOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        this.readInternal = readInternal;

        if (generateCategories) {
            categorySelectedListener = (ICategorySelected) context;
        }

        // Three columns with two gaps: for a 1080-pixel screen with spacing 46, each side is (1080
        // - 92) / 3 = 329 pixels. The same params object is applied to the image views of every
        // cell.
        int gridItemSize = (UIApplication.screenWidth - UIApplication.gridCellSpacing*2)/3;

        paramsPuzzleImage = new RelativeLayout.LayoutParams(gridItemSize, gridItemSize);
    }


    /**
     * Maps the view types from getItemViewType to layouts. Types 2 and 3 share the native-ad
     * layout, and any other value yields a null holder.
     */
    @Override
    public CustomRecyclerAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        CustomRecyclerAdapter.ItemHolder holder = null;

        switch (viewType) {
            case 0:
                // INFLATE CATEGORY CELL VIEW
                holder = new CustomRecyclerAdapter.CategoryItemHolder(layoutInflater.inflate(R.layout.category_item, parent, false));
                break;
            case 1:
                // INFLATE PUZZLE CELL VIEW
                holder = new CustomRecyclerAdapter.PuzzleItemHolder(layoutInflater.inflate(R.layout.puzzle_item, parent, false));
                break;
            case 2:
            case 3:
                // INFLATE NATIVE ADS CELL VIEW
                holder = new CustomRecyclerAdapter.NativeItemHolder(layoutInflater.inflate(R.layout.native_ad_item, parent, false));
                break;
            case 4:
                // MASTER APP AD CELL VIEW
                holder = new CustomRecyclerAdapter.MasterAppAdItemHolder(layoutInflater.inflate(R.layout.master_app_ad_item, parent, false));
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final CustomRecyclerAdapter.ItemHolder holder, int position) {
        // FIRST WE MANAGE THE CATEGORY ITEM..
        if (generateCategories) {
            final CustomRecyclerAdapter.CategoryItemHolder categoryItemHolder = ((CustomRecyclerAdapter.CategoryItemHolder) holder);

            // Category mode binds by position straight from the list. readInternal picks an asset
            // path built from the category ID over the icon URL.
            Category tempCategory = (Category)listOfItems.get(position);
            if (!readInternal) {
                ImageLoader.getInstance().displayImage(tempCategory.icon, categoryItemHolder.imgCategory, options, null);
            } else {
                ImageLoader.getInstance().displayImage("assets://categories/" +  tempCategory.categoryID + ".jpg", categoryItemHolder.imgCategory, options);
            }
            // Applied on every bind, so recycled cells keep the third-of-width size.
            categoryItemHolder.imgCategory.setLayoutParams(paramsPuzzleImage);
            categoryItemHolder.txtCategoryTitle.setText(tempCategory.categoryName);

            // The position goes into the tag so the click handler looks up the category this cell
            // shows at click time, instead of using a captured object.
            categoryItemHolder.rlCategoryItemRoot.setTag(position);
            categoryItemHolder.rlCategoryItemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        if (!HeaderFragment.shopPressedLock && categorySelectedListener != null) {
                            // The assignment inside the call stores the chosen category ID in
                            // UIApplication.currentCategoryName before the listener receives the
                            // same ID.
                            categorySelectedListener.onCategorySelected(UIApplication.currentCategoryName = ((Category)listOfItems.get((int)v.getTag())).categoryID);
                        }
                    }
            });

        } else {
            //CONSTRUCT PUZZLE ITEM
            if (holder.getItemViewType() == 1) {
                final PuzzleItemHolder puzzleItemHolder = ((PuzzleItemHolder) holder);
                // indexInOriginList maps this grid entry to its puzzle in the global list. Ad
                // entries share this list, so a grid position need not equal the puzzle's
                // position.
                final PuzzleGame tempPuzzleItem = UIApplication.listOfPuzzles.get(((Item)listOfItems.get(position)).indexInOriginList);
                ImageLoader.getInstance().displayImage(tempPuzzleItem.icon, puzzleItemHolder.imgPuzzle, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // 5 = locked puzzle: its lock shows from the start, even if the image
                        // fails. Other overlays are hidden while the image loads so a recycled
                        // cell does not show the previous puzzle's lock or status.
                        puzzleItemHolder.imgLocked.setVisibility(tempPuzzleItem.initialPuzzleState == 5 ? View.VISIBLE : View.GONE);
                        puzzleItemHolder.rlPuzzleStatusHolder.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // After loading, a locked puzzle shows only the lock. Otherwise the status
                        // overlay appears for a paused or solved game; for example,
                        // lastPlayedDimension 2 shows 5x5. Any other state leaves the overlay
                        // hidden, as onLoadingStarted set it.
                        if (tempPuzzleItem.initialPuzzleState == 5) {
                            puzzleItemHolder.imgLocked.setVisibility(View.VISIBLE);
                        } else {
                            puzzleItemHolder.imgLocked.setVisibility(View.GONE);
                            // 6 = paused game, 7 = solved puzzle; dimension is stored as offset from 3
                            if (tempPuzzleItem.lastPlayedPuzzleGameState == 6) {
                                puzzleItemHolder.rlPuzzleStatusHolder.setVisibility(View.VISIBLE);
                                puzzleItemHolder.imgPuzzleStatus.setImageResource(R.drawable.pause_btn);
                                puzzleItemHolder.txtLastPlayedDimension.setText((tempPuzzleItem.lastPlayedDimension + 3) + "x" + (tempPuzzleItem.lastPlayedDimension + 3));
                            } else if (tempPuzzleItem.lastPlayedPuzzleGameState == 7) {
                                puzzleItemHolder.rlPuzzleStatusHolder.setVisibility(View.VISIBLE);
                                puzzleItemHolder.imgPuzzleStatus.setImageResource(R.drawable.puzzle_solved);
                                puzzleItemHolder.txtLastPlayedDimension.setText((tempPuzzleItem.lastPlayedDimension + 3) + "x" + (tempPuzzleItem.lastPlayedDimension + 3));
                            }
                        }

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });

                // The tag holds the position, so the click handler re-reads the puzzle for
                // whichever position the recycled cell shows now.
                puzzleItemHolder.rlPuzzleItemRoot.setTag(position);
                puzzleItemHolder.rlPuzzleItemRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!HeaderFragment.shopPressedLock) {
                            if (v.getTag() != null) {
                                final PuzzleGame tempPuzzleItem = UIApplication.listOfPuzzles.get(((Item) listOfItems.get((int) v.getTag())).indexInOriginList);

                                // Locked puzzles only show a toast. Other puzzles are stored in
                                // UIApplication.currentSelectedPuzzle before LevelSetupActivity
                                // starts, and the name is passed as the puzzleName extra.
                                if (tempPuzzleItem.initialPuzzleState == 5) {
                                    Toast.makeText(context, context.getString(R.string.puzzleLockedMessage), Toast.LENGTH_SHORT).show();
                                } else {
                                    UIApplication.currentSelectedPuzzle = tempPuzzleItem;
                                    Intent intent = new Intent(context, LevelSetupActivity.class);
                                    intent.putExtra("puzzleName", tempPuzzleItem.name);
                                    context.startActivity(intent);
                                    Utils.startActivityAnimation(context);
                                }

                            }
                        }

                    }
                });

                // The picture and the lock overlay get the same shared cell size.
                puzzleItemHolder.imgPuzzle.setLayoutParams(paramsPuzzleImage);
                puzzleItemHolder.imgLocked.setLayoutParams(paramsPuzzleImage);
            } else
            if (holder.getItemViewType() == 4) {
                // CONSTRUCT MASTER AD ITEM

                final MasterAppAdItemHolder masterAppAdItemHolder = ((CustomRecyclerAdapter.MasterAppAdItemHolder) holder);

                masterAppAdItemHolder.imgMasterAd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!HeaderFragment.shopPressedLock) {
                            final Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Tries the Play Store app link first. If starting it throws, the same
                            // intent is retried with the web URL, and gpError is shown only if
                            // that also throws.
                            intent.setData(Uri.parse("market://details?id=" + context.getString(R.string.masterAppAdPackageName)));
                            boolean mError = false;
                            try {
                                context.startActivity(intent);
                            } catch (Exception e) {
                                mError = true;
                            }
                            if (mError) {
                                try {
                                    intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + context.getString(R.string.masterAppAdPackageName)));
                                    context.startActivity(intent);
                                } catch (Exception e1) {
                                    Toast.makeText(context, context.getString(R.string.gpError), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                });

                masterAppAdItemHolder.imgMasterAd.setLayoutParams(paramsPuzzleImage);

            } else
            if (holder.getItemViewType() == 2) {
                // CONSTRUCT NATIVE FACEBOOK AD ITEM

                final NativeItemHolder nativeItemHolder = ((CustomRecyclerAdapter.NativeItemHolder) holder);
                Item tempItem = (Item) listOfItems.get(position);
                // The item's indexInOriginList selects the loaded ad, so listOfNativeAds must hold
                // an ad at that index.
                nativeAdIndexCounter = tempItem.indexInOriginList;
                // Titles of 40 or more characters are cut to their first 40 plus an ellipsis. A
                // 45-character title becomes 43 characters, and a title of exactly 40 still gains
                // the ellipsis.
                nativeItemHolder.txtNativeAdTitle.setText((listOfNativeAds.get(nativeAdIndexCounter).getAdTitle().length() >= 40) ? (listOfNativeAds.get(nativeAdIndexCounter).getAdTitle().substring(0, 40) + "...") : listOfNativeAds.get(nativeAdIndexCounter).getAdTitle());
                nativeItemHolder.txtNativeAdButton.setText(listOfNativeAds.get(nativeAdIndexCounter).getAdCallToAction());
                ImageLoader.getInstance().displayImage(listOfNativeAds.get(nativeAdIndexCounter).getAdCoverImage().getUrl(), nativeItemHolder.imgNativeAd, nativeAdOptions, null);
                // Registers the whole cell root with the ad so the ad SDK handles taps on it.
                listOfNativeAds.get(nativeAdIndexCounter).registerViewForInteraction(nativeItemHolder.rlNativeAdRoot);
                View mustView = new AdChoicesView(context, listOfNativeAds.get(nativeAdIndexCounter), true);
                if (mustView != null) {
                    // Clearing the holder first keeps a recycled cell from stacking one AdChoices
                    // view per bind.
                    nativeItemHolder.rlMustViewHolder.removeAllViews();
                    nativeItemHolder.rlMustViewHolder.addView(mustView);
                }

                nativeItemHolder.imgNativeAdBackground.setLayoutParams(paramsPuzzleImage);
                nativeItemHolder.rlNativeAdHolder.setLayoutParams(paramsPuzzleImage);


            } else
            if (holder.getItemViewType() == 3) {
                //CONSTRUCT PLACEHOLDER NATIVE AD ITEM

                final NativeItemHolder nativeItemHolder = ((CustomRecyclerAdapter.NativeItemHolder) holder);

                // Placeholder cells show fixed text and register no ad or click listener.
                nativeItemHolder.txtNativeAdTitle.setText("Neka reklama");
                nativeItemHolder.txtNativeAdButton.setText("bla bla");

                nativeItemHolder.imgNativeAdBackground.setLayoutParams(paramsPuzzleImage);
                nativeItemHolder.rlNativeAdHolder.setLayoutParams(paramsPuzzleImage);
            }

        }

    }

    /**
     * Category mode reports 0 for every position. Otherwise the item's own itemType is returned,
     * and it must be one of the types handled in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        if (generateCategories) {
            return 0; // NORMAL CATEGORY ITEM
        } else {
            return ((Item)listOfItems.get(position)).itemType;
        }
    }

    @Override
    public int getItemCount() {
        return listOfItems.size();
    }

    /**
     * Common base so onCreateViewHolder can return any of the four cell holders; onBindViewHolder
     * casts back by view type.
     */
    class ItemHolder extends RecyclerView.ViewHolder {

        public ItemHolder(View itemView) {
            super(itemView);
        }
    }

    class CategoryItemHolder extends ItemHolder {
        ImageView imgCategory;
        TextView txtCategoryTitle;
        RelativeLayout rlCategoryItemRoot;

        public CategoryItemHolder(final View itemView) {
            super(itemView);
            imgCategory = (ImageView) itemView.findViewById(R.id.imgCategory);
            txtCategoryTitle = (TextView) itemView.findViewById(R.id.txtCategoryTitle);
            rlCategoryItemRoot = (RelativeLayout) itemView.findViewById(R.id.rlCategoryItemRoot);
        }
    }

    class PuzzleItemHolder extends ItemHolder {
        ImageView imgPuzzleStatus, imgPuzzle, imgLocked;
        TextView txtLastPlayedDimension;
        RelativeLayout rlPuzzleItemRoot, rlPuzzleStatusHolder;

        public PuzzleItemHolder(final View itemView) {
            super(itemView);
            imgPuzzleStatus = (ImageView) itemView.findViewById(R.id.imgPuzzleStatus);
            imgPuzzle = (ImageView) itemView.findViewById(R.id.imgPuzzle);
            imgLocked = (ImageView) itemView.findViewById(R.id.imgLocked);
            txtLastPlayedDimension = (TextView) itemView.findViewById(R.id.txtLastPlayedDimension);
            rlPuzzleItemRoot = (RelativeLayout) itemView.findViewById(R.id.rlPuzzleItemRoot);
            rlPuzzleStatusHolder = (RelativeLayout) itemView.findViewById(R.id.rlPuzzleStatusHolder);
        }
    }

    /**
     * Serves both real native ads and placeholders; rlMustViewHolder hosts the AdChoices view.
     */
    class NativeItemHolder extends ItemHolder {
        TextView txtNativeAdTitle, txtNativeAdButton;
        ImageView imgNativeAd, imgNativeAdBackground;
        RelativeLayout rlNativeAdRoot, rlNativeAdHolder, rlMustViewHolder;

        public NativeItemHolder(final View itemView) {
            super(itemView);
            txtNativeAdTitle = (TextView) itemView.findViewById(R.id.txtNativeAdTitle);
            txtNativeAdButton = (TextView) itemView.findViewById(R.id.txtNativeAdButton);
            imgNativeAd = (ImageView) itemView.findViewById(R.id.imgNativeAd);
            imgNativeAdBackground = (ImageView) itemView.findViewById(R.id.imgNativeAdBackground);
            rlNativeAdRoot = (RelativeLayout) itemView.findViewById(R.id.rlNativeAdRoot);
            rlNativeAdHolder = (RelativeLayout) itemView.findViewById(R.id.rlNativeAdHolder);
            rlMustViewHolder = (RelativeLayout) itemView.findViewById(R.id.rlMustViewHolder);
        }
    }

    class MasterAppAdItemHolder extends ItemHolder {
        ImageView imgMasterAd;

        public MasterAppAdItemHolder(final View itemView) {
            super(itemView);
            imgMasterAd = (ImageView) itemView.findViewById(R.id.imgMasterAd);
            // The ad image is chosen once, when the holder is created. It is the slide artwork
            // when SettingsParser.slideMode is yes in any letter case, and the master-app artwork
            // otherwise.
            imgMasterAd.setImageResource(SettingsParser.slideMode.equalsIgnoreCase("yes") ? R.drawable.main_ad_slide : R.drawable.master_app);
        }
    }

    /**
     * Implemented by the hosting Activity in category mode; it receives the category ID of the
     * tapped cell.
     */
    public interface ICategorySelected {
        public void onCategorySelected(String categoryToDiplay);
    }
}
