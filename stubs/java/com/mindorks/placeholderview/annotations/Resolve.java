// Stand-in for com.mindorks.placeholderview.annotations.Resolve (the PlaceHolderView library): a
// card method called once its views are bound, when the card is added.
package com.mindorks.placeholderview.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Resolve {}
