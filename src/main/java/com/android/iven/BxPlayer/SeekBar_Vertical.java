/*
 * Vertical bar built by swapping width and height when measuring and sizing, then turning the
 * canvas before the stock drawing. Touches become progress here instead of in the base class. The
 * vertical listener gets progress changes through a forwarder on the base listener, with the user
 * flag raised during a touch. It gets start and stop from the touch handling.
 */
package com.android.iven.BxPlayer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright: drawn turned a quarter left, so the bottom is 0 and the top is the
 * max. Its listener is told with the bar itself.
 */
public class SeekBar_Vertical extends SeekBar {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(SeekBar_Vertical VerticalSeekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar_Vertical VerticalSeekBar);

        void onStopTrackingTouch(SeekBar_Vertical VerticalSeekBar);
    }

    private OnSeekBarChangeListener mListener;
    /**
     * True only while trackTouch calls setProgress, so that change is forwarded as coming from the
     * user.
     */
    private boolean mFromUser = false;

    public SeekBar_Vertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The base listener becomes this forwarder; the setOnSeekBarChangeListener below takes the
        // vertical type, so it is an overload and leaves this one in place.
        super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The thumb is placed along the drawn (turned) length.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                if (null != mListener) {
                    mListener.onProgressChanged(SeekBar_Vertical.this, progress, fromUser || mFromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The base class gets the swapped size, so its track runs along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Measures with the specs swapped, then swaps the result back: a bar the base measures as
        // 300 by 40 is reported as 40 wide and 300 tall.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas c) {
        // The quarter turn left plus a shift by the view height puts the horizontal drawing inside
        // the view, with its start at the bottom.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar does not consume the touch.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (null != mListener) {
                    mListener.onStartTrackingTouch(this);
                }
                setPressed(true);
                trackTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                trackTouch(event);
                // fall through
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (null != mListener) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
        }
        return true;
    }

    // The touch's height above the bottom, as a share of the bar's height, sets the progress.
    private void trackTouch(MotionEvent event) {
        mFromUser = true;
        // With max 100 and height 200, a touch at y=50 gives 100 - 25 = 75. A touch above or below
        // the bar gives a value outside 0..max, which setProgress limits.
        setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
        mFromUser = false;
    }
}
