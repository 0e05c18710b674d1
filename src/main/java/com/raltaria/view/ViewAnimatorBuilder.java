package com.raltaria.view;

import android.view.View;
import android.view.animation.Interpolator;

import com.raltaria.core.FloatAnimator;
import com.raltaria.core.MotionAnimator;
import com.raltaria.view.transform.ViewTransformState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Animates one View by collecting property changes into batches. Each batch is committed to a
 * FloatAnimator on the next pass through the View's message queue, and the new animator drives
 * those properties from start to target.
 */
class ViewAnimatorBuilder extends AnimatorBuilder {

	/**
	 * Builder variables per Animator
	 */
	private boolean hasDuration = false;
	private long duration;
	private long startDelay = 0;
	/**
	 * Duration, start delay and interpolator apply only when their flag is set, so unset values
	 * leave the animator's own defaults. They stay set for every later batch.
	 */
	private boolean hasStartDelay = false;
	private boolean hasInterpolator = false;
	private Interpolator interpolator;
	private MotionAnimator.MotionListener listener = null;
	/**
	 * This single adapter is registered on every animator created here, both as the update
	 * listener and as the motion listener.
	 */
	private BuilderListener listenerAdapter = new BuilderListener();

	/**
	 * The View this Builder is animating. We hold a weak reference to avoid
	 * leaking memory if the View is removed from the hierarchy during animation
	 */
	private final WeakReference<View> viewRef;

	/**
	 * The transform state of the View being animated. Property values are read from
	 * and written to it rather than to the View directly.
	 */
	private final ViewTransformState viewState;

	/**
	 * Map holding the Animators started by this Builder, each with the set of
	 * property changes it animates.
	 */
	private HashMap<MotionAnimator, PropertyChangeSet> animators = new HashMap<>();

	/**
	 * List of property changes queued up but not yet added to any underlying
	 * Animator. They are committed together when {@link #startRunnable} runs.
	 */
	ArrayList<PropertyChange> pending = new ArrayList<>();

	/**
	 * Posted on the View to commit all {@link #pending} changes to a new Animator.
	 */
	private Runnable startRunnable = new Runnable() {
		public void run() {
			commitPending();
		}
	};

	/**
	 * The transform state is wrapped once here, so all later reads and writes go through the same
	 * object.
	 */
	ViewAnimatorBuilder(final View view) {
		viewRef = new WeakReference<>(view);
		viewState = ViewTransformState.wrap(view);
	}

	/**
	 * Helper function to retrieve the value of one of the animatable properties of
	 * the view being animated, given an int bit identifying that property.
	 *
	 * @param property the bit of the property
	 * @return the scalar value of the requested property, or 0 for an unknown bit
	 */
	private float getProperty(int property) {
		// Each property is a distinct single bit, so several can be OR-ed into one mask. An
		// unknown bit reads as 0.
		switch (property) {
			case 1:
				return viewState.getAlpha();
			case 2:
				return viewState.getY();
			case 4:
				return viewState.getRotationY();
			case 8:
				return viewState.getX();
			case 16:
				return viewState.getTranslationX();
			case 32:
				return viewState.getTranslationY();
			case 64:
				return viewState.getRotationX();
			case 128:
				return viewState.getZ();
			case 256:
				return viewState.getTranslationZ();
			case 512:
				return viewState.getRotation();
		}
		return 0;
	}

	/**
	 * Utility function, called by the various property-setting functions, to animate
	 * the child View to the given value.
	 */
	private void animateTo(int property, float value) {
		// Start is the current value and delta is the distance to the target. For example, alpha
		// 0.2 animated to 1.0 gives delta 0.8.
		float currentValue = getProperty(property);
		float deltaValue = value - currentValue;
		addChange(property, currentValue, deltaValue);
	}

