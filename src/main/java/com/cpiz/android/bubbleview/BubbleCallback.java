/*
 * Declares one call that sets left, top, right and bottom super padding together, and four getters
 * that read each side back.
 */
package com.cpiz.android.bubbleview;

interface BubbleCallback {
    void setSuperPadding(int left, int top, int right, int bottom);

    int getSuperPaddingLeft();

    int getSuperPaddingRight();

    int getSuperPaddingBottom();

    int getSuperPaddingTop();
}
