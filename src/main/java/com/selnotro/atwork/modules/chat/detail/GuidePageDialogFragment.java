/*
 * Shows a full-screen guide overlay, dimmed with a translucent colour, that points at an entry
 * icon. After inflation the views are bound and a one-shot pre-draw listener moves either the
 * guide area or its pointer line so that their centre lines up with the icon's centre. Tapping
 * anywhere on the root closes the dialog. The status bar is painted with the same translucent
 * colour, so the overlay covers it too.
 */
package com.selnotro.atwork.modules.chat.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.StatusBarDialogFragment;
import com.selnotro.atwork.component.UnreadImageView;
import com.selnotro.atwork.utils.statusbar.StatusBarUtil;

public class GuidePageDialogFragment extends StatusBarDialogFragment {

  private View rootView;
  private LinearLayout bingGuideArea;
  private UnreadImageView bingEntry;
  private View lineView;
  private TextView bingGuideText;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // setStyle must be called before the dialog is created, which is why it is here in onCreate.
    setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.layout_guide_page_chat_list, container, false);
    initViews(view);
    // Must run after initViews, because it uses rootView, bingGuideArea, bingEntry and lineView.
    setupGuideArrow();
    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The dialog window exists by this point, so its background can be dimmed here.
    getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent_70);
  }

  private void initViews(View view) {
    rootView = view.findViewById(R.id.rl_root);
    bingGuideArea = view.findViewById(R.id.ll_bing_guide_area);
    bingEntry = view.findViewById(R.id.iv_bing_entry);
    bingEntry.setIcon(R.mipmap.icon_bing_white);
    bingGuideText = view.findViewById(R.id.tv_bing_guide);
    lineView = view.findViewById(R.id.v_line);
  }

  private void setupGuideArrow() {
    rootView.setOnClickListener(GuidePageClickListener.create(this));

    // line up the guide area, or its pointer line, with the centre of the entry icon
    bingGuideArea.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        // Positions are read in onPreDraw because getLeft and getWidth are still zero before
        // layout. Each centre is the left edge plus half the width; for example, an icon at left
        // 600 with width 80 has its centre at 640.
        int center = bingEntry.getLeft()+bingEntry.getWidth()/2;

        int centerBingGuiderArea = bingGuideArea.getLeft()+bingGuideArea.getWidth()/2;

        // Example: a guide area at left 500 with width 400 has its centre at 700. Since 700 > 640,
        // its right margin becomes 60. The cast requires the area's parent to be a RelativeLayout.
        if(centerBingGuiderArea > center) {
          RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bingGuideArea.getLayoutParams();
          layoutParams.rightMargin = centerBingGuiderArea-center;
          bingGuideArea.setLayoutParams(layoutParams);
        } else if(centerBingGuiderArea < center){
          LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lineView.getLayoutParams();
          layoutParams.gravity = Gravity.NO_GRAVITY;
          layoutParams.leftMargin = center+lineView.getLeft()-centerBingGuiderArea;
          lineView.setLayoutParams(layoutParams);
        }

        // Removing the listener makes the adjustment run only once. Returning false cancels this
        // draw, so the next one uses the new margins.
        bingGuideArea.getViewTreeObserver().removeOnPreDrawListener(this);
        return false;
      }
    });
  }


  /* package */ void handleDismissClick(View v) {
    dismiss();
  }

  @Override
  protected void applyStatusBar(View contentView) {
    // Uses the same transparent_70 colour that onViewCreated gives the window background.
    StatusBarUtil.setStatusBarColor((ViewGroup) contentView, getDialog().getWindow(), ContextCompat.getColor(AtworkApplication.appContext, R.color.transparent_70));
  }




}
