/*
 * Builder collects the message, text style, background color, click listener and duration. show
 * then creates a TextView, styles it, adds it to the bottom of the activity's content frame and
 * schedules hideRunnable after duration milliseconds. hide cancels that pending callback and
 * detaches the view, so it can run early, for example from a click listener, and the timer will
 * not fire later. clear only empties the text and leaves the view attached.
 */
package com.taltanix.daijia.consumer.xiaokav4.snackbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

//屏幕底部的消息条, 盖在 activity 内容之上
public class SnackBar {

    public enum Style {
        DEFAULT(Color.WHITE);

        /**
         * Text color is the only thing a style sets; DEFAULT gives white text.
         */
        final int textColor;

        Style(int textColor) {
            this.textColor = textColor;
        }
    }

    public interface OnMessageClickListener {
        /**
         * show always passes null as the token.
         */
        void onMessageClick(Parcelable token);
    }

    private final TextView view;
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private SnackBar(Activity activity) {
        view = new TextView(activity);
    }

    public void clear() {
        view.setText(null);
    }

    public void hide() {
        // Cancelling the pending callback first keeps a timed hide from firing after an early one.
        view.removeCallbacks(hideRunnable);
        ViewGroup parent = (ViewGroup) view.getParent();
        // The parent is null once the bar is hidden, so repeated calls do nothing.
        if (parent != null) {
            parent.removeView(view);
        }
    }

    public static class Builder {

        private final Activity activity;
        private OnMessageClickListener listener;
        private String message;
        private Style style = Style.DEFAULT;
        /**
         * Resolved as a color resource in show, so it must name a color resource before show is
         * called.
         */
        private int backgroundColorId;
        /**
         * Milliseconds held in a short, so at most 32767; for example 2000 hides the bar two
         * seconds after show.
         */
        private short duration;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder withOnClickListener(OnMessageClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder withStyle(Style style) {
            this.style = style;
            return this;
        }

        public Builder withBackgroundColorId(int backgroundColorId) {
            this.backgroundColorId = backgroundColorId;
            return this;
        }

        public Builder withDuration(short duration) {
            this.duration = duration;
            return this;
        }

        public SnackBar show() {
            SnackBar snackBar = new SnackBar(activity);
            TextView view = snackBar.view;
            view.setText(message);
            view.setTextColor(style.textColor);
            view.setBackgroundColor(ContextCompat.getColor(activity, backgroundColorId));
            // Converts 16 dp to pixels; at density 2.0 this gives 32 px on each side.
            int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // listener is read from the builder at click time, so a later
                    // withOnClickListener on the same builder also changes this bar's behavior.
                    if (listener != null) {
                        listener.onMessageClick(null);
                    }
                }
            });
            // The content frame is a FrameLayout, so these params give full width, text height and
            // bottom gravity.
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            // Posted on the view, so the timer runs on the main thread and hide can cancel it.
            view.postDelayed(snackBar.hideRunnable, duration);
            return snackBar;
        }
    }
}
