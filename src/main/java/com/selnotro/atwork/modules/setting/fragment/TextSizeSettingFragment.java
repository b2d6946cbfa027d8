/*
 * Screen for picking a text size level on a SlidingSeekBar, with three preview TextViews. When the
 * view is created, it reads the stored level from OrgManager, places both thumbs on it and
 * schedules a preview update. Each range change stores the left thumb index in sizeIndex and
 * schedules another update. Done saves sizeIndex to OrgManager, refreshes MainActivity and
 * restarts it after 100 ms, and a saving flag then blocks repeat saves and back.
 */
package com.selnotro.atwork.modules.setting.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.seekbar.BaseSeekBar;
import com.selnotro.atwork.component.seekbar.sliding.SlidingSeekBar;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.support.BaseFragment;

public class TextSizeSettingFragment extends BaseFragment{

    private TextView titleText;
    private TextView doneText;
    private ImageView backButton;
    /**
     * This fragment's own activity reference, set in onAttach. It is used for the OrgManager calls
     * and runOnUiThread, so it must be set before the view is created.
     */
    private Activity mActivity;

    private TextView previewOne;
    private TextView previewTwo;
    private TextView previewThree;

    private SlidingSeekBar textSizeBar;
    /**
     * The chosen level; applyTextSize maps 0 to 5 to a size. Only the left thumb's index is kept
     * here.
     */
    private int sizeIndex;

    private boolean saving = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_textsize_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        backButton = (ImageView) view.findViewById(R.id.title_bar_common_back);
        titleText = (TextView) view.findViewById(R.id.title_bar_common_title);
        titleText.setText(R.string.set_text_size);

        doneText = (TextView) view.findViewById(R.id.title_bar_common_right_text);
        doneText.setText(getString(R.string.done));
        doneText.setVisibility(View.VISIBLE);

        previewOne = (TextView) view.findViewById(R.id.preview1);
        previewTwo = (TextView) view.findViewById(R.id.preview2);
        previewThree = (TextView) view.findViewById(R.id.preview3);

        textSizeBar = (SlidingSeekBar) view.findViewById(R.id.textsize_setting_bar);
        sizeIndex = OrgManager.getInstance().getTextSizeLevel(mActivity);
        // The update is only scheduled here and runs about 100 ms later, so the thumbs are placed
        // before it happens.
        scheduleTextSizeUpdate();
        textSizeBar.setThumbIndices(sizeIndex, sizeIndex);

        bindListeners();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void bindListeners() {
        backButton.setOnClickListener(TextSizeBackClickListener.create(this));
        doneText.setOnClickListener(TextSizeSaveClickListener.create(this));

        textSizeBar.setOnRangeBarChangeListener(SlidingListenerBridge.create(this));
    }

    void onBackClicked(View v) {
        onBackPressed();
    }

    void onSaveClicked(View v) {
        if (!saving) {
            saving = true;
            // Only sizeIndex is saved. The restart follows 100 ms later on a Handler bound to the
            // calling thread's Looper.
            OrgManager.getInstance().setTextSizeLevel(mActivity, sizeIndex);

            MainActivity.refreshViews();

            new Handler().postDelayed(TextSizeRestartRunnable.create(this), 100);
        }
    }

    void restartMainActivity() {
        Intent intent = MainActivity.getMainIntent(getActivity(), true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    void onRangeChanged(BaseSeekBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
        // Both indices are written back to the bar. sizeIndex takes only the left one, so a range
        // with two different thumbs still yields a single level.
        textSizeBar.setThumbIndices(leftThumbIndex, rightThumbIndex);
        sizeIndex = leftThumbIndex;
        scheduleTextSizeUpdate();
    }

    private void scheduleTextSizeUpdate() {
        // Earlier posts are not removed, so quick slides queue several delayed updates.
        new android.os.Handler().postDelayed(TextSizePostUpdateRunnable.create(this), 100);
    }

    void postTextSizeUpdate() {
        mActivity.runOnUiThread(TextSizeApplyRunnable.create(this));
    }

    void applyTextSize() {
        float textSizeVal = 0;

        // The level maps to sp in steps of 2, starting from 12: level 0 is 12 sp, and level 3
        // gives 12 + 3 × 2 = 18 sp.
        switch(sizeIndex) {
            case 0:
                textSizeVal = 12;
                break;
            case 1:
                textSizeVal = 14;
                break;
            case 2:
                textSizeVal = 16;
                break;
            case 3:
                textSizeVal = 18;
                break;
            case 4:
                textSizeVal = 20;
                break;
            case 5:
                textSizeVal = 22;
                break;
        }

        // COMPLEX_UNIT_SP scales with the system font scale, so all three previews show the same
        // scaled size.
        previewOne.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeVal);
        previewTwo.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeVal);
        previewThree.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeVal);
    }

    @Override
    protected boolean onBackPressed() {
        // Back is ignored once a save has started, so the screen stays until MainActivity is
        // restarted.
        if(!saving) {
            finish();
        }
        return false;
    }
}
