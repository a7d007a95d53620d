// Stand-in for ShowcaseView's ViewTarget: the view a showcase points at.
package com.github.amlcurran.showcaseview.targets;

import android.app.Activity;
import android.view.View;

public class ViewTarget {

    private final View view;

    public ViewTarget(int viewId, Activity activity) {
        this.view = activity.findViewById(viewId);
    }

    public View getView() {
        return view;
    }
}
