/*
 * Shows a row of six one-character numeric boxes for entering a gift code and reports the full
 * code to a listener once every box is filled. Each EditText gets the id EDIT_ID_BASE plus its
 * child index. The key listener and CodeWatcher turn that id back into the index to move focus
 * forward after entry and back after deletion. onMeasure and onLayout place the boxes side by side
 * with dp-scaled padding, sizing every box from the first child.
 */
package com.fenvabex.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenvabex.R;

/**
 * @Description 赠品码输入视图
 *
 *
 */

public class GiftCodeInputView extends ViewGroup {

  /**
   * Box i gets the id EDIT_ID_BASE + i; subtracting the base gives back the child index that focus
   * expects.
   */
  private static final int EDIT_ID_BASE = 4040;

  /**
   * Number of boxes. checkAndCommit, getInput and onMeasure assume the children are exactly these
   * boxes.
   */
  private int box = 6;

  //Component dimensions and padding
  private int boxWidth = 35;
  /**
   * Sizes start in dp and are converted to pixels once, in initViews.
   */
  private int boxHeight = 35;
  private int childHPadding = 2;
  private int childVPadding = 2;

  private static final String TYPE_TEXT = "text";
  private static final String TYPE_PHONE = "phone";
  private static final String TYPE_NUMBER = "number";
  private static final String TYPE_PASSWORD = "password";
  private GiftCodeInputListener listener;

  /**
   * onComplete receives the concatenated digits each time an edit leaves every box non-empty, so
   * it can fire more than once.
   */
  public interface GiftCodeInputListener {
    void onComplete(String inputResult);
  }

