/*
 * A non-cancellable dialog showing an indeterminate spinner above a message, with every dimension,
 * colour and text taken from a Builder. The Builder only records values, and build hands them to
 * the private constructor, which lays out the panel once. Values never set stay 0 or null, giving
 * a zero-size spinner, a transparent background and no text, so each one should be set.
 */
package com.weatherchannelpro.com;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a message on a coloured panel, built by its Builder.
 */
public class LoadingDialog extends Dialog {
    private LoadingDialog(Builder builder) {
        super(builder.context);
        // Back presses and outside touches cannot close it; the caller has to dismiss it.
        setCancelable(false);
        LinearLayout panel = new LinearLayout(builder.context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        // Padding on every side is a quarter of the spinner size, e.g. size 120 gives 30 px.
        panel.setPadding(builder.size / 4, builder.size / 4, builder.size / 4, builder.size / 4);
        ProgressBar progressBar = new ProgressBar(builder.context);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(builder.progressColor));
        // size sets both the width and the height of the spinner, in pixels.
        panel.addView(progressBar, new LinearLayout.LayoutParams(builder.size, builder.size));
        TextView message = new TextView(builder.context);
        message.setText(builder.message);
        message.setTextColor(builder.textColor);
        // setTextSize with a plain number treats it as scaled pixels.
        message.setTextSize(builder.textSize);
        panel.addView(message);
        setContentView(panel);
        // Replaces the window's default background with the chosen colour.
        getWindow().setBackgroundDrawable(new ColorDrawable(builder.backgroundColor));
    }

    public static class Builder {
        private final Context context;
        private int size;
        private int progressColor;
        private int textColor;
        private int textSize;
        private String message;
        private int backgroundColor;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setSize(int size) {
            this.size = size;
            return this;
        }

        public Builder setProgressColor(int progressColor) {
            this.progressColor = progressColor;
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public LoadingDialog build() {
            return new LoadingDialog(this);
        }
    }
}
