/*
 * Slide-in and slide-out helpers for views. Each builds a TranslateAnimation measured by the
 * view's current width or height, runs it for 300 ms with fillAfter so the view stays at the end
 * position, and sets visibility right after starting. Hide methods use INVISIBLE, so the view
 * keeps its layout space.
 */
package com.telvodor.taxiexplorer.utils;

import android.view.View;
import android.view.animation.TranslateAnimation;

public class AnimationUtils {

    /**
     * Slides the view right by its own width; the width is read at call time, so a view not yet
     * laid out (width 0) does not move.
     */
    public static void hideSlideToRight(View view) {
        TranslateAnimation animate = new TranslateAnimation(
                0,                 // fromXDelta
                view.getWidth(),
                0,
                0);

        animate.setDuration(300);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        // Visibility changes as soon as the animation starts, not when it ends.
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * Slides the view left by its own width.
     */
    public static void hideSlideToLeft(View view) {
        TranslateAnimation animate = new TranslateAnimation(
                0,                 // fromXDelta
                -view.getWidth(), // toXDelta
                0,
                0);

        animate.setDuration(300);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * Slides further left by an extra amount; for example width 200 and width argument 50 end 250
     * pixels to the left.
     */
    public static void hideSlideToLeft(View view, int width) {
        TranslateAnimation animate = new TranslateAnimation(
                0,                 // fromXDelta
                -(view.getWidth() + width), // toXDelta
                0,
                0);

        animate.setDuration(300);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * Slides the view down by its own height.
     */
    public static void hideSlideToBottom(View view) {
        TranslateAnimation animate = new TranslateAnimation(
                0,
                0,
                0,
                view.getHeight());
        animate.setDuration(300);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * Slides the view up by its own height.
     */
    public static void hideSlideToTop(View view) {
        TranslateAnimation animate = new TranslateAnimation(
                0,                 // fromXDelta
                0,
                0,
                -view.getHeight());

        animate.setDuration(300);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * Starts one width to the left and slides right into place.
     */
    public static void showSlideToRight(View view) {
        TranslateAnimation animate = new TranslateAnimation(
                -view.getWidth(),                 // fromXDelta
                0,
                0,
                0);

        animate.setDuration(300);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Starts one width to the right and slides left into place.
     */
    public static void showSlideToLeft(View view) {
        TranslateAnimation animate = new TranslateAnimation(
                view.getWidth(),                 // fromXDelta
                0,
                0,
                0);

        animate.setDuration(300);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Starts one height above its place and slides down.
     */
    public static void showSlideToBottom(View view) {
        TranslateAnimation animate = new TranslateAnimation(
                0,
                0,
                -view.getHeight(),
                0);
        animate.setDuration(300);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Starts one height below its place and slides up.
     */
    public static void showSlideToTop(View view) {
        TranslateAnimation animate = new TranslateAnimation(
                0,
                0,
                view.getHeight(),
                0);
        animate.setDuration(300);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        view.setVisibility(View.VISIBLE);
    }
}
