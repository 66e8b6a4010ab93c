/*
 * Dialog with a custom layout, built through a fluent Builder that records a title, a message, an
 * optional content view and two buttons. create inflates the layout and fills it, hiding any part
 * left unset. Each button forwards its click to its listener with this dialog and the matching
 * DialogInterface button constant.
 */
package com.fenvalor.android.wdasubtitle.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvalor.android.wdasubtitle.R;

/**
 * 自定义样式的对话框：标题、消息或内容视图，以及确定、取消按钮
 */
public class CustomDialog extends Dialog {

    /**
     * theme is a style resource; Builder passes R.style.Dialog.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private View contentView;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Resolves the string resource now, through the builder's context.
         */
        public Builder setTitle(int title) {
            this.title = context.getText(title).toString();
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The view is added to the dialog's content area, and a view can have only one parent, so
         * pass a fresh view to each create.
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_normal_layout, null);
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            // The title is set even when null, which leaves it empty; a null message hides its
            // view instead.
            TextView messageView = (TextView) layout.findViewById(R.id.message);
            if (message != null) {
                messageView.setText(message);
            } else {
                messageView.setVisibility(View.GONE);
            }
            // Content is added at full width and wrap-content height.
            if (contentView != null) {
                ((LinearLayout) layout.findViewById(R.id.content)).addView(contentView,
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            // Both buttons follow the same rule: no text hides the button.
            bindButton(dialog, (Button) layout.findViewById(R.id.positiveButton),
                    positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, (Button) layout.findViewById(R.id.negativeButton),
                    negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            return dialog;
        }

        private void bindButton(final CustomDialog dialog, Button button, String text,
                                final DialogInterface.OnClickListener listener, final int which) {
            // Text without a listener shows the button, but a click would then throw
            // NullPointerException, so set both together.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click does not dismiss the dialog; the listener must call dismiss when
                    // the dialog should close.
                    listener.onClick(dialog, which);
                }
            });
        }
    }
}
