/*
 * Turns the dislike info given at construction into a vertical list of tappable text rows: one row
 * per filter word, then one row for the personalization prompt when there is one. A tap first runs
 * the listener set for that kind of row, if one is set, and then dismisses the dialog. The row
 * handlers read the listener fields at tap time, so the setters may be called before or after
 * show().
 */
package com.fenvabex.changsjads;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;

/**
 * 自定义“不喜欢”对话框：列出不喜欢的原因和个性化推荐入口，点击后回调并关闭
 */
public class DislikeDialog extends Dialog {

    private final DislikeInfo mDislikeInfo;
    private OnDislikeItemClick mOnDislikeItemClick;
    private OnPersonalizationPromptClick mOnPersonalizationPromptClick;

    public DislikeDialog(Activity activity, DislikeInfo dislikeInfo) {
        super(activity);
        mDislikeInfo = dislikeInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // Rows keep the order of getFilterWords(); with no filter words and no prompt the dialog
        // opens empty.
        for (FilterWord filterWord : mDislikeInfo.getFilterWords()) {
            root.addView(item(filterWord.getName(), v -> {
                if (mOnDislikeItemClick != null) {
                    mOnDislikeItemClick.onItemClick(filterWord);
                }
            }));
        }
        PersonalizationPrompt prompt = mDislikeInfo.getPersonalizationPrompt();
        if (prompt != null) {
            root.addView(item(prompt.getName(), v -> {
                if (mOnPersonalizationPromptClick != null) {
                    mOnPersonalizationPromptClick.onClick(prompt);
                }
            }));
        }
        setContentView(root);
    }

    /**
     * Padding is in raw pixels, not dp: 40 left and right, 30 top and bottom. The wrapping
     * listener runs the given action before dismiss(), so the callback still sees the dialog open.
     */
    private TextView item(String text, View.OnClickListener listener) {
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setPadding(40, 30, 40, 30);
        item.setOnClickListener(v -> {
            listener.onClick(v);
            dismiss();
        });
        return item;
    }

    public void setOnDislikeItemClick(OnDislikeItemClick onDislikeItemClick) {
        mOnDislikeItemClick = onDislikeItemClick;
    }

    public void setOnPersonalizationPromptClick(OnPersonalizationPromptClick onPersonalizationPromptClick) {
        mOnPersonalizationPromptClick = onPersonalizationPromptClick;
    }

    public interface OnDislikeItemClick {
        void onItemClick(FilterWord filterWord);
    }

    public interface OnPersonalizationPromptClick {
        void onClick(PersonalizationPrompt personalizationPrompt);
    }
}
