/*
 * Full-screen dialog that reads a URL the user types and checks it locally with
 * BurnStateManager.isUrl. A valid URL is sent to MessageApi.translateLink, and the chat message
 * that comes back is broadcast as a BingHyperlink through NewBingFragment. onViewCreated sets up
 * the window, binds the views and only then attaches the listeners: a tap on the root frame
 * cancels, and a tap on the submit view sends. While the request is pending a LoadingController is
 * shown, and each of the three callback outcomes hides it.
 */
package com.selnotro.atwork.modules.bing.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingHyperlink;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMessage;
import com.selnotro.atwork.api.sdk.service.MessageApi;
import com.selnotro.atwork.modules.bing.fragment.NewBingFragment;
import com.selnotro.atwork.modules.chat.messaging.BurnStateManager;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.ToastUtils;
import com.selnotro.atwork.utils.statusbar.StatusBarUtil;

public class LinkTranslateDialogFragment extends DialogFragment {

  private FrameLayout flRoot;
  private EditText inputUrlEdit;
  private TextView submitView;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // setStyle has to be called in onCreate, before the dialog is built, or the theme is not
    // applied.
    setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_NoActionBar);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // With a null parent, the inflated root's layout params are not resolved against a container.
    return inflater.inflate(R.layout.componet_bing_url_translate_pop_view, null);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    getDialog().getWindow()
            .setBackgroundDrawableResource(R.color.transparent);
    // The window is made transparent and translucent before the views are bound, so the inflated
    // layout alone sets the dialog's look.
    StatusBarUtil.setTranslucentWindow(getDialog().getWindow());

    bindViews(view);

    initListeners();
  }

  private void bindViews(View view) {
    flRoot = view.findViewById(R.id.fl_root);
    inputUrlEdit = view.findViewById(R.id.et_input_url);
    submitView = view.findViewById(R.id.tv_submit);
  }

  /**
   * Depends on bindViews having run first, because flRoot and submitView are dereferenced here.
   */
  private void initListeners() {
    flRoot.setOnClickListener(LinkTranslateCancelClickListener.create(this));
    submitView.setOnClickListener(LinkTranslateSubmitClickListener.create(this));
  }

  void onCancelClicked(final View view) {
    dismiss();
  }

  void onSubmitClicked(final View view) {
    String url = inputUrlEdit.getText().toString();
    // Text that fails the local check never reaches MessageApi; the user just gets the same "legal
    // URL" toast as in onInvalidUrl.
    if(BurnStateManager.getInstance().isUrl(url)) {
      LoadingController loading = new LoadingController(getActivity());
      loading.show();
      // The server can still reject the URL through onInvalidUrl, so the same toast appears as for
      // a local rejection.
      MessageApi.translateLink(AtworkApplication.appContext, url, new MessageApi.MessageCallback() {
        @Override
        public void onSuccess(ChatMessage chatMessage) {
          // The link is broadcast before the loading view and the dialog are dismissed.
          NewBingFragment.broadcastHyperlink(BingHyperlink.fromChatLink(chatMessage));

          loading.dismiss();
          // The qualified this refers to the dialog fragment, not the anonymous callback.
          LinkTranslateDialogFragment.this.dismiss();
        }

        @Override
        public void onInvalidUrl() {
          loading.dismiss();
          ToastUtils.showToast(R.string.please_input_legal_url);
        }

        @Override
        public void onError(int errorCode, String msg) {
          loading.dismiss();
          // Only the loading view is hidden here; the dialog stays open so the user can retry.
          ErrorHandler.handleError(errorCode, msg);
        }
      });
    } else {
      ToastUtils.showToast(R.string.please_input_legal_url);
    }
  }
}
