/*
 * Static helpers that animate a view's translation or alpha. The start methods animate from an
 * offset of move back to the view's current translation, so the view ends where it already was,
 * while the preSet methods shift that resting translation without animating. animLTR uses a view
 * animation instead of a property animator. The to-gone helpers mark the view with the
 * R.id.view_animator_tag tag as "start" and then "end", which isAnimatorWithView reads to tell
 * whether such an animation is still running.
 */
package com.dralatro.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.dralatro.publictutorsplanpush.R;

/**
 * init position:
 * preSetLeft();
 * preSetRight();
 * preSetTop();
 * preSetBottom();
 *
 * normal move:
 * startLTR();
 * startRTL();
 * startTTB();
 * startBTT();
 *
 * overall move:
 * animLTR()
 *
 * more:
 * translateY();
 * translateX();
 * translateYToGone();
 */
public class AnimatorUtil {

    /**
     * Slides in from the left: starts move pixels left of the current translationX and ends at it,
     * so translationX 0 with move 100 animates from -100 to 0; a null view is ignored.
     */
    public static void startLTR(View view,float move,long duration,TimeInterpolator interpolator) {
        if (view != null) {
            float start = view.getTranslationX() - move;
            float end = view.getTranslationX();
            AnimatorSet moveSet = new AnimatorSet();
            ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(view, "translationX", start, end);
            moveAnimator.setDuration(duration);
            // The set holds this one animator, and the interpolator set on the set applies to it.
            moveSet.playTogether(moveAnimator);
            moveSet.setInterpolator(interpolator);
            moveSet.start();
        }
    }

    /**
     * Mirror of startLTR: starts at the current translationX plus move and slides back to it.
     */
    public static void startRTL(View view,float move,long duration,TimeInterpolator interpolator) {
        if (view != null) {
            float start = view.getTranslationX() + move;
            float end = view.getTranslationX();
            AnimatorSet moveSet = new AnimatorSet();
            ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(view, "translationX", start, end);
            moveAnimator.setDuration(duration);
            moveSet.playTogether(moveAnimator);
            moveSet.setInterpolator(interpolator);
            moveSet.start();
        }
    }

    /**
     * Vertical counterpart: starts move pixels above the current translationY, since negative Y is
     * up, and drops back.
     */
    public static void startTTB(View view,float move,long duration,TimeInterpolator interpolator) {
        if (view != null) {
            float start = view.getTranslationY() - move;
            float end = view.getTranslationY();
            AnimatorSet moveSet = new AnimatorSet();
            ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(view, "translationY", start, end);
            moveAnimator.setDuration(duration);
            moveSet.playTogether(moveAnimator);
            moveSet.setInterpolator(interpolator);
            moveSet.start();
        }
    }

    /**
     * Starts move pixels below the current translationY and rises back to it.
     */
    public static void startBTT(View view,float move,long duration,TimeInterpolator interpolator) {
        if (view != null) {
            float start = view.getTranslationY() + move;
            float end = view.getTranslationY();
            AnimatorSet moveSet = new AnimatorSet();
            ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(view, "translationY", start, end);
            moveAnimator.setDuration(duration);
            moveSet.playTogether(moveAnimator);
            moveSet.setInterpolator(interpolator);
            moveSet.start();
        }
    }

    /**
     * Fades from fully transparent to opaque at a constant rate, whatever alpha the view had
     * before.
     */
    public static void startAlpha(View view, long duration) {
        if (view != null) {
            AnimatorSet alphaSet = new AnimatorSet();
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0F, 1F);
            alphaAnimator.setDuration(duration);
            alphaSet.playTogether(alphaAnimator);
            alphaSet.setInterpolator(new LinearInterpolator());
            alphaSet.start();
        }
    }

    /**
     * Shifts the resting translationX left by move without animation; calls add up, so two calls
     * of 50 from 0 leave -100.
     */
    public static void preSetLeft(View view,float move) {
        if (view != null) {
            view.setTranslationX(view.getTranslationX() - move);
        }
    }

    /**
     * Shifts translationX right by move; adds up like preSetLeft.
     */
    public static void preSetRight(View view,float move) {
        if (view != null) {
            view.setTranslationX(view.getTranslationX() + move);
        }
    }

    /**
     * Shifts translationY up by move.
     */
    public static void preSetTop(View view,float move) {
        if (view != null) {
            view.setTranslationY(view.getTranslationY() - move);
        }
    }

    /**
     * Shifts translationY down by move.
     */
    public static void preSetBottom(View view,float move) {
        if (view != null) {
            view.setTranslationY(view.getTranslationY() + move);
        }
    }

    public static void animLTR(View view, float move, long duration, Interpolator interpolator) {
        if (view != null) {
            // Draws the view from -move to 0 relative to its layout position; a view animation
            // leaves translationX and the other view properties unchanged.
            TranslateAnimation orderAnimation = new TranslateAnimation(-move,0,0,0);
            orderAnimation.setDuration(duration);
            orderAnimation.setInterpolator(interpolator);
            view.startAnimation(orderAnimation);
        }
    }


    /**
     * Shows the view, then animates translationY from start to move, where move is the end value
     * rather than a distance; view must not be null here.
     */
    public static void translateY(View view, float start, float move, long duration){
        view.setVisibility(View.VISIBLE);
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationY", start, move);
        anim.setDuration(duration);
        anim.start();
    }

    public static void translateX(View view, float start, float move, long duration){
        view.setVisibility(View.VISIBLE);
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationX", start, move);
        anim.setDuration(duration);
        anim.start();
    }

    /**
     * Animates translationY from start to move, then hides the view with GONE.
     */
    public static void translateYToGone(View view, float start, float move, long duration){
        animatorToGone("translationY", view, start, move, duration);
    }

    /**
     * Same flow on alpha, so start and move are alpha values, for example 1 to 0.
     */
    public static void alphaToGone(View view, float start, float move, long duration){
        animatorToGone("alpha", view, start, move, duration);
    }

    private static void animatorToGone(String animator, final View view, float start, float move, long duration){
        view.setVisibility(View.VISIBLE);
        // animator is the property name that ObjectAnimator drives on the view.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, animator, start, move);
        anim.setDuration(duration);
        anim.start();
        // The tag is set right after start, so isAnimatorWithView reports true until
        // onAnimationEnd runs.
        view.setTag(R.id.view_animator_tag,"start");
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setTag(R.id.view_animator_tag,"end");
                // GONE removes the view from layout once the motion finishes.
                view.setVisibility(View.GONE);
                // Alpha goes back to 1 so a view faded out by alphaToGone is not invisible the
                // next time it is made visible.
                view.setAlpha(1);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * True only while the tag reads "start"; a view never animated this way has a null tag and
     * gives false.
     */
    public static boolean isAnimatorWithView(View view){
        String tag = (String) view.getTag(R.id.view_animator_tag);
        return tag!=null && tag.equalsIgnoreCase("start");
    }
}
