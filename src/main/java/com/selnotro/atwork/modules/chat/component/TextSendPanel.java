/*
 * A title-less dialog with an input field, a send button and a cancel button. On send it closes
 * and hands the trimmed text to the listener; cancel only closes it. inputView exists only after
 * onCreate, which is also where both handlers are attached.
 */
package com.selnotro.atwork.modules.chat.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.selnotro.atwork.R;

/**
 * The last step before messages are forwarded: an optional text to send with them, then send (or
 * cancel, which forwards nothing).
 */
public class TextSendPanel extends Dialog {

    public interface OnSendTextListener {
        /**
         * The text typed, empty when none.
         */
        void onSendText(String text);
    }

    private OnSendTextListener listener;

    private EditText inputView;

    public TextSendPanel(Context context) {
        super(context);
    }

    /**
     * Returns this so the call can be chained before show(). The send handler reads the field when
     * it is clicked, so the listener can also be set later.
     */
    public TextSendPanel setOnSendTextListener(OnSendTextListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.component_text_send_panel);
        inputView = (EditText) findViewById(R.id.text_send_panel_input);
        TextView sendView = (TextView) findViewById(R.id.text_send_panel_send);
        TextView cancelView = (TextView) findViewById(R.id.text_send_panel_cancel);
        cancelView.setOnClickListener(v -> dismiss());
        sendView.setOnClickListener(v -> {
            // The dialog is dismissed before the listener runs, so whatever the listener opens is
            // not covered by this dialog.
            dismiss();
            if (null != listener) {
                // Leading and trailing whitespace is trimmed: "  hi " sends "hi", and input of
                // only spaces sends an empty string.
                listener.onSendText(inputView.getText().toString().trim());
            }
        });
    }
}
