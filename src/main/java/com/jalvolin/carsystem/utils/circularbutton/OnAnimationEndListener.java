/*
 * Package-private callback with one no-argument method, onAnimationEnd.
 */
package com.jalvolin.carsystem.utils.circularbutton;

interface OnAnimationEndListener {
    void onAnimationEnd();
}
