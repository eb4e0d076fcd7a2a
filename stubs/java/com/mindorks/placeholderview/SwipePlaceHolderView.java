// Stand-in for com.mindorks.placeholderview.SwipePlaceHolderView (the PlaceHolderView library): a
// stack of cards the user drags and flings away. A card is any object whose class carries
// @Layout; its @View fields are bound by id and its @Resolve method is called when it is added.
// Dragging the top card to the right calls @SwipeInState, to the left @SwipeOutState; letting it
// go more than a third of the view's width away, or flinging it, calls @SwipeIn (right) or
// @SwipeOut (left) while the card is still first in getAllResolvers, then removes it and shows
// the next; letting it go short of that puts it back and calls @SwipeCancelState.
package com.mindorks.placeholderview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.mindorks.placeholderview.annotations.Layout;
import com.mindorks.placeholderview.annotations.Resolve;
import com.mindorks.placeholderview.annotations.View;
import com.mindorks.placeholderview.annotations.swipe.SwipeCancelState;
import com.mindorks.placeholderview.annotations.swipe.SwipeIn;
import com.mindorks.placeholderview.annotations.swipe.SwipeInState;
import com.mindorks.placeholderview.annotations.swipe.SwipeOut;
import com.mindorks.placeholderview.annotations.swipe.SwipeOutState;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SwipePlaceHolderView extends FrameLayout {

    private static class Card {
        final Object resolver;
        final android.view.View view;

        Card(Object resolver, android.view.View view) {
            this.resolver = resolver;
            this.view = view;
        }
    }

    private final List<Card> cards = new ArrayList<>();   // the top card first
    private int displayViewCount = Integer.MAX_VALUE;
    private SwipeDecor swipeDecor = new SwipeDecor();

    private final int touchSlop;
    private final float flingVelocity;                    // pixels per second
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private int dragSide;                                 // -1 left, 1 right, 0 not yet moved

    public SwipePlaceHolderView(Context context) {
        this(context, null);
    }

    public SwipePlaceHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        flingVelocity = 1000 * context.getResources().getDisplayMetrics().density;
    }

    public Builder getBuilder() {
        return new Builder();
    }

    public class Builder {
        public Builder setDisplayViewCount(int count) {
            displayViewCount = count;
            showCards();
            return this;
        }

        public Builder setSwipeDecor(SwipeDecor decor) {
            swipeDecor = decor;
            showCards();
            return this;
        }
    }

    public SwipePlaceHolderView addView(Object resolver) {
        Layout layout = resolver.getClass().getAnnotation(Layout.class);
        android.view.View view =
                LayoutInflater.from(getContext()).inflate(layout.value(), this, false);
        for (Field field : resolver.getClass().getDeclaredFields()) {
            View bind = field.getAnnotation(View.class);
            if (bind != null) {
                field.setAccessible(true);
                try {
                    field.set(resolver, view.findViewById(bind.value()));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        cards.add(new Card(resolver, view));
        showCards();
        call(resolver, Resolve.class);
        return this;
    }

    // The cards still in the stack, the top one first.
    public List<Object> getAllResolvers() {
        List<Object> resolvers = new ArrayList<>();
        for (Card card : cards) {
            resolvers.add(card.resolver);
        }
        return resolvers;
    }

    // Lays out the first displayViewCount cards, the top one drawn last.
    private void showCards() {
        removeAllViews();
        for (int i = Math.min(displayViewCount, cards.size()) - 1; i >= 0; i--) {
            android.view.View view = cards.get(i).view;
            float scale = 1 - i * swipeDecor.relativeScale;
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setTranslationX(0);
            view.setTranslationY(i * swipeDecor.paddingTop);
            view.setRotation(0);
            addView(view);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            dragSide = 0;
            return false;
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && !cards.isEmpty()
                && Math.abs(event.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cards.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        Card top = cards.get(0);
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragSide = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                top.view.setTranslationX(dx);
                top.view.setTranslationY(event.getY() - downY);
                top.view.setRotation(dx / 20);
                int side = (int) Math.signum(dx);
                if (side != 0 && side != dragSide) {
                    dragSide = side;
                    call(top.resolver, side > 0 ? SwipeInState.class : SwipeOutState.class);
                }
                return true;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000);
                float vx = velocityTracker.getXVelocity();
                releaseVelocityTracker();
                boolean flung = Math.abs(vx) > flingVelocity && Math.signum(vx) == Math.signum(dx);
                if (dx != 0 && (Math.abs(dx) > getWidth() / 3f || flung)) {
                    call(top.resolver, dx > 0 ? SwipeIn.class : SwipeOut.class);
                    // The card leaves at once and the next one takes its place with no fly-off
                    // animation, where the library animates the swiped card off the screen before
                    // removing it.
                    cards.remove(top);
                    showCards();
                } else {
                    fallBack(top);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                releaseVelocityTracker();
                fallBack(top);
                return true;
            default:
                return true;
        }
    }

    /**
     * The card jumps straight back to its place, where the library animates it back.
     */
    private void fallBack(Card top) {
        top.view.setTranslationX(0);
        top.view.setTranslationY(0);
        top.view.setRotation(0);
        if (dragSide != 0) {
            dragSide = 0;
            call(top.resolver, SwipeCancelState.class);
        }
    }

    private void releaseVelocityTracker() {
        velocityTracker.recycle();
        velocityTracker = null;
    }

    private static void call(Object resolver, Class<? extends Annotation> annotation) {
        for (Method method : resolver.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(annotation)) {
                method.setAccessible(true);
                try {
                    method.invoke(resolver);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new RuntimeException(cause);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
