/*
 * Keeps adapter positions in three bands. Position 0 is the header row once any header view was
 * added. The next mData.size() positions are data rows, and one more position is the loading row
 * while load-more is on and a load is running. getItemCount, getItemViewType, onBindViewHolder and
 * the click handler all subtract getHeaderLayoutCount to turn an adapter position into a data
 * index. onCreateViewHolder picks the row by view type and wraps its view through
 * createBaseViewHolder, which finds the holder class by reflection.
 */
package com.selnotro.atwork.component.recyclerview;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.selnotro.atwork.infrastructure.utils.DensityUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of T, one row layout (or rows built by the subclass), an
 * optional header row on top and, with load-more on, a loading row at the bottom while loading.
 * Rows are bound through convert; a row tap goes to the OnItemClickListener with its data
 * position.
 *
 * Holders of type K are made from the row view by K's (View) constructor; K is taken from the
 * subclass's type arguments, or, for a raw subclass, from its nested BaseViewHolder class.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    /**
     * Header and loading rows use these fixed view types. A subclass's getDefItemViewType must
     * return other values, or its rows would be built and skipped as header or loading rows.
     */
    public static final int HEADER_VIEW = 0x00000111;

    public static final int LOADING_VIEW = 0x00000222;

    protected List<T> mData;

    protected int mLayoutResId;

    protected LayoutInflater mLayoutInflater;

    private LinearLayout mHeaderLayout;

    /**
     * With load more on, the loading row shows while mLoading is set.
     */
    protected boolean mLoadMoreEnable = false;

    protected boolean mLoading = false;

    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public BaseQuickAdapter(@LayoutRes int layoutResId, @Nullable List<T> data) {
        // The given list is held, not copied; a null list becomes an empty one so the counts never
        // see null.
        this.mData = null == data ? new ArrayList<T>() : data;
        // Zero means no layout id, and a subclass constructed that way must build its rows by
        // overriding onCreateDefViewHolder.
        if (0 != layoutResId) {
            this.mLayoutResId = layoutResId;
        }
    }

    public BaseQuickAdapter(@Nullable List<T> data) {
        this(0, data);
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return mData;
    }

    /**
     * Replaces the data (null = empty) and ends a running load.
     */
    public void setNewData(@Nullable List<T> data) {
        this.mData = null == data ? new ArrayList<T>() : data;
        mLoading = false;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setEnableLoadMore(boolean enable) {
        // The row count changes only when the loading row appears or disappears, so the flag is
        // compared before and after and the adapter notifies only then.
        boolean shown = isLoadingRowShown();
        mLoadMoreEnable = enable;
        if (shown != isLoadingRowShown()) {
            notifyDataSetChanged();
        }
    }

    public boolean isLoading() {
        return mLoading;
    }

    private boolean isLoadingRowShown() {
        return mLoadMoreEnable && mLoading;
    }

    /**
     * Header views stack in one header row above the data.
     */
    public void addHeaderView(View header) {
        boolean added = false;
        // The first header creates the shared vertical layout and so inserts row 0. Later headers
        // only join that row, which needs no insert notice.
        if (null == mHeaderLayout) {
            mHeaderLayout = new LinearLayout(header.getContext());
            mHeaderLayout.setOrientation(LinearLayout.VERTICAL);
            mHeaderLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            added = true;
        }
        mHeaderLayout.addView(header);
        if (added) {
            // The header view is already added here, so getHeaderLayoutCount reports 1 when the
            // RecyclerView reacts to the insert.
            notifyItemInserted(0);
        }
    }

    public int getHeaderLayoutCount() {
        // The header row counts only once the layout has a child, so the result is 0 or 1.
        return null == mHeaderLayout || 0 == mHeaderLayout.getChildCount() ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // Example: a header, 10 items and a running load with load-more on give 1 + 10 + 1 = 12
        // rows.
        return getHeaderLayoutCount() + mData.size() + (isLoadingRowShown() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        int headerCount = getHeaderLayoutCount();
        if (position < headerCount) {
            return HEADER_VIEW;
        }
        int dataPosition = position - headerCount;
        // Example with a header and 10 items: position 0 is the header, 1 to 10 map to data 0 to
        // 9, and 11 is the loading row.
        if (dataPosition < mData.size()) {
            return getDefItemViewType(dataPosition);
        }
        return LOADING_VIEW;
    }

    protected int getDefItemViewType(int position) {
        return 0;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        if (null == mLayoutInflater) {
            mLayoutInflater = LayoutInflater.from(parent.getContext());
        }
        K holder;
        if (HEADER_VIEW == viewType) {
            // The one header layout serves every header holder. A view can have only one parent,
            // so it is detached from any earlier parent before a new holder takes it.
            if (null != mHeaderLayout.getParent()) {
                ((ViewGroup) mHeaderLayout.getParent()).removeView(mHeaderLayout);
            }
            holder = createBaseViewHolder(mHeaderLayout);
        } else if (LOADING_VIEW == viewType) {
            holder = createBaseViewHolder(createLoadingView(parent));
        } else {
            holder = onCreateDefViewHolder(parent, viewType);
            // Only data rows get the click handler; header and loading rows ignore taps.
            bindItemClick(holder);
        }
        holder.setAdapter(this);
        return holder;
    }

    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(mLayoutInflater.inflate(mLayoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        holder.setAdapter(this);
        int viewType = holder.getItemViewType();
        if (HEADER_VIEW == viewType || LOADING_VIEW == viewType) {
            return;
        }
        // Subtracting the header row turns the adapter position into the data index that convert
        // receives.
        convert(holder, mData.get(position - getHeaderLayoutCount()));
    }

    private void bindItemClick(final K holder) {
        holder.itemView.setOnClickListener(v -> {
            if (null == mOnItemClickListener) {
                return;
            }
            // The position is read at click time, not when the holder is made, so it stays right
            // after rows move. The range check drops taps whose position is no longer a data row,
            // such as NO_POSITION, which is -1.
            int position = holder.getLayoutPosition() - getHeaderLayoutCount();
            if (0 <= position && position < mData.size()) {
                mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
            }
        });
    }

    private View createLoadingView(ViewGroup parent) {
        LinearLayout layout = new LinearLayout(parent.getContext());
        layout.setGravity(Gravity.CENTER);
        int height = DensityUtils.dip2px(parent.getContext(), 48);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        ProgressBar progressBar = new ProgressBar(parent.getContext());
        int size = DensityUtils.dip2px(parent.getContext(), 24);
        layout.addView(progressBar, new LinearLayout.LayoutParams(size, size));
        return layout;
    }

    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        // When no holder class is found or its constructor fails, a plain BaseViewHolder is used.
        Class holderClass = findHolderClass();
        if (null != holderClass) {
            K holder = newHolder(holderClass, view);
            if (null != holder) {
                return holder;
            }
        }
        return (K) new BaseViewHolder(view);
    }

    /**
     * K from the type arguments of the adapter's class chain; for a raw subclass, the first
     * BaseViewHolder class nested in it.
     */
    private Class findHolderClass() {
        Class<?> clazz = getClass();
        // The walk stops before BaseQuickAdapter, whose superclass argument K is a type variable,
        // not a class.
        while (null != clazz && BaseQuickAdapter.class != clazz) {
            Type type = clazz.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                // Example: for MyAdapter extends BaseQuickAdapter<String, MyHolder>, String is
                // skipped as not a BaseViewHolder and MyHolder is returned. A holder type with its
                // own type arguments is not a Class and is passed over.
                for (Type argument : ((ParameterizedType) type).getActualTypeArguments()) {
                    if (argument instanceof Class && BaseViewHolder.class.isAssignableFrom((Class) argument)) {
                        return (Class) argument;
                    }
                }
            }
            for (Class<?> nested : clazz.getDeclaredClasses()) {
                if (BaseViewHolder.class.isAssignableFrom(nested) && !Modifier.isAbstract(nested.getModifiers())) {
                    return nested;
                }
            }
            // If neither check finds a holder, the search moves one superclass up, so an
            // intermediate adapter class can supply K.
            clazz = clazz.getSuperclass();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private K newHolder(Class holderClass, View view) {
        try {
            Constructor constructor;
            // A non-static inner class's constructor takes the enclosing instance as a hidden
            // first parameter, so the adapter itself is passed in that slot.
            if (holderClass.isMemberClass() && !Modifier.isStatic(holderClass.getModifiers())) {
                constructor = holderClass.getDeclaredConstructor(holderClass.getDeclaringClass(), View.class);
                constructor.setAccessible(true);
                return (K) constructor.newInstance(this, view);
            }
            constructor = holderClass.getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            return (K) constructor.newInstance(view);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure is printed and becomes null, which createBaseViewHolder
            // answers with a plain BaseViewHolder.
            e.printStackTrace();
        }
        return null;
    }
}
