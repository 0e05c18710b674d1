package com.raltaria.view;

import com.raltaria.core.MotionAnimator;

/**
 * Chained settings for animating a View's properties. Each setter returns the builder, so calls can
 * be chained.
 */
public abstract class AnimatorBuilder {

	public abstract AnimatorBuilder setAlpha(float value);

	public abstract AnimatorBuilder setDuration(long duration);

	public abstract AnimatorBuilder setListener(MotionAnimator.MotionListener listener);

	public abstract AnimatorBuilder setRotation(float value);
}
