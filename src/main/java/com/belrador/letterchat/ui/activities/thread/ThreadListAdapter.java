/*
 * Shows thread rows in a list with swipe-to-act, ad rows, a VIP row and an optional load-more
 * footer. An ItemTouchHelper built in the constructor slides only each row's content view, shows
 * the left or right back panel by drag direction, turns pull-to-refresh off while a swipe is
 * active, and reports the finished swipe's direction to an OnSwipeListener. setItems fills
 * adItemMap once per change in the configured ad position count, then inserts those cached items
 * into the caller's list at offsets taken from each position's config, and puts a VIP row at the
 * top. getItemCount and getItem reserve one extra trailing slot for the footer, which reads as a
 * null item.
 */
package com.belrador.letterchat.ui.activities.thread;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.lib.utils.DipPixUtil;
import com.common.widgets.recycler.nrw.BaseCheckedRecyclerAdapter;
import com.common.widgets.recycler.nrw.BaseViewHolder;
import com.common.widgets.recycler.nrw.IRecyclerItem;
import com.belrador.letterchat.R;
import com.belrador.letterchat.ad.ADManager;
import com.belrador.letterchat.ad.ADUnit;
import com.belrador.letterchat.ad.ADUnitEnum;
import com.belrador.letterchat.ad.widgets.ADFBContentThreadView;
import com.belrador.letterchat.pay.PayManager;
import com.belrador.letterchat.ui.activities.thread.item.AbsMessageItem;
import com.belrador.letterchat.ui.activities.thread.item.CategoryViewHolder;
import com.belrador.letterchat.ui.activities.thread.item.ItemViewHolder;
import com.belrador.letterchat.ui.activities.thread.item.LoadingMoreIdleViewHolder;
import com.belrador.letterchat.ui.activities.thread.item.LoadingMoreItem;
import com.belrador.letterchat.ui.activities.thread.item.SwipeViewHolder;
import com.belrador.letterchat.ui.activities.thread.item.ThreadADFacebookItem;
import com.belrador.letterchat.ui.activities.thread.item.ThreadAdFacebookHolder;
import com.belrador.letterchat.ui.activities.thread.item.ThreadVipHolder;
import com.belrador.letterchat.ui.activities.thread.item.ThreadVipItem;
import com.belrador.letterchat.utils.LogUtils;

import java.util.HashMap;
import java.util.List;

public class ThreadListAdapter<T extends IRecyclerItem> extends BaseCheckedRecyclerAdapter<T, BaseViewHolder> {
    /**
     * Used only for its recycler item type, which getItemViewType returns for the footer slot.
     */
    private LoadingMoreItem loadingMoreItem = new LoadingMoreItem();
    /**
     * Passed as the attachToRoot argument when the load-more row is inflated in getViewHolder.
     */
    public boolean fade_in = false;
    /**
     * Read by isItemViewSwipeEnabled on each touch, so changing it takes effect without attaching
     * a new ItemTouchHelper.
     */
    public boolean swipeEnabled = true;

    /**
     * Set true when a swipe is selected and false again in onSwiped and clearView; the refresh
     * layout's enabled state is always kept as its inverse.
     */
    public boolean isSwipeing = false;

    public OnLoadMoreListener mOnLoadMoreListener;
    /**
     * setLoaded puts this back to LOAD_MORE_STATE_IDLE.
     */
    public int state = LOAD_MORE_STATE_IDLE;
    public static final int LOAD_MORE_STATE_IDLE = 0;
    public static final int LOAD_MORE_STATE_LOADING = 1;

    /**
     * Keyed by Facebook ad unit id, one item per configured position. The same item objects are
     * reinserted on every setItems call until the map is cleared or rebuilt.
     */
    HashMap<String, ThreadADFacebookItem> adItemMap = new HashMap<>();

    /**
     * When true, the list gets one trailing footer slot and getItem returns null for it.
     */
    private boolean loadingMoreEnabled = true;
    private SwipeRefreshLayout refreshLayout;

