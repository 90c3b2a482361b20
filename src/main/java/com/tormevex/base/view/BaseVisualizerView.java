/*
 * Draws sixteen bars whose heights follow the loudness of frequency bands in the playing audio.
 * setVisualizer registers an FFT capture listener, and each capture passes through updateFft.
 * updateFft stores a 0..1 level per bar in levels and requests a redraw, and onDraw reads levels
 * to size the bars.
 */
package com.tormevex.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar spectrum of the audio that is playing: given a Visualizer on the player's session, it
 * takes the FFT captures and draws the magnitude of each frequency band as a vertical bar.
 */
public class BaseVisualizerView extends View {

    private static final int BAR_COUNT = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Written by updateFft and read by onDraw; all start at 0, so bars sit at their 1 px minimum
     * until the first capture.
     */
    private final float[] levels = new float[BAR_COUNT];

    public BaseVisualizerView(Context context) {
        super(context);
        init();
    }

    public BaseVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFBE1029);
    }

    /**
     * Listens to the visualizer's FFT captures; the caller enables it afterwards.
     */
    public void setVisualizer(Visualizer visualizer) {
        if (visualizer == null) {
            return;
        }
        // Captures arrive at half the highest rate the platform allows, with waveform capture off
        // and FFT capture on.
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
            }

            @Override
            public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
                updateFft(fft);
            }
        }, Visualizer.getMaxCaptureRate() / 2, false, true);
    }

    /**
     * Turns an FFT capture (real/imaginary byte pairs after the DC and Nyquist bytes) into bar
     * levels 0..1, each bar the loudest bin of its band.
     */
    void updateFft(byte[] fft) {
        if (fft == null || fft.length < 4) {
            return;
        }
        // E.g. a 1024-byte capture has 511 complex bins and 31 per bar: bar 0 spans k 1..31, bar
        // 15 spans 466..496, and bins 497..511 fall in no bar.
        int bins = fft.length / 2 - 1;
        int perBar = Math.max(1, bins / BAR_COUNT);
        for (int bar = 0; bar < BAR_COUNT; bar++) {
            float max = 0;
            for (int k = 1 + bar * perBar; k <= Math.min(bins, (bar + 1) * perBar); k++) {
                // With k starting at 1, pairs are read from index 2 on, past the DC and Nyquist
                // bytes.
                float re = fft[2 * k];
                float im = fft[2 * k + 1];
                max = Math.max(max, (float) Math.hypot(re, im));
            }
            // A byte pair reaches at most about 181 (hypot of 128, 128); shown on a log scale.
            float level = (float) (Math.log10(1 + max) / Math.log10(182));
            // A band with max 0 maps to 0, and one with max 181 maps to 1.
            levels[bar] = Math.min(1f, level);
        }
        // postInvalidate rather than invalidate lets this run off the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float slot = width / (float) BAR_COUNT;
        float gap = slot / 4f;
        float bottom = getPaddingTop() + height;
        for (int i = 0; i < BAR_COUNT; i++) {
            float left = getPaddingLeft() + i * slot + gap / 2f;
            // Each bar is at least 1 px tall, so a silent band still shows a sliver.
            float top = bottom - Math.max(1f, levels[i] * height);
            canvas.drawRect(left, top, left + slot - gap, bottom, paint);
        }
    }
}
