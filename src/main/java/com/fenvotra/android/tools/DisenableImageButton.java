/*
 * Static helpers that set an ImageButton's enabled state and, while it is disabled, show a grayed
 * copy of its drawable.
 */
package com.fenvotra.android.tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;

/**
 * Class to disable an image button (change image to grayscale etc)
 */

public class DisenableImageButton
{
    public static void setImageButtonEnabled(Context ctx, boolean isEnabled, ImageButton button, int drawableID)
    {
        button.setEnabled(isEnabled);
        // The drawable is reloaded from resources on each call, so enabling the button again
        // brings back the original colors.
        Drawable drawable = ctx.getResources().getDrawable(drawableID);
        button.setImageDrawable(isEnabled ? drawable : convertDrawableToGrayScale(drawable));
    }

    public static Drawable convertDrawableToGrayScale(Drawable drawable)
    {
        if (drawable == null)
            return null;
        // mutate() keeps the gray filter from reaching other drawables that share this resource's
        // state. SRC_IN paints every visible pixel solid gray and keeps the transparency.
        Drawable res = drawable.mutate();
        res.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        return res;
    }
}
