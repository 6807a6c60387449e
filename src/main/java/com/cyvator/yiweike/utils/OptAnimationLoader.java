package com.cyvator.yiweike.utils;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class OptAnimationLoader {
    /** The animation in the resource; a <set> root gives an AnimationSet. */
    public static Animation loadAnimation(Context context, int id) {
        // Throws Resources.NotFoundException when id is not an animation resource.
        return AnimationUtils.loadAnimation(context, id);
    }
}
