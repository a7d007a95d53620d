// Stand-in for ShowcaseView: a layer over the activity's content that
// shows a title and a text; a touch or click on it hides it.
package com.github.amlcurran.showcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.targets.ViewTarget;

/**
 * A translucent layer with a title and text over the activity's content; a click or any touch-down
 * removes it. Target, style, hideOnTouchOutside and button position are stored but never read, so
 * nothing is spotlighted as in the library.
 */
public class ShowcaseView extends LinearLayout {

    private final TextView titleView;
    private final TextView textView;
    private ViewTarget target;
    private int styleRes;
    private boolean hideOnTouchOutside;
    private int buttonPosition;

    public ShowcaseView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.argb(200, 0, 0, 0));
        titleView = new TextView(context);
        textView = new TextView(context);
        addView(titleView);
        addView(textView);
        setClickable(true);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hide();
        }
        return true;
    }

    public void hide() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    // setButtonPosition: kept, nothing else
    public void a(int position) {
        buttonPosition = position;
    }

    public static class Builder {

        private final Activity activity;
        private ViewTarget target;
        private String title;
        private String text;
        private int styleRes;
        private boolean hideOnTouchOutside;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * useNewStyle is ignored here; in the library it picks the newer showcase drawing style.
         */
        public Builder(Activity activity, boolean useNewStyle) {
            this.activity = activity;
        }

        public Builder setTarget(ViewTarget target) {
            this.target = target;
            return this;
        }

        public Builder setContentTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentText(String text) {
            this.text = text;
            return this;
        }

        public Builder hideOnTouchOutside() {
            hideOnTouchOutside = true;
            return this;
        }

        public Builder setStyle(int styleRes) {
            this.styleRes = styleRes;
            return this;
        }

        // Makes the showcase and shows it over the activity's content
        public ShowcaseView build() {
            ShowcaseView view = new ShowcaseView(activity);
            view.target = target;
            view.styleRes = styleRes;
            view.hideOnTouchOutside = hideOnTouchOutside;
            view.titleView.setText(title);
            view.textView.setText(text);
            ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
            if (root == null) {
                root = (ViewGroup) activity.getWindow().getDecorView();
            }
            root.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }
    }
}