  public GiftCodeInputView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }

  private void initViews() {
    final View.OnKeyListener onKey = new OnKeyListener() {
      @Override public synchronized boolean onKey(View v, int keyCode,
          KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
          final EditText thisView = ((EditText) v);
          // The text length stands in for the cursor position. Delete on an already empty box
          // moves focus back one box, once per key press.
          int cursorStart = thisView.getText().length();
          if (cursorStart == 0) {
            focus(thisView.getId() - EDIT_ID_BASE, false);
          }
        }
        // Returning false lets the EditText still handle the delete key itself.
        return false;
      }

    };

    // With density 3, the 35 dp box becomes 105 px and the 2 dp padding becomes 6 px.
    final float scale = getContext().getResources().getDisplayMetrics().density;

    boxWidth = (int) (boxWidth * scale);
    boxHeight = (int) (boxHeight * scale);
    childHPadding = (int) (childHPadding * scale);
    childVPadding = (int) (childVPadding * scale);

    for (int i = 0; i < box; i++) {
      final EditText editInput = new EditText(getContext());
      final LinearLayout.LayoutParams childParams
          = new LinearLayout.LayoutParams(boxWidth, boxHeight);

      childParams.bottomMargin = childVPadding;
      childParams.topMargin = childVPadding;
      childParams.leftMargin = childHPadding;
      childParams.rightMargin = childHPadding;
      childParams.gravity = Gravity.CENTER;

      editInput.setOnKeyListener(onKey);
      setInputBg(editInput, false);
      editInput.setLayoutParams(childParams);
      editInput.setGravity(Gravity.CENTER);
      editInput.setPadding(0,0,0,0);
      // One character per box. A second typed character is rejected by the filter, so the watcher
      // sees no change.
      editInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
      editInput.setTextSize(22);
      editInput.setTypeface(null, Typeface.BOLD);
      editInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

      // Swaps in the focused or unfocused background and places the cursor after any existing
      // digit.
      editInput.setOnFocusChangeListener((v, hasFocus) -> {
        EditText et = (EditText) v;
        setInputBg(et, hasFocus);
        if (hasFocus && et.getText().length() > 0) {
          et.setSelection(et.getText().length());
        }
      });

      // Shows a numeric keyboard only.
      editInput.setInputType(InputType.TYPE_CLASS_NUMBER);
      editInput.setId(EDIT_ID_BASE + i);
      editInput.setEms(1);

      editInput.addTextChangedListener(new CodeWatcher(editInput));
      addView(editInput, i);
    }

    // Starting from -1 with forward=true, focus goes to box 0.
    focus(-1, true);
  }

  /**
   * Moves focus to the next or previous box. An index outside 0 to childCount - 1 is ignored:
   * moving forward from box 5 leaves focus on the last box.
   */
  private void focus(int currentIndex, boolean forward) {
    int count = this.getChildCount();
    int index = forward ? currentIndex + 1 : currentIndex - 1;
    if (index < 0 || index >= count) {
      return;
    }

    getChildAt(index).requestFocus();
  }

  private void setInputBg(EditText edText, boolean hasFocus) {
    if (!hasFocus) {
      edText.setBackgroundResource(R.drawable.game_api_gift_code_input);
    } else {
      edText.setBackgroundResource(R.drawable.game_api_gift_code_input_focus);
    }
  }

  /**
   * Stops at the first empty box, so the listener is called only when every box has a character.
   */
  private void checkAndCommit() {
    StringBuilder accumulator = new StringBuilder();
    boolean isFullInput = true;
    for (int index = 0; index < this.box; index++) {
      final EditText targetView = (EditText) this.getChildAt(index);
      String inputValue = targetView.getText().toString();
      if (inputValue.length() == 0) {
        isFullInput = false;
        break;
      } else {
        accumulator.append(inputValue);
      }
    }
    if (isFullInput && listener != null) {
      listener.onComplete(accumulator.toString());
    }
  }

  /**
   * Applies the enabled state to each box.
   */
  @Override public void setEnabled(boolean enabled) {
    int childCount = getChildCount();
    for (int index = 0; index < childCount; index++) {
      getChildAt(index).setEnabled(enabled);
    }
  }

  private class CodeWatcher implements TextWatcher {

    private EditText editText;

    CodeWatcher(EditText editText) {
      this.editText = editText;
    }

    @Override public void beforeTextChanged(CharSequence s, int start,
        int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
        int count) {

    }

    /**
     * Entered text advances focus and checks for completion. Cleared text, for example from a
     * delete, moves focus back one box.
     */
    @Override public void afterTextChanged(Editable s) {
      if (s.length() > 0) {
        focus(editText.getId() - EDIT_ID_BASE, true);
        checkAndCommit();
      } else {
        focus(editText.getId() - EDIT_ID_BASE, false);
      }
    }
  }

  public void setOnCompleteListener(GiftCodeInputListener listener) {
    this.listener = listener;
  }

  /**
   * Children use LinearLayout.LayoutParams, matching the params built in initViews.
   */
  @Override public LayoutParams generateLayoutParams(AttributeSet attrs) {
    return new LinearLayout.LayoutParams(getContext(), attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    Log.d(getClass().getName(), "onMeasure");

    int count = getChildCount();
    for (int i = 0; i < count; i++) {
      // measureChild measures each box against the parent's specs using the box's own fixed size;
      // margins are not counted.
      measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
    }

    if (count > 0) {
      View child = getChildAt(0);
      // Every box is assumed to be as large as the first. With 105 px boxes and 6 px padding this
      // gives width (105 + 6) * 6 + 6 = 672 and height 105 + 12 = 117, which resolveSize then
      // clamps to the specs.
      int height = child.getMeasuredHeight() + childVPadding * 2;
      int width = (child.getMeasuredWidth() + childHPadding) * box + childHPadding;

      setMeasuredDimension(resolveSize(width, widthMeasureSpec),
          resolveSize(height, heightMeasureSpec));
    }
  }

  @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
    Log.d(getClass().getName(), "onLayout");

    int childCount = getChildCount();
    int left, top, right, bottom;
    int width;
    int height;
    View child;
    for (int j = 0; j < childCount; j++) {
      child = getChildAt(j);
      // Each layout pass forces every box visible.
      child.setVisibility(VISIBLE);

      width = child.getMeasuredWidth();
      height = child.getMeasuredHeight();
      // Boxes sit one after another, with padding before each box and after the last. With 105 px
      // boxes and 6 px padding, box 0 starts at 6 and box 1 at 117.
      left = childHPadding + (width + childHPadding) * j;
      top = childVPadding;
      right = left + width;
      bottom = top + height;
      child.layout(left, top, right, bottom);
    }
  }

  /**
   * Returns the digits up to the first empty box: boxes holding 1, 2, nothing, 4 give "12", and an
   * empty first box gives "".
   */
  public String getInput() {
    StringBuilder str = new StringBuilder();
    for (int index = 0; index < box; index++) {
      final EditText targetView = (EditText) getChildAt(index);
      String inputValue = targetView.getText().toString();
      if (inputValue.length() == 0) {
        break;
      } else {
        str.append(inputValue);
      }
    }
    return str.toString();
  }
}
