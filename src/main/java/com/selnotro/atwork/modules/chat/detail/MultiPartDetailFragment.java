/*
 * Shows a forwarded chat record read from the arguments under "DATA_MULTIPART_MSG", and closes at
 * once when none is there. The title comes from the record. load asks ChatMessageHelper for the
 * record's messages, and the returned messages replace the contents of the shared messages list in
 * place. That same list is held by the adapter and by PartIndexCallback, and a tap on a row
 * reaches onPartClicked with that list and the row's position.
 */
package com.selnotro.atwork.modules.chat.detail;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MultipartChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.modules.chat.activity.MsgContentDetailActivity;
import com.selnotro.atwork.modules.chat.activity.MultiPartDetailActivity;
import com.selnotro.atwork.modules.chat.adapter.MultipartMessageAdapter;
import com.selnotro.atwork.modules.chat.messaging.ChatMessageHelper;
import com.selnotro.atwork.support.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A forwarded chat record (MultipartChatMessage, "DATA_MULTIPART_MSG"): its messages, loaded from
 * the record's file; a tap on a text, picture or nested record opens it.
 */
public class MultiPartDetailFragment extends BaseFragment {

    private MultipartChatMessage chatRecord;

    /**
     * This list is final and shared with the adapter and PartIndexCallback. load changes its
     * contents and never replaces the object, so both keep seeing the current messages.
     */
    private final List<PostMessage> messages = new ArrayList<>();

    private TextView titleView;
    private TextView timeView;
    private RecyclerView listView;
    private View loadingView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_multipart_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView backView = (ImageView) view.findViewById(R.id.iv_multipart_back);
        TextView closeView = (TextView) view.findViewById(R.id.tv_multipart_close);
        titleView = (TextView) view.findViewById(R.id.tv_multipart_title);
        timeView = (TextView) view.findViewById(R.id.tv_multipart_time);
        listView = (RecyclerView) view.findViewById(R.id.rv_multipart_messages);
        loadingView = view.findViewById(R.id.pb_multipart_loading);

        backView.setOnClickListener(MultiPartBackClickListener.create(this));
        closeView.setOnClickListener(MultiPartCloseClickListener.create(this));

        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is set before the arguments are checked, so the list view has an adapter
        // even when the fragment finishes.
        listView.setAdapter(new MultipartMessageAdapter(getActivity(), messages, PartIndexCallback.create(this, messages)));

        Bundle args = getArguments();
        chatRecord = null == args ? null : (MultipartChatMessage) args.getSerializable("DATA_MULTIPART_MSG");
        if (null == chatRecord) {
            // Returning after finish keeps load and buildTitle from running with a null record.
            finish();
            return;
        }
        titleView.setText(ChatMessageHelper.buildTitle(chatRecord));
        load();
    }

    private void load() {
        ChatMessageHelper.loadMessages(getActivity(), chatRecord, new ChatMessageHelper.LoadCallback() {
            @Override
            public void onStart() {
                // onStart and onProgress show the spinner without an isAdded check, unlike
                // onLoaded and onError.
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgress() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoaded(List<PostMessage> loaded) {
                // A load that finishes after the fragment has been detached is dropped, so no view
                // is touched.
                if (!isAdded()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // The list is cleared and then refilled, so that the time range below and the
                // adapter refresh both see only the new messages.
                messages.clear();
                messages.addAll(loaded);
                timeView.setText(ChatMessageHelper.getDeliveryTimeRange(messages));
                listView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onError() {
                // On error the spinner is hidden and a toast is shown, and the list keeps whatever
                // it held before.
                if (isAdded()) {
                    loadingView.setVisibility(View.GONE);
                    toast(R.string.download_file_fail);
                }
            }
        });
    }

    /**
     * Back: the record closes.
     */
    void onBackClick(View view) {
        finish(true);
    }

    /**
     * Close: the record closes at once, without the slide-out.
     */
    void onCloseClick(View view) {
        finish(false);
    }

    void onPartClicked(List items, int position) {
        // Out-of-range positions are ignored. With three items, positions 0 to 2 open a message,
        // while -1 and 3 return here.
        if (position < 0 || position >= items.size()) {
            return;
        }
        PostMessage message = (PostMessage) items.get(position);
        // A nested record opens another record screen, and a text or a picture opens the
        // single-message detail. Any other message type does nothing.
        if (message instanceof MultipartChatMessage) {
            startActivity(MultiPartDetailActivity.newIntent(getActivity(), (MultipartChatMessage) message));
        } else if (message instanceof TextChatMessage || message instanceof ImageChatMessage) {
            startActivity(MsgContentDetailActivity.newIntent(getActivity(), message));
        }
    }
}