	/**
	 * This helper function stores a pending change and posts {@link #startRunnable}
	 * so that all pending changes are committed together later.
	 * <p>
	 * A running animator whose only property was the one being changed here is
	 * cancelled.
	 *
	 * @param property the property being setup
	 * @param startValue the value of that property before the change
	 * @param deltaValue the change to be made to the given property
	 */
	private void addChange(int property, float startValue, float deltaValue) {
		// Removing the property from running animators stops them from writing it, so the new
		// change takes it over. The loop stops at the first animator that is left with no
		// properties, and that animator is cancelled.
		if (animators.size() > 0) {
			MotionAnimator matchingAnimator = null;
			Set<MotionAnimator> animatorSet = animators.keySet();
			for (MotionAnimator animator : animatorSet) {
				PropertyChangeSet pcSet = animators.get(animator);
				// removeProperty changes the set even when it returns true with other properties
				// remaining.
				if (pcSet.removeProperty(property) && pcSet.properties == 0) {
					// The only property in this animator was the one we're
					// changing here
					matchingAnimator = animator;
					break;
				}
			}
			if (matchingAnimator != null) {
				matchingAnimator.cancel();
			}
		}
		// A change made while the View is already gone stays in pending and is never committed.
		PropertyChange pendingChange = new PropertyChange(property, startValue, deltaValue);
		pending.add(pendingChange);
		View v = viewRef.get();
		if (v != null) {
			// Removing before posting keeps at most one commit queued. All changes made in the
			// same pass then share one animator.
			v.removeCallbacks(startRunnable);
			v.post(startRunnable);
		}
	}

	/**
	 * This method takes all of the property and value settings stored so far and applies
	 * them to a new animation, which is then started.
	 */
	private void commitPending() {
		FloatAnimator newAnimator = FloatAnimator.ofFloat(1);

		// Create new animator and clear pending list
		ArrayList<PropertyChange> changesClone = (ArrayList<PropertyChange>)pending.clone();
		// The batch keeps its own copy, so changes added from here on start a new pending list.
		pending.clear();
		int changesInitialSize = changesClone.size();
		int propertyMask = 0;
		for (int i = 0; i < changesInitialSize; ++i) {
			// Keep track of which properties are being set here - used below for
			// mapping this set of property changes with the generated animator
			propertyMask |= changesClone.get(i).property;
		}
		PropertyChangeSet propertyChangeSet = new PropertyChangeSet(propertyMask, changesClone);
		// Registered before start so the first update frame can find this animator's changes.
		animators.put(newAnimator, propertyChangeSet);
		newAnimator.addUpdateListener((FloatAnimator.FrameUpdateListener)listenerAdapter);
		newAnimator.addListener((MotionAnimator.MotionListener)listenerAdapter);
		// Each setting is applied only if it was set explicitly.
		if (hasStartDelay) {
			newAnimator.setStartDelay(startDelay);
		}
		if (hasDuration) {
			newAnimator.setDuration(duration);
		}
		if (hasInterpolator) {
			newAnimator.setInterpolator(interpolator);
		}
		newAnimator.start();
	}

	/**
	 * Function used to commit the value of the given property to the View's transform state.
	 *
	 * @param property the property being setup
	 * @param value the value to set on that property
	 */
	private void setProperty(int property, float value) {
		// Unknown bits are ignored.
		switch (property) {
			case 1:
				viewState.setAlpha(value);
				break;
			case 2:
				viewState.setY(value);
				break;
			case 4:
				viewState.setRotationY(value);
				break;
			case 8:
				viewState.setX(value);
				break;
			case 16:
				viewState.setTranslationX(value);
				break;
			case 32:
				viewState.setTranslationY(value);
				break;
			case 64:
				viewState.setRotationX(value);
				break;
			case 128:
				viewState.setZ(value);
				break;
			case 256:
				viewState.setTranslationZ(value);
				break;
			case 512:
				viewState.setRotation(value);
				break;
		}
	}

	///////////// Begin public methods /////////////

	@Override
	public AnimatorBuilder setAlpha(float value) {
		animateTo(1, value);
		return this;
	}