    /**
     * refreshLayout may be null; updateSwipingStatus checks for that. The callback allows no drag
     * directions and swipes toward START and END.
     */
    ThreadListAdapter(Context context, RecyclerView recyclerView, SwipeRefreshLayout refreshLayout) {
        super(context);
        this.refreshLayout=refreshLayout;
        ItemTouchHelper.Callback callback =
                new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.END | ItemTouchHelper.START) {
                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                        LogUtils.e("moving");
                        // Row moves are always rejected, and isLongPressDragEnabled returns false,
                        // so rows cannot be reordered.
                        return false;
                    }

                    @Override
                    public boolean isItemViewSwipeEnabled() {
                        return swipeEnabled;
                    }

                    @Override
                    public boolean isLongPressDragEnabled() {
                        return false;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                        LogUtils.e("swipe", "onSwiped");
                        // The swiping flag is cleared and refresh turned back on before the
                        // listener runs. START is reported as a left swipe and every other
                        // direction as a right swipe.
                        updateSwipingStatus(false);
                        if(swipeListener!=null) {
                            int pos = viewHolder.getAdapterPosition();
                            if (direction == ItemTouchHelper.START)
                                swipeListener.onLeftSwiped(pos);
                            else
                                swipeListener.onRightSwiped(pos);
                        }
                    }

