// Stand-in for the material-dialogs library's com.afollestad.materialdialogs.MaterialDialog (the real
// library needs the support library, which is not served). A stand-in: a framework Dialog that shows
// the title, content, item list, text input, custom view and progress bar its Builder was given, and
// positive/negative buttons that call the callbacks and then dismiss the dialog.
// View ids for finding the parts: android.R.id.list (one row per item), input, button1 (positive),
// button2 (negative).
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

public class MaterialDialog extends Dialog implements View.OnClickListener {

    public abstract static class ButtonCallback {
        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }
    }

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    public interface InputCallback {
        void onInput(MaterialDialog dialog, CharSequence input);
    }

    private final Builder mBuilder;
    private View customView;
    private EditText input;
    private ProgressBar progressBar;
    private Button positiveButton;
    private Button negativeButton;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        mBuilder = builder;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(builder.cancelable);
        setContentView(buildContent());
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }

    private View buildContent() {
        Context context = getContext();
        int pad = dp(24);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, dp(8));

        if (mBuilder.title != null) {
            TextView title = new TextView(context);
            title.setText(mBuilder.title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setPadding(0, 0, 0, dp(16));
            root.addView(title);
        }

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        if (mBuilder.content != null) {
            TextView content = new TextView(context);
            content.setText(mBuilder.content);
            content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            content.setPadding(0, 0, 0, dp(16));
            body.addView(content);
        }
        if (mBuilder.items != null) {
            LinearLayout list = new LinearLayout(context);
            list.setId(android.R.id.list);
            list.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < mBuilder.items.length; i++) {
                TextView row = new TextView(context);
                row.setText(mBuilder.items[i]);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                row.setPadding(0, dp(12), 0, dp(12));
                row.setTag(i);
                row.setOnClickListener(itemClickListener);
                list.addView(row);
            }
            body.addView(list);
        }
        if (mBuilder.inputCallback != null) {
            input = new EditText(context);
            input.setId(android.R.id.input);
            input.setInputType(mBuilder.inputType);
            input.setHint(mBuilder.inputHint);
            input.setText(mBuilder.inputPrefill);
            input.setSelection(input.getText().length());
            body.addView(input);
        }
        if (mBuilder.customViewRes != 0) {
            customView = LayoutInflater.from(context).inflate(mBuilder.customViewRes, body, false);
            body.addView(customView);
        }
        if (mBuilder.progressMax > 0) {
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setMax(mBuilder.progressMax);
            body.addView(progressBar, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (mBuilder.items != null || customView != null) {
            ScrollView scroll = new ScrollView(context);
            scroll.addView(body);
            root.addView(scroll, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        } else {
            root.addView(body);
        }

        if (mBuilder.positiveText != null || mBuilder.negativeText != null) {
            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            buttons.setGravity(Gravity.END);
            if (mBuilder.negativeText != null) {
                negativeButton = makeButton(android.R.id.button2, mBuilder.negativeText, mBuilder.negativeColor);
                buttons.addView(negativeButton);
            }
            if (mBuilder.positiveText != null) {
                positiveButton = makeButton(android.R.id.button1, mBuilder.positiveText, mBuilder.positiveColor);
                buttons.addView(positiveButton);
            }
            root.addView(buttons, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return root;
    }

    private Button makeButton(int id, CharSequence text, Integer color) {
        Button button = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);
        button.setId(id);
        button.setText(text);
        if (color != null) {
            button.setTextColor(color);
        }
        button.setOnClickListener(this);
        return button;
    }

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int which = (Integer) view.getTag();
            dismiss();
            mBuilder.listCallback.onSelection(MaterialDialog.this, view, which, mBuilder.items[which]);
        }
    };

    @Override
    public void onClick(View view) {
        if (view == positiveButton) {
            if (mBuilder.callback != null) {
                mBuilder.callback.onPositive(this);
            }
            if (input != null) {
                mBuilder.inputCallback.onInput(this, input.getText());
            }
            dismiss();
        } else if (view == negativeButton) {
            if (mBuilder.callback != null) {
                mBuilder.callback.onNegative(this);
            }
            dismiss();
        }
    }

    public View getCustomView() {
        return customView;
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public static class Builder {
        protected final Context context;
        protected CharSequence title;
        protected CharSequence content;
        protected CharSequence[] items;
        protected CharSequence positiveText;
        protected CharSequence negativeText;
        protected Integer positiveColor;
        protected Integer negativeColor;
        protected int inputType = InputType.TYPE_CLASS_TEXT;
        protected CharSequence inputHint;
        protected CharSequence inputPrefill;
        protected InputCallback inputCallback;
        protected int customViewRes;
        protected ButtonCallback callback;
        protected ListCallback listCallback;
        protected boolean cancelable = true;
        protected int progressMax;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder items(int itemsRes) {
            this.items = context.getResources().getTextArray(itemsRes);
            return this;
        }

        public Builder positiveText(int positiveRes) {
            this.positiveText = context.getText(positiveRes);
            return this;
        }

        public Builder negativeText(int negativeRes) {
            this.negativeText = context.getText(negativeRes);
            return this;
        }

        public Builder positiveColorRes(int colorRes) {
            this.positiveColor = context.getResources().getColor(colorRes, context.getTheme());
            return this;
        }

        public Builder negativeColorRes(int colorRes) {
            this.negativeColor = context.getResources().getColor(colorRes, context.getTheme());
            return this;
        }

        public Builder inputType(int type) {
            this.inputType = type;
            return this;
        }

        public Builder input(CharSequence hint, CharSequence prefill, InputCallback callback) {
            this.inputHint = hint;
            this.inputPrefill = prefill;
            this.inputCallback = callback;
            return this;
        }

        /** The app always has its custom view wrapped in a scroll view. */
        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            // The wrapInScrollView argument is ignored here. buildContent puts any custom view
            // inside a ScrollView, whereas material-dialogs wraps it only when that argument is
            // true.
            this.customViewRes = layoutRes;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            this.listCallback = callback;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** The app asks only for a determinate bar (indeterminate false). */
        public Builder progress(boolean indeterminate, int max) {
            // The indeterminate argument is ignored in this stub, so a max of 0 gives no bar at
            // all, whereas material-dialogs shows an indeterminate progress bar when indeterminate
            // is true.
            this.progressMax = max;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
