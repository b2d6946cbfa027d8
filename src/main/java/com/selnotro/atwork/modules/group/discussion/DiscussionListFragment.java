/*
 * Shows the user's discussions in a list filled by DiscussionListLoader. The select mode from the
 * arguments decides what a tap does: it either opens the discussion in chat or hands it to the
 * hosting UserSelectActivity. onCreateView binds the views, and onViewCreated reads the mode,
 * installs the adapter and attaches the listeners. onStart starts the loader, and its result
 * reaches updateList through onLoadFinished. updateList replaces the adapter contents and switches
 * between the list and the empty-state layout.
 */
package com.selnotro.atwork.modules.group.discussion;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.builder.ChatItemBuilder;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity.SelectMode;
import com.selnotro.atwork.modules.group.adapter.DiscussionListAdapter;
import com.selnotro.atwork.modules.group.loader.DiscussionListLoader;
import com.selnotro.atwork.support.BaseFragment;

import java.util.List;

public class DiscussionListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {

  private static final String TAG = DiscussionListFragment.class.getSimpleName();


  private ListView listView;
  private View noGroupsLayout;
  private TextView noGroupsTextView;
  private ImageView backImageView;
  private View friendsTitleView;
  private DiscussionListAdapter adapter;

  /**
   * Starts as NO_SELECT and is replaced in onViewCreated when arguments exist. If the
   * DATA_SELECTED_MODE key is absent it becomes null, and initListeners then attaches no item
   * listener.
   */
  private UserSelectActivity.SelectMode selectMode = SelectMode.NO_SELECT;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_group_list, container, false);
    noGroupsLayout = view.findViewById(R.id.layout_no_groups);
    noGroupsTextView = (TextView) noGroupsLayout.findViewById(R.id.tv_no_groups);
    listView = (ListView) view.findViewById(R.id.lw_items);
    backImageView = (ImageView) view.findViewById(R.id.title_bar_common_back);
    TextView titleTextView = (TextView) view.findViewById(R.id.title_bar_common_title);
    titleTextView.setText(getResources().getString(R.string.group_title));
    friendsTitleView = view.findViewById(R.id.friends_title);
    listView.setDivider(null);
    noGroupsTextView.setText(R.string.no_discussion);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (getArguments() != null) {
      selectMode = (SelectMode) getArguments().getSerializable("DATA_SELECTED_MODE");
    }
    if (SelectMode.SEND_MESSAGES.equals(selectMode)) {
      listView.setAdapter(null);
    }
    adapter = new DiscussionListAdapter(getActivity());
    listView.setAdapter(adapter);
    initListeners();
  }

  @Override
  public void onStart() {
    super.onStart();
    // initLoader returns any existing loader for id 0. forceLoad then makes it fetch again, so the
    // list reloads on every start and not only the first.
    getLoaderManager().initLoader(0, null, this).forceLoad();
    if (SelectMode.SEND_MESSAGES.equals(selectMode)) {
      friendsTitleView.setVisibility(View.GONE);
    }
  }

  private void initListeners() {
    backImageView.setOnClickListener(BackClickListener.create(this));
    // At most one item listener is attached: NO_SELECT opens the tapped discussion and
    // SEND_MESSAGES reports it as a pick. The back button is wired in every mode.
    if (SelectMode.NO_SELECT.equals(selectMode)) {
      listView.setOnItemClickListener(OpenDiscussionItemClickListener.create(this));
    }
    if (SelectMode.SEND_MESSAGES.equals(selectMode)) {
      listView.setOnItemClickListener(SelectDiscussionItemClickListener.create(this));
    }
  }

  void onBackClick(View v) {
    finish();
  }

  /**
   * Registers the discussion, with its org id, as the current session in ChatDataStore before
   * starting ChatDetailActivity. The intent also carries a return_back flag set to true.
   */
  void onDiscussionClick(AdapterView parent, View view, int position, long id) {
    Discussion discussion = (Discussion) parent.getItemAtPosition(position);
    ChatItemBuilder builder = ChatItemBuilder.fromListItem(SessionType.Discussion, discussion).setOrgId(discussion.mOrgId);

    ChatDataStore.getInstance().enterSession(builder);
    Intent intent = ChatDetailActivity.getIntent(getActivity(), discussion.mDiscussionId);
    intent.putExtra("return_back", true);
    startActivity(intent);
  }

  void onDiscussionSelect(AdapterView parent, View view, int position, long id) {
    // A pick is reported only when the host activity is a UserSelectActivity; in any other host
    // the tap does nothing.
    if (getActivity() instanceof UserSelectActivity) {
      Discussion discussion = (Discussion) parent.getItemAtPosition(position);
      ((UserSelectActivity) getActivity()).onDiscussionSelected(discussion);
    }
  }

  @Override
  public Loader<List<Discussion>> onCreateLoader(int id, Bundle args) {
    return new DiscussionListLoader(getActivity());
  }

  @Override
  public void onLoadFinished(Loader loader, final Object data) {
    // The raw LoaderCallbacks types force an unchecked cast here; the loader built in
    // onCreateLoader produces a List of Discussion.
    updateList(loader, (List<Discussion>) data);
  }

  public void updateList(Loader<List<Discussion>> loader, List<Discussion> data) {
    adapter.clear();
    adapter.addAll(data);
    adapter.notifyDataSetChanged();
    // An empty result hides the list and shows the no-discussion layout, whose text onCreateView
    // set; a non-empty result does the reverse.
    if (CollectionUtils.isEmpty(data)) {
      noGroupsLayout.setVisibility(View.VISIBLE);
      listView.setVisibility(View.GONE);
    } else {
      noGroupsLayout.setVisibility(View.GONE);
      listView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onLoaderReset(Loader loader) {

  }

  @Override
  protected boolean onBackPressed() {
    finish();
    return false;
  }
}