                    @Override
                    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                        // Only contentView is translated, so the back panels stay in place and
                        // show through as it slides. With positive dX flLeft is shown; with zero
                        // or negative dX flRight is shown. Panels switch only while the finger is
                        // down, so they keep their last state while the row settles. Other holder
                        // types are not drawn or moved.
                        if (viewHolder instanceof SwipeViewHolder) {
                            SwipeViewHolder holder = (SwipeViewHolder) viewHolder;
                            if (dX > 0) {
                                //right
                                if (isCurrentlyActive) {
                                    holder.flRight.setVisibility(View.GONE);
                                    holder.flLeft.setVisibility(View.VISIBLE);
                                }
                            } else {
                                //left
                                if (isCurrentlyActive) {
                                    holder.flRight.setVisibility(View.VISIBLE);
                                    holder.flLeft.setVisibility(View.GONE);
                                }
                            }

                            getDefaultUIUtil().onDraw(c, recyclerView, ((SwipeViewHolder) viewHolder).contentView, dX, dY, actionState, isCurrentlyActive);
                        }
                    }

                    @Override
                    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                        LogUtils.e("swipe", "onSelectedChanged:" + actionState);
                        if (viewHolder != null && viewHolder instanceof SwipeViewHolder) {
                            SwipeViewHolder holder = (SwipeViewHolder) (viewHolder);
                            // contentView is selected instead of the whole item view, so elevation
                            // and translation match onChildDraw.
                            getDefaultUIUtil().onSelected(holder.contentView);
                        }
                        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                            // Stops the pull-to-refresh layout from taking the horizontal gesture
                            // while a row is being swiped.
                            updateSwipingStatus(true);
                        }
                    }

                    private void updateSwipingStatus(boolean isSwipeing) {
                        ThreadListAdapter.this.isSwipeing = isSwipeing;
                        //禁用refresh
                        if(ThreadListAdapter.this.refreshLayout!=null)
                            ThreadListAdapter.this.refreshLayout.setEnabled(!ThreadListAdapter.this.isSwipeing);
                    }

                    @Override
                    public void onChildDrawOver(Canvas c, RecyclerView recyclerView,
                                                RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                                int actionState, boolean isCurrentlyActive) {
                        if (viewHolder instanceof SwipeViewHolder) {
                            SwipeViewHolder holder = (SwipeViewHolder) viewHolder;
                            getDefaultUIUtil().onDrawOver(c, recyclerView, holder.contentView, dX, dY, actionState, isCurrentlyActive);
                        }
                    }

                    @Override
                    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                        LogUtils.e("swipe", "clearView");
                        // Runs when the interaction ends. Both panels are hidden and contentView's
                        // translation is reset, so a recycled holder starts out closed.
                        updateSwipingStatus(false);
                        if (viewHolder instanceof SwipeViewHolder) {
                            SwipeViewHolder holder = (SwipeViewHolder) viewHolder;
                            holder.flRight.setVisibility(View.GONE);
                            holder.flLeft.setVisibility(View.GONE);
                            getDefaultUIUtil().clearView(holder.contentView);
                        }
                    }
                };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    public void changeAdUnit() {
        // An empty map differs in size from any non-empty position list, so the next setItems
        // rebuilds every ad item.
        adItemMap.clear();
    }


    public void changeAllAdUnit() {
        for(ThreadADFacebookItem item:adItemMap.values()){
            // Keeps the same item objects and only marks each for reset.
            item.resetAd=true;
        }
    }
    @Override
    public void setItems(List<T> items) {
        // Mutates the caller's list in place through a raw cast, so the list must be mutable, and
        // the caller sees the inserted ad and VIP rows.
        List<ADUnitEnum> postionList = ADManager.getInstance().getThreadPosition();
        // The cache is rebuilt only when the number of positions changes. The same count with
        // different units keeps the old map. Positions with no ADUnit or no Facebook unit get no entry.
        if(adItemMap.size()!=postionList.size()){
            adItemMap.clear();
            for (ADUnitEnum pos : postionList) {
                ThreadADFacebookItem adItem = new ThreadADFacebookItem(null,pos);
                adItem.resetAd=true;
                ADUnit adUnit = ADManager.getInstance().getAdUnit(pos);
                if(adUnit!=null && adUnit.facebookUnit!=null)
                    adItemMap.put(adUnit.facebookUnit.adUnitId,adItem);
            }
        }
        // An empty list gets neither ads nor a VIP row.
        if (items.size() > 0) {
            ADUnitEnum position;
            if(postionList.size()>0) {
                // Example: positions A with extra 3 and B with extra 5. At i=0 A is inserted at 0.
                // At i=1 the index is 3, so B goes to 3. At i=2 B repeats at 8 if its extra2 is
                // non-zero. Indexes count rows already inserted.
                int extra = 0;
                int indexPrevious = 0;
                // past the configured positions the last one keeps repeating while its extra2 is set
                for (int i = 0; ; i++) {
                    ADUnit adUnit;
                    if(i>postionList.size()-1){
                        position = postionList.get(postionList.size() - 1);
                        adUnit = ADManager.getInstance().getAdUnit(position);
                        if(adUnit.config.extra2==0)
                            break;
                    }else{
                        position = postionList.get(i);
                        adUnit = ADManager.getInstance().getAdUnit(position);
                    }

                    // the offset of the previous position decides where this ad goes
                    indexPrevious += extra;
                    // Uses the list's current size, which already includes inserted ads, so an ad
                    // is never appended past the last row.
                    if(indexPrevious >= items.size())
                        break;
                    AbsMessageItem item = null;
                    // A unit with no Facebook unit or a zero showCount inserts nothing, but its
                    // extra still moves the next offset.
                    if(adUnit.facebookUnit != null && adUnit.facebookUnit.showCount>0){
                        ThreadADFacebookItem adItem = adItemMap.get(adUnit.facebookUnit.adUnitId);
                        item = adItem;
                    }
                    if(item!=null)
                        ((List) items).add(indexPrevious ,item);
                    extra = ADManager.getInstance().getPositionConfig(position).extra;
                }
            }
            // Added after the ads, so every ad shifts down by one. It is added only for non-VIP
            // users when the recycle bin is empty.
            if(!PayManager.getInstance().getVipStatus()&&ADManager.getInstance().recycleBin.count()==0)
                ((List) items).add(0,new ThreadVipItem());
        }
        super.setItems(items);
    }

    @Override
    public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder;
        if (viewType == 4098) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_thread_loadmore, parent, fade_in);
            viewHolder = new LoadingMoreIdleViewHolder(view, this);
        } else if (viewType == 8192) {
            viewHolder = new CategoryViewHolder(SwipeViewHolder.getSwipedView(parent, R.layout.layout_thread_list_category_item));
        }
        else if (viewType == 4099) {
            ADFBContentThreadView adView = new ADFBContentThreadView(parent.getContext());
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adView.setLayoutParams(params);
            int dp12 = DipPixUtil.dip2px(mContext, 12);
            int dp8 = DipPixUtil.dip2px(mContext, 8);
            adView.setPadding(dp12,dp8,dp8,dp8);
            viewHolder = new ThreadAdFacebookHolder(adView);
        } else if (viewType == 4102) {
            ThreadVipItemView vipView = new ThreadVipItemView(mContext);
            viewHolder = new ThreadVipHolder(vipView);
        } else {
            viewHolder = new ItemViewHolder(SwipeViewHolder.getSwipedView(parent, R.layout.layout_thread_item_content));
        }
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        if (loadingMoreEnabled) {
            // Example: 5 items report 6, with the footer at position 5. An empty list reports 0,
            // not a lone footer.
            return super.getItemCount() == 0 ? 0 : super.getItemCount() + 1;
        } else {
            return super.getItemCount();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer position yields null and so takes loadingMoreItem's type; a null item from
        // the base list is treated the same way.
        T item = getItem(position);
        if (item != null)
            return item.getRecyclerItemType();
        return loadingMoreItem.getRecyclerItemType();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
    }

    @Override
    public T getItem(int position) {
        // getItemCount here already includes the footer, so with 5 items position 5 returns null.
        if (loadingMoreEnabled && position == getItemCount() - 1) {
            return null;
        } else {
            return super.getItem(position);
        }
    }

    // notifies the removed and inserted ranges, then replaces the list
    public void setItems(List<T> items, List<Pair<Integer, Integer>> removeIndexs, List<Pair<Integer, Integer>> insertIndexs) {
        if (removeIndexs != null) {
            int offset = 0;
            for (Pair<Integer, Integer> removeIndex : removeIndexs) {
                // Remove pairs are (start, count) in ascending order. offset moves each start back
                // by the rows already removed; e.g. (2,1) then (5,2) removes at 2, then twice at
                // 4.
                for (int i = (removeIndex.first - offset); i < (removeIndex.first - offset) + removeIndex.second; i++) {
                    mList.remove(removeIndex.first - offset);
                }
                notifyItemRangeRemoved(removeIndex.first - offset, removeIndex.second);
                offset += removeIndex.second;
            }
        }
        // The list ends up exactly equal to items, whatever was removed. Insert pairs only send
        // notifications, and unlike setItems(List), no ad or VIP rows are added.
        mList.clear();
        mList.addAll(items);
        if (insertIndexs != null) {
            for (Pair<Integer, Integer> insertIndex : insertIndexs) {
                notifyItemRangeInserted(insertIndex.first, insertIndex.second);
            }
        }
    }

    public void setLoaded() {
        state = LOAD_MORE_STATE_IDLE;
        // Redraws every row, including the footer, after the state change.
        notifyDataSetChanged();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    public void setLoadingMoreEnabled(boolean loadingMoreEnabled) {
        // Does not notify, so the footer appears or disappears only at the next data change or
        // redraw.
        this.loadingMoreEnabled = loadingMoreEnabled;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Optional; onSwiped does nothing when it is null.
     */
    private OnSwipeListener swipeListener;

    public void setSwipeListener(OnSwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    /**
     * The index is the adapter position at swipe time and includes any inserted ad and VIP rows.
     */
    public interface OnSwipeListener {
        void onLeftSwiped(int index);

        void onRightSwiped(int index);
    }
}
