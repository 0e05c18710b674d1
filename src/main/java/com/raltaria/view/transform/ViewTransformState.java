/*
 * Reads and writes one View's position, translation, rotation and alpha straight on the View,
 * holding no copy of its own, so two wrappers of the same View always agree. Each call fetches the
 * weak reference anew, so a View collected between calls just changes the results of later calls
 * and raises no error.
 */
package com.raltaria.view.transform;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * The transform properties of one View, read from and written to the View itself. The View is held
 * weakly; once it is gone, getters return 0 and setters do nothing.
 */
public class ViewTransformState {

	/**
	 * The only field; being weak, it does not keep a detached View alive.
	 */
	private final WeakReference<View> viewRef;

	private ViewTransformState(View view) {
		viewRef = new WeakReference<>(view);
	}

	/**
	 * Returns a new wrapper on every call; no instances are shared.
	 */
	public static ViewTransformState wrap(View view) {
		return new ViewTransformState(view);
	}

	public float getAlpha() {
		View v = viewRef.get();
		// A collected View reads as 0, the same value a fully transparent View reports, so callers
		// cannot tell the two apart.
		return v == null ? 0 : v.getAlpha();
	}

	public void setAlpha(float value) {
		View v = viewRef.get();
		if (v != null) v.setAlpha(value);
	}

	public float getX() {
		View v = viewRef.get();
		return v == null ? 0 : v.getX();
	}

	/**
	 * View.setX stores x minus the View's left as translationX: with left 100, setX(150) makes
	 * getTranslationX() return 50.
	 */
	public void setX(float value) {
		View v = viewRef.get();
		if (v != null) v.setX(value);
	}

	public float getY() {
		View v = viewRef.get();
		return v == null ? 0 : v.getY();
	}

	public void setY(float value) {
		View v = viewRef.get();
		if (v != null) v.setY(value);
	}

	/**
	 * A View's Z is its elevation plus translationZ, so setZ changes translationZ only.
	 */
	public float getZ() {
		View v = viewRef.get();
		return v == null ? 0 : v.getZ();
	}

	public void setZ(float value) {
		View v = viewRef.get();
		if (v != null) v.setZ(value);
	}

	public float getTranslationX() {
		View v = viewRef.get();
		return v == null ? 0 : v.getTranslationX();
	}

	public void setTranslationX(float value) {
		View v = viewRef.get();
		if (v != null) v.setTranslationX(value);
	}

	public float getTranslationY() {
		View v = viewRef.get();
		return v == null ? 0 : v.getTranslationY();
	}

	public void setTranslationY(float value) {
		View v = viewRef.get();
		if (v != null) v.setTranslationY(value);
	}

	public float getTranslationZ() {
		View v = viewRef.get();
		return v == null ? 0 : v.getTranslationZ();
	}

	public void setTranslationZ(float value) {
		View v = viewRef.get();
		if (v != null) v.setTranslationZ(value);
	}

	/**
	 * Degrees around the View's pivot point.
	 */
	public float getRotation() {
		View v = viewRef.get();
		return v == null ? 0 : v.getRotation();
	}

	public void setRotation(float value) {
		View v = viewRef.get();
		if (v != null) v.setRotation(value);
	}

	public float getRotationX() {
		View v = viewRef.get();
		return v == null ? 0 : v.getRotationX();
	}

	public void setRotationX(float value) {
		View v = viewRef.get();
		if (v != null) v.setRotationX(value);
	}

	public float getRotationY() {
		View v = viewRef.get();
		return v == null ? 0 : v.getRotationY();
	}

	public void setRotationY(float value) {
		View v = viewRef.get();
		if (v != null) v.setRotationY(value);
	}
}