	@Override
	public AnimatorBuilder setDuration(long duration) {
		// Zero is accepted; only negative durations throw.
		if (duration < 0) {
			throw new IllegalArgumentException("Animators cannot have negative duration: " + duration);
		}
		this.hasDuration = true;
		this.duration = duration;
		return this;
	}

	@Override
	public AnimatorBuilder setListener(MotionAnimator.MotionListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public AnimatorBuilder setRotation(float value) {
		animateTo(512, value);
		return this;
	}

	/**
	 * This class acts as a central repository for the listener information that ViewAnimatorBuilder
	 * needs in order to start and end Animators. The single instance of this class is set
	 * on any Animator that ViewAnimatorBuilder creates, so the operations here perform the
	 * general actions needed by all animation, such as handling the starting and ending actions
	 */
	private class BuilderListener implements MotionAnimator.MotionListener, FloatAnimator.FrameUpdateListener {

		@Override
		public void onAnimationStart(MotionAnimator animation) {
			if (listener != null) {
				listener.onAnimationStart(animation);
			}
		}

		@Override
		public void onAnimationRepeat(MotionAnimator animation) {
			if (listener != null) {
				listener.onAnimationRepeat(animation);
			}
		}

		@Override
		public void onAnimationEnd(MotionAnimator animation) {
			if (listener != null) {
				listener.onAnimationEnd(animation);
			}
			// Once no animators remain, the listener is dropped, so a later batch does not report
			// to it unless it is set again.
			animators.remove(animation);
			if (animators.isEmpty()) {
				listener = null;
			}
		}

		@Override
		public void onAnimationCancel(MotionAnimator animation) {
			if (listener != null) {
				listener.onAnimationCancel(animation);
			}
		}

		@Override
		public void onAnimationUpdate(FloatAnimator animation) {
			// Each change is linearly interpolated by this fraction. For example, start 0.2 and
			// delta 0.8 give 0.6 at fraction 0.5.
			final float value = animation.getAnimatedFraction();
			final PropertyChangeSet propertyChangeSet = animators.get(animation);

			// Any of the ten property bits set
			if ((propertyChangeSet.properties & 0x1ff) != 0) {
				View v = viewRef.get();
				if (v != null) {
					v.invalidate();
				}
			}
			final ArrayList<PropertyChange> mChanges = propertyChangeSet.changes;
			int changesSize = 0;
			if (mChanges != null) {
				changesSize = mChanges.size();
				// Iterate over all known property changes, updating their associated view
				// properties, on each animation frame
				for (int i = 0; i < changesSize; ++i) {
					PropertyChange change = mChanges.get(i);
					float funcValue = change.startValue + change.deltaValue * value;
					setProperty(change.property, funcValue);
				}
			}
			View view = viewRef.get();
			if (view != null) {
				view.invalidate();
			}
		}
	}

	/**
	 * properties is the OR of the bits of the changes it holds.
	 */
	private static class PropertyChangeSet {
		ArrayList<PropertyChange> changes = null;
		int properties = 0;

		PropertyChangeSet(int properties, ArrayList<PropertyChange> changes) {
			this.properties = properties;
			this.changes = changes;
		}

		boolean removeProperty(int property) {
			if ((properties & property) != 0 && changes != null) {
				int numChanges = changes.size();
				for (int i = 0; i < numChanges; ++i) {
					PropertyChange change = changes.get(i);
					// Only the first change with this bit is removed, and the bit is cleared from
					// the mask.
					if (change.property == property) {
						changes.remove(i);
						properties &= ~property;
						return true;
					}
				}
			}
			return false;
		}
	}

	/**
	 * One property's start value and total change for a single batch.
	 */
	private static class PropertyChange {
		int property;
		float startValue;
		float deltaValue;

		PropertyChange(int prop, float start, float delta) {
			property = prop;
			startValue = start;
			deltaValue = delta;
		}
	}

}
