// Stand-in for a showcase-overlay library (com.c.a.a.b_2, obfuscated build; no registry serves these names).
// It lays a dimmed overlay with a title, a detail and an OK button over the activity; a one-shot showcase is
// remembered in SharedPreferences and not shown again (null is returned); a() removes the overlay.
package com.c.a.a;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class b_2 extends RelativeLayout {

    private static final String PREFS = "showcase_internal";

    /** Options. */
    public static class a_2 {
        /** Showcase id. */
        public int c;
        /** 1: shown once only. */
        public int d;
        /** Id given to the overlay view. */
        public int e;
        /** A touch anywhere on the overlay removes it. */
        public boolean f;
        /** RelativeLayout rules placing the button. */
        public int g;
        public int h;
        /** Background colour. */
        public int i;
        /** A hint with no anchor view. */
        public boolean j;
    }

    private b_2(Activity activity, String title, String detail, a_2 options) {
        super(activity);
        setId(options.e);
        setBackgroundColor(options.i);
        setClickable(true);
        if (options.f) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    a();
                }
            });
        }

        final LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        final TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(22);
        texts.addView(titleView);
        final TextView detailView = new TextView(activity);
        detailView.setText(detail);
        detailView.setTextColor(Color.WHITE);
        texts.addView(detailView);
        final LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(CENTER_VERTICAL);
        addView(texts, textParams);

        final Button button = new Button(activity);
        button.setText(android.R.string.ok);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                a();
            }
        });
        final LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(options.g);
        buttonParams.addRule(options.h);
        addView(button, buttonParams);
    }

    /** Shows the overlay over the activity, or returns null for a one-shot showcase already shown. */
    public static b_2 a(View anchor, Activity activity, String title, String detail, a_2 options) {
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        final String shownKey = "shown_" + options.c;
        if (options.d == 1) {
            if (prefs.getBoolean(shownKey, false)) {
                return null;
            }
            prefs.edit().putBoolean(shownKey, true).apply();
        }
        final b_2 overlay = new b_2(activity, title, detail, options);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(overlay,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return overlay;
    }

    /** Removes the overlay. */
    public void a() {
        final ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }
}
