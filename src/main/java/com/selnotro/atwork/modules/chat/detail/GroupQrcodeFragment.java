/*
 * Shows a group discussion's QR code and lets the user save it as an image. The discussion comes
 * from the fragment arguments. onViewCreated binds the views and fills the title, avatar and name,
 * then onActivityCreated wires the back and more buttons and asks QrCodeHandler for the code. A
 * successful load fills the image and the expiry text and stores the bitmap in qrcodeBitmap, which
 * gates the save menu. Picking the save label in the pop-up writes the bitmap as PNG bytes to a
 * file and reports the outcome by toast.
 */
package com.selnotro.atwork.modules.chat.detail;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.qrcode.QrCodeService;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.utils.BitmapUtils;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.FileBytesStore;
import com.selnotro.atwork.modules.chat.component.AttachPopDialog;
import com.selnotro.atwork.modules.qrcode.handler.QrCodeHandler;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class GroupQrcodeFragment extends BaseFragment {
    /**
     * Read from the "data_discussion" argument. It stays null if the fragment has no arguments or
     * the key is missing.
     */
    private Discussion discussion;
    private ImageView backButton;
    private TextView titleText;
    private TextView rightText;
    private ImageView qrcodeImage;
    private ImageView avatarView;
    private TextView groupNameText;
    private TextView validTimeText;
    /**
     * Null until the QR code loads. onSaveClick does nothing while it is null.
     */
    private Bitmap qrcodeBitmap;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_qrcode, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before any setter below runs. readArguments must run before the null
        // check on discussion.
        bindViews(view);
        readArguments();

        titleText.setText(R.string.group_qrcode_title);
        rightText.setText(R.string.more);
        rightText.setVisibility(View.VISIBLE);
        rightText.setTextColor(getResources().getColor(R.color.common_item_black));

        // Without a discussion, the avatar and name are left as the layout defines them.
        if (null != discussion) {
            AvatarLoader.showDiscussionAvatar(avatarView, discussion.mDiscussionId, true, true);
            groupNameText.setText(discussion.mName);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views these listeners attach to were bound in onViewCreated, which the lifecycle
        // runs before this method.
        bindListeners();

        // discussion must be non-null by now, because both of its ids are read directly to request
        // the code.
        QrCodeHandler.getInstance().fetchDiscussionQrcode(mActivity, discussion.mDiscussionId, discussion.mDomainId, new QrCodeService.PersonalQrCodeCallback() {
            @Override
            public void onQrCode(Bitmap bitmap, long expireTime) {
                // Runs on success only, so qrcodeBitmap is set only after a QR code has actually
                // loaded. A screen already left takes nothing.
                if (!isAdded()) {
                    return;
                }
                // The expiry time is rendered with the app's long date pattern and then inserted
                // into the tip_qrcode_expire string.
                String format = DateUtils.formatTime(expireTime, DateUtils.getLongDatePattern(AtworkApplication.appContext));

                qrcodeImage.setImageBitmap(bitmap);
                validTimeText.setText(getString(R.string.tip_qrcode_expire, format));

                // Stored last, after the image is shown, so a save can only use a bitmap that is
                // already on screen.
                qrcodeBitmap = bitmap;
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Errors go only to ErrorHandler. The image, the expiry text and qrcodeBitmap keep
                // their previous values, so the save menu stays closed if no code ever loaded.
                ErrorHandler.handleError(ErrorHandler.ErrorType.Qrcode, errorCode, errorMsg);
            }
        });
    }


    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }

	private void bindViews(View view) {
        backButton = view.findViewById(R.id.title_bar_common_back);
        titleText = view.findViewById(R.id.title_bar_common_title);

        rightText = view.findViewById(R.id.title_bar_common_right_text);

        qrcodeImage = view.findViewById(R.id.iv_qrcode);
        avatarView = view.findViewById(R.id.iv_group_avatar);
        groupNameText = view.findViewById(R.id.tv_group_name);
        validTimeText = view.findViewById(R.id.tv_valid_time);
	}
       

    private void readArguments() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            // Bundle.getParcelable returns null for a missing key, which leaves discussion null.
            discussion = bundle.getParcelable("data_discussion");
        }

    }
	private void bindListeners() {
        // Each listener holds this fragment and calls a package-private method on it. The back
        // button goes to onBackClick and the more text goes to onSaveClick.
        backButton.setOnClickListener(BackClickListener.create(this));

        rightText.setOnClickListener(SaveClickListener.create(this));
    }

    /**
     * Shares onBackPressed, so the title-bar back button and the back key close the screen the
     * same way.
     */
    void onBackClick(View v) {
        onBackPressed();
    }

    void onSaveClick(View v) {
        // A tap on more before the QR code has loaded is ignored.
        if(qrcodeBitmap != null) {
            Bundle sessionBundle = new Bundle();
            Resources res = mActivity.getResources();
            // The menu labels are localized strings. onSessionItemSelected later matches the
            // chosen label against the same resources, so the two places must stay in step.
            String[] items = {res.getString(R.string.save_img),
                    res.getString(R.string.cancel)
            };
            ArrayList<String> big_items = new java.util.ArrayList<>();
            big_items.addAll(Arrays.asList(items));
            sessionBundle.putStringArrayList("DATA_ITEMS_LIST", big_items);



            AttachPopDialog porDialog = new AttachPopDialog();
            porDialog.setArguments(sessionBundle);
            // The callback keeps this dialog so that choosing cancel can dismiss it.
            porDialog.setCallback(SessionPopCallback.create(this, porDialog));
            // Shown through the child fragment manager under the tag "SESSION_POP", which ties the
            // dialog to this fragment.
            porDialog.show(getChildFragmentManager(), "SESSION_POP");
        }
    }

    /**
     * Matches the label text, not an index. A null or empty label, or one equal to neither string,
     * does nothing.
     */
    void onSessionItemSelected(AttachPopDialog porDialog, String item) {
        if (!TextUtils.isEmpty(item)) {
            if (item.equals(getString(R.string.save_img))) {

                // qrcodeBitmap is non-null here because the menu only opens once it has been set.
                byte[] avatarBytes = BitmapUtils.bitmapToPngAndRecycle(qrcodeBitmap, false);
                // Success means saveToFile returned a non-null value; null counts as failure.
                boolean result = null != FileBytesStore.saveToFile(getActivity(), avatarBytes, null, false);
                if (result) { // 保存在本地成功
                    ToastUtils.showToast(R.string.save_success);
                } else { // 保存在本地失败
                   ToastUtils.showToast(R.string.save_wrong);
                }

            } else if (item.equals(getString(R.string.cancel))) {
                // Only the cancel branch dismisses the dialog in this method.
                porDialog.dismiss();
            }
        }
    }

}
