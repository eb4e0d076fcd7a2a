// Stand-in for com.mindorks.placeholderview.annotations.swipe.SwipeIn (the PlaceHolderView
// library): a card method called when the card is flung off to the right.
package com.mindorks.placeholderview.annotations.swipe;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SwipeIn {}
