// Stand-in for Leonids (com.plattysoft.leonids), written for this project.
package com.plattysoft.leonids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.Random;

/**
 * Bursts copies of a drawable from the centre of a view, drawn in a layer added to the parent
 * view. Each particle flies with its own speed (px/ms), bends under the acceleration (px/ms²),
 * spins (degrees/s) and fades out at the end of its time to live; then the layer is removed.
 * Of the two speed setters, the one called last wins.
 */
public class ParticleSystem {
    private final ViewGroup parentView;
    private final int maxParticles;
    private final Drawable drawable;
    private final long timeToLive;
    private final Random random = new Random();

    private boolean speedByAngle;
    private float speedMinX, speedMaxX, speedMinY, speedMaxY;
    private float speedMin, speedMax;
    private int minAngle, maxAngle;
    private float accelerationX, accelerationY;
    private int minRotation, maxRotation;
    private float minRotationSpeed, maxRotationSpeed;
    private long fadeOutMillis;
    private Interpolator fadeOutInterpolator = new LinearInterpolator();

    public ParticleSystem(ViewGroup parentView, int maxParticles, Drawable drawable, long timeToLive) {
        this.parentView = parentView;
        this.maxParticles = maxParticles;
        this.drawable = drawable;
        this.timeToLive = timeToLive;
    }

    public ParticleSystem setSpeedByComponentsRange(float minX, float maxX, float minY, float maxY) {
        speedByAngle = false;
        speedMinX = minX;
        speedMaxX = maxX;
        speedMinY = minY;
        speedMaxY = maxY;
        return this;
    }

    public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        speedByAngle = true;
        this.speedMin = speedMin;
        this.speedMax = speedMax;
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        accelerationX = (float) (acceleration * Math.cos(Math.toRadians(angle)));
        accelerationY = (float) (acceleration * Math.sin(Math.toRadians(angle)));
        return this;
    }

    public ParticleSystem setInitialRotationRange(int minAngle, int maxAngle) {
        minRotation = minAngle;
        maxRotation = maxAngle;
        return this;
    }

    public ParticleSystem setRotationSpeedRange(float minSpeed, float maxSpeed) {
        minRotationSpeed = minSpeed;
        maxRotationSpeed = maxSpeed;
        return this;
    }

    public ParticleSystem setFadeOut(long milliseconds, Interpolator interpolator) {
        fadeOutMillis = milliseconds;
        fadeOutInterpolator = interpolator;
        return this;
    }

    public void oneShot(View emitter, int numParticles) {
        int[] parentPos = new int[2];
        int[] emitterPos = new int[2];
        parentView.getLocationInWindow(parentPos);
        emitter.getLocationInWindow(emitterPos);
        float startX = emitterPos[0] - parentPos[0] + emitter.getWidth() / 2f;
        float startY = emitterPos[1] - parentPos[1] + emitter.getHeight() / 2f;

        int count = Math.min(numParticles, maxParticles);
        final float[][] particles = new float[count][];
        for (int i = 0; i < count; i++) {
            float vx, vy;
            if (speedByAngle) {
                float speed = range(speedMin, speedMax);
                double angle = Math.toRadians(range(minAngle, maxAngle));
                vx = (float) (speed * Math.cos(angle));
                vy = (float) (speed * Math.sin(angle));
            } else {
                vx = range(speedMinX, speedMaxX);
                vy = range(speedMinY, speedMaxY);
            }
            particles[i] = new float[]{startX, startY, vx, vy, range(minRotation, maxRotation),
                    range(minRotationSpeed, maxRotationSpeed)};
        }

        final ParticleField field = new ParticleField(particles);
        parentView.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ValueAnimator animator = ValueAnimator.ofFloat(0, timeToLive);
        animator.setDuration(timeToLive);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            field.time = (float) a.getAnimatedValue();
            field.invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                parentView.removeView(field);
            }
        });
        animator.start();
    }

    private float range(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    private class ParticleField extends View {
        // Each particle: start x, start y, speed x, speed y, rotation, rotation speed.
        private final float[][] particles;
        private float time;

        ParticleField(float[][] particles) {
            super(parentView.getContext());
            this.particles = particles;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int halfW = drawable.getIntrinsicWidth() / 2;
            int halfH = drawable.getIntrinsicHeight() / 2;
            float fadeStart = timeToLive - fadeOutMillis;
            int alpha = 255;
            if (fadeOutMillis > 0 && time > fadeStart) {
                alpha = (int) (255 * (1 - fadeOutInterpolator.getInterpolation((time - fadeStart) / fadeOutMillis)));
            }
            for (float[] p : particles) {
                float x = p[0] + p[2] * time + accelerationX * time * time / 2;
                float y = p[1] + p[3] * time + accelerationY * time * time / 2;
                canvas.save();
                canvas.translate(x, y);
                canvas.rotate(p[4] + p[5] * time / 1000);
                drawable.setBounds(-halfW, -halfH, halfW, halfH);
                drawable.setAlpha(alpha);
                drawable.draw(canvas);
                canvas.restore();
            }
        }
    }
}
