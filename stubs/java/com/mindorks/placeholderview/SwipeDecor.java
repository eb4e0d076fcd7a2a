// Stand-in for com.mindorks.placeholderview.SwipeDecor (the PlaceHolderView library): how the
// cards behind the top one are stacked: each lies paddingTop pixels lower and relativeScale
// smaller than the one in front of it.
package com.mindorks.placeholderview;

public class SwipeDecor {

    int paddingTop;
    float relativeScale;

    public SwipeDecor setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
        return this;
    }

    public SwipeDecor setRelativeScale(float relativeScale) {
        this.relativeScale = relativeScale;
        return this;
    }
}
