// Stand-in for com.mindorks.placeholderview.annotations.swipe.SwipeCancelState (the PlaceHolderView
// library): a card method called when a dragged card is let go short of a swipe and falls back.
package com.mindorks.placeholderview.annotations.swipe;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SwipeCancelState {}
