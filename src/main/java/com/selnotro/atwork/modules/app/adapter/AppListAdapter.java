/*
 * Shows a RecyclerView list of apps with each app's avatar and name, and opens a service chat for
 * the tapped app. Each holder gets one AppItemClickListener when it is created. The listener calls
 * back into onItemClick, which looks up the app by the holder's current position, registers the
 * chat session with ChatDataStore and starts ChatDetailActivity. setApps swaps in a new list and
 * refreshes the whole view.
 */
package com.selnotro.atwork.modules.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.ServiceApp;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.builder.ChatItemBuilder;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;
import com.selnotro.atwork.utils.AvatarLoader;

import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter {

    private final LayoutInflater mInflater;
    private List<App> apps;
    private Context mContext;

    public AppListAdapter(Context context, List<App> apps) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.apps = apps;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.item_list_app, parent, false);
        AppViewHolder viewHolder = new AppViewHolder(view);
        // Bound once per holder rather than per bind, which works because onItemClick resolves the
        // position at click time.
        bindClickListener(view, viewHolder);
        return viewHolder;
    }

    private void bindClickListener(View view, AppViewHolder viewHolder) {
        view.setOnClickListener(AppItemClickListener.create(this, viewHolder));
    }

    void onItemClick(AppViewHolder viewHolder, View view) {
        int position = viewHolder.getAdapterPosition();
        // NO_POSITION comes back when the item was removed or the layout has not caught up yet, so
        // the click is ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        App app = apps.get(position);
        // The builder marks the session as a Service session and carries the app's org id.
        ChatItemBuilder builder = ChatItemBuilder
                .fromListItem(SessionType.Service, app)
                .setOrgId(app.mOrgId);
        // The session is entered before the activity starts, so the chat screen opens on a session
        // that is already registered.
        ChatDataStore.getInstance().enterSession(builder);
        // Every clicked app must be a ServiceApp; any other App subtype makes this cast throw.
        Intent intent = ChatDetailActivity.getIntent(mContext, ((ServiceApp) app).appId);
        // The screen is opened with a return_back extra set to true.
        intent.putExtra("return_back", true);
        mContext.startActivity(intent);
        // The slide animation applies only when the context is an Activity; from any other context
        // the activity starts with default transitions.
        if (mContext instanceof Activity) {
            ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Avatar and title are set on every bind, overwriting whatever a recycled holder showed
        // before.
        App app = apps.get(position);
        AppViewHolder appHolder = (AppViewHolder) holder;
        AvatarLoader.showAppAvatar(appHolder.avatarView, app.appId, app.mOrgId, true, true);
        appHolder.titleView.setText(app.mAppName);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * The caller's list is kept as is, and the full refresh rebinds every visible row.
     */
    public void setApps(List<App> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    static class AppViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatarView;
        public TextView titleView;

        public AppViewHolder(View view) {
            super(view);
            avatarView = (ImageView) view.findViewById(R.id.iv_header_avatar);
            titleView = (TextView) view.findViewById(R.id.tv_title);
        }
    }
}
