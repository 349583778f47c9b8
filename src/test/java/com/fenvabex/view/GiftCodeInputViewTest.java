/*
 * Drives a GiftCodeInputView of single-character boxes placed in AppActivity's sdk_frame. Typing
 * moves focus to the next box, and the focused box shows the focus background. The listener
 * receives a code only once the sixth box is filled. Clearing a box, or pressing delete in an
 * empty box, moves focus back, and filling the gap commits the code again.
 */
package com.fenvabex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenvabex.AppActivity;
import com.fenvabex.R;
import com.fenvabex.StandInApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class GiftCodeInputViewTest {

    private static int focused(GiftCodeInputView input) {
        // The index of the focused box, or -1 when focus is outside the view.
        return input.indexOfChild(input.findFocus());
    }

    private static int background(GiftCodeInputView input, int box) {
        // The resource the box's background was made from, which tells the focused style apart
        // from the plain one.
        return shadowOf(input.getChildAt(box).getBackground()).getCreatedFromResId();
    }

    @Test
    public void focusFollowsTheTypingAndOnlyAFullCodeIsCommitted() {
        Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        GiftCodeInputView input = new GiftCodeInputView(activity, null);
        ((ViewGroup) activity.findViewById(R.id.sdk_frame)).addView(input);
        List<String> committed = new ArrayList<>();
        // Each commit appends the whole code, so the list also counts commits.
        input.setOnCompleteListener(committed::add);

        assertEquals(0, focused(input));
        assertEquals(R.drawable.game_api_gift_code_input_focus, background(input, 0));
        assertEquals(R.drawable.game_api_gift_code_input, background(input, 1));
        // Each digit goes into whichever box has focus, so the boxes fill in order only if focus
        // moves after each character.
        for (char digit : "12345".toCharArray()) {
            ((EditText) input.findFocus()).append(String.valueOf(digit));
        }
        assertEquals(5, focused(input));
        assertTrue(committed.isEmpty());
        ((EditText) input.findFocus()).append("6");
        assertEquals(List.of("123456"), committed);

        // clearing a box goes back one box; the input is then the filled boxes before the gap
        ((EditText) input.getChildAt(3)).setText("");
        // Boxes 4 and 5 still hold 5 and 6, yet getInput gives "123".
        assertEquals(2, focused(input));
        assertEquals("123", input.getInput());
        // delete on an empty box goes back one box too
        input.getChildAt(3).requestFocus();
        // requestFocus first so the DEL event reaches an empty, focused box.
        input.getChildAt(3).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals(2, focused(input));
        ((EditText) input.getChildAt(3)).setText("7");
        // Filling the gap with 7 completes all six boxes, so "123756" is committed as a second
        // entry.
        assertEquals(List.of("123456", "123756"), committed);
    }
}
