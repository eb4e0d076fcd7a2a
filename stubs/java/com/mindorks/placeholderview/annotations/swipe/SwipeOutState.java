// Stand-in for com.mindorks.placeholderview.annotations.swipe.SwipeOutState (the PlaceHolderView
// library): a card method called when a drag moves the card to the left side.
package com.mindorks.placeholderview.annotations.swipe;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SwipeOutState {}
