// Small working replacement of the RecyclerViewPager library used for the build here; not the vendor's code.
package com.lsjwzh.widget.recyclerviewpager;

import android.content.Context;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/** A RecyclerView that pages one item at a time: each scroll or fling settles on one item. */
public class LoopRecyclerViewPager extends RecyclerView {

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();

    public LoopRecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        snapHelper.attachToRecyclerView(this);
    }

    /** Nothing to tune: the snap helper turns the page past half an item. */
    public void setTriggerOffset(float triggerOffset) {
    }

    /** Nothing to tune: a fling moves one item. */
    public void setFlingFactor(float flingFactor) {
    }

    /** Nothing to tune: a fling moves one item. */
    public void setSinglePageFling(boolean singlePageFling) {
    }

    /** The adapter position of the item the pager rests on, NO_POSITION while there is none. */
    public int getCurrentPosition() {
        View view = snapHelper.findSnapView(getLayoutManager());
        return view == null ? NO_POSITION : getChildAdapterPosition(view);
    }
}
