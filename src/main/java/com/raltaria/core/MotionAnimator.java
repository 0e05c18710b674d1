package com.raltaria.core;

/**
 * Base of the animators, with the listener interface for their life cycle.
 */
public abstract class MotionAnimator {

	public abstract void start();

	/** Stops the animation; listeners get onAnimationCancel and then onAnimationEnd. */
	public abstract void cancel();

	public abstract void addListener(MotionListener listener);

	public interface MotionListener {
		void onAnimationStart(MotionAnimator animation);

		void onAnimationRepeat(MotionAnimator animation);

		void onAnimationEnd(MotionAnimator animation);

		void onAnimationCancel(MotionAnimator animation);
	}
}
