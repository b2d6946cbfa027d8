/*
 * Exercises GridPasswordView, MaxInputEditText and CommonAlertDialog on a plain Activity that is
 * built fresh before each test. Each test drives a component by editing its text or clicking its
 * views, then reads back the text, the listener calls and the view visibility.
 */
package com.selnotro.atwork.component;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.component.gridpasswordview.GridPasswordView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The input rules and dialog flows the shared components give every screen: the six-digit PIN
 * field, the character limit of text inputs and the alert dialog's buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class ComponentRulesTest {

    private Activity activity;

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so the dialogs shown in these tests have a
        // resumed activity to attach to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void gridPasswordTakesSixDigitsAndFinishesOnTheSixth() {
        GridPasswordView passwordView = new GridPasswordView(activity);
        final List<String> changes = new ArrayList<>();
        final List<String> finished = new ArrayList<>();
        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                changes.add(psw);
            }

            @Override
            public void onInputFinish(String psw) {
                finished.add(psw);
            }
        });
        EditText input = (EditText) passwordView.findViewById(R.id.grid_password_input);

        // The non-digits in "1a2-3" are dropped, leaving "123". onTextChanged reports "123", and
        // onInputFinish stays silent below six digits.
        input.append("1a2-3");
        assertEquals("123", input.getText().toString());
        assertEquals("123", changes.get(changes.size() - 1));
        assertTrue(finished.isEmpty());

        // Appending "45678" to "123" keeps only "456", reaching six digits. The extra "78" is
        // dropped, and the finish fires exactly once with "123456".
        input.append("45678");
        assertEquals("123456", input.getText().toString());
        assertEquals(1, finished.size());
        assertEquals("123456", finished.get(0));

        // Removing the sixth digit reports the shorter text through onTextChanged, but the finish
        // count stays at 1.
        input.getText().delete(5, 6);
        assertEquals("12345", changes.get(changes.size() - 1));
        assertEquals(1, finished.size());
    }

    @Test
    public void maxInputCutsAtTheLimitCountingEmojiOnce() {
        MaxInputEditText editText = new MaxInputEditText(activity);
        // The limit is 4 characters, and the surrogate pair counts as one. "ab", the pair and "c"
        // make four, so "def" is cut.
        editText.setMaxInput(4, false);
        editText.setText("ab\uD83D\uDE00cdef");
        assertEquals("ab\uD83D\uDE00c", editText.getText().toString());
        // At the limit, an append is ignored rather than replacing earlier text.
        editText.append("x");
        assertEquals("ab\uD83D\uDE00c", editText.getText().toString());
    }

    @Test
    public void alertDialogRunsTheListenerThenCloses() {
        final List<DialogCallbacks> actions = new ArrayList<>();
        CommonAlertDialog dialog = new CommonAlertDialog(activity, CommonAlertDialog.Style.SIMPLE)
                .setContentText("Delete?")
                .setPositiveListener(actions::add);
        dialog.show();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_tittle).getVisibility());

        dialog.findViewById(R.id.tv_bright_color).performClick();
        // The looper is idled so any work the click posts runs before the dialog's state is read.
        ShadowLooper.idleMainLooper();
        assertEquals(1, actions.size());
        assertSame(dialog, actions.get(0));
        assertFalse(dialog.isShowing());

        // No show() call here: the button views are checked straight after construction.
        // hideLeftButton hides the left button and the divider beside it, leaving only the right
        // one.
        CommonAlertDialog single = new CommonAlertDialog(activity).hideLeftButton();
        assertEquals(View.GONE, single.findViewById(R.id.tv_dead_color).getVisibility());
        assertEquals(View.GONE, single.findViewById(R.id.v_horizontal_divider).getVisibility());
        assertEquals(View.VISIBLE, single.findViewById(R.id.tv_bright_color).getVisibility());
    }
}
