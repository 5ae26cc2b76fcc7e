/*
 * Wraps the map view built by SupportMapFragment in a FrameLayout that calls the registered
 * listener on every press and move, before the map sees the event.
 */
package com.jalvolin.carsystem.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment that reports touches on the map, so a scrolling parent can let the map pan.
 */
public class WorkaroundMapFragment extends SupportMapFragment {

    public interface OnTouchListener {
        void onTouch();
    }

    /**
     * Null until setListener is called; touches are then not reported.
     */
    private OnTouchListener mListener;

    public void setListener(OnTouchListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout touchLayer = new FrameLayout(getActivity()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                int action = event.getAction();
                // Only presses and moves reach the listener; lifts and cancels do not.
                if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && mListener != null) {
                    mListener.onTouch();
                }
                // Passing the event on after notifying keeps the map panning, and the map's own
                // result is returned.
                return super.dispatchTouchEvent(event);
            }
        };
        touchLayer.addView(mapView);
        return touchLayer;
    }
}
