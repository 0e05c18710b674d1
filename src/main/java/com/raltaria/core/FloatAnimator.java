/*
 * Wraps one ValueAnimator and forwards its callbacks so that listeners receive this wrapper,
 * keeping callers written against MotionAnimator free of android.animation types. Setters pass
 * straight through to the wrapped animator. Each addListener or addUpdateListener call registers a
 * fresh adapter, and none can be removed, so adding the same listener twice delivers every
 * callback twice.
 */
package com.raltaria.core;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

/**
 * Animates between float values, over android.animation.ValueAnimator. Listeners receive this
 * object, not the ValueAnimator underneath.
 */
public class FloatAnimator extends MotionAnimator {

	/**
	 * The only state; every method delegates to it.
	 */
	private final ValueAnimator animator;

	/**
	 * Private, so ofFloat is the only way to get one.
	 */
	private FloatAnimator(ValueAnimator animator) {
		this.animator = animator;
	}

	/** A single value is the end value, animated from 0. */
	public static FloatAnimator ofFloat(float... values) {
		return new FloatAnimator(ValueAnimator.ofFloat(values));
	}

	public void addUpdateListener(final FrameUpdateListener listener) {
		// The update listener gets the wrapper, which exposes the animated fraction but not the
		// animated value.
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				listener.onAnimationUpdate(FloatAnimator.this);
			}
		});
	}

	@Override
	public void addListener(final MotionListener listener) {
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				listener.onAnimationStart(FloatAnimator.this);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				listener.onAnimationEnd(FloatAnimator.this);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				listener.onAnimationCancel(FloatAnimator.this);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				listener.onAnimationRepeat(FloatAnimator.this);
			}
		});
	}

	public void setStartDelay(long startDelay) {
		animator.setStartDelay(startDelay);
	}

	/**
	 * The only setter that returns this, so it is the only one that can be chained.
	 */
	public FloatAnimator setDuration(long duration) {
		animator.setDuration(duration);
		return this;
	}

	public void setInterpolator(Interpolator interpolator) {
		animator.setInterpolator(interpolator);
	}

	@Override
	public void start() {
		// ValueAnimator must be started on a thread with a Looper, normally the main thread.
		animator.start();
	}

	@Override
	public void cancel() {
		animator.cancel();
	}

	/** The eased fraction of the current frame, from 0 to 1. */
	public float getAnimatedFraction() {
		return animator.getAnimatedFraction();
	}

	public interface FrameUpdateListener {
		void onAnimationUpdate(FloatAnimator animation);
	}
}
