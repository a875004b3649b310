/*
 * Lays activities out under the status bar and gives the bar a colour or translucency. It also
 * shifts a top view down by the bar's height through padding or margin. Every padding helper adds
 * the same height from getStatusBarHeight, and the colour, light-icon and translucent helpers each
 * return at once below their API level. The many one-line methods are aliases; they differ only in
 * name, not in effect. The one exception is setDarkStatusBar: with a boolean it sets the icon
 * mode, and without one it makes the bar translucent.
 */
package com.quaberio.yujian.reader.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Immersive status bar helpers. The screens lay their content out under the status bar and give
 * their top view ("ll") extra top padding (or a margin) of the status bar's height; the bar itself
 * then gets a colour, or is made translucent on older systems.
 */
public class StatusBarUtils {

    /** Height of the system status bar in px, 0 when the system does not say. */
    private static int getStatusBarHeight(Context context) {
        // The height is looked up by name in the platform's resources; getIdentifier gives 0 when
        // the name is absent, which yields a height of 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Adds the status bar height to the view's top padding (and to its height if that is fixed). */
    public static void addStatusBarPadding(View view) {
        int h = getStatusBarHeight(view.getContext());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Only a fixed pixel height grows with the padding, so the view's own content keeps its
        // room. MATCH_PARENT and WRAP_CONTENT are negative constants and a height of 0 fails the
        // test, so those are left alone.
        if (lp != null && lp.height > 0) {
            lp.height += h;
            view.setLayoutParams(lp);
        }
        // The height is added to the current padding, so calling this twice on one view shifts its
        // content down by two bar heights.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + h, view.getPaddingRight(), view.getPaddingBottom());
    }

    /**
     * This method and the four below it only forward to addStatusBarPadding.
     */
    public static void applyStatusBarPadding(View view) {
        addStatusBarPadding(view);
    }

    public static void applyTopPadding(View view) {
        addStatusBarPadding(view);
    }

    public static void fitStatusBar(View view) {
        addStatusBarPadding(view);
    }

    public static void setStatusBarOffset(View view) {
        addStatusBarPadding(view);
    }

    public static void setStatusBarPadding(View view) {
        addStatusBarPadding(view);
    }

    /** Adds the status bar height to the view's top margin. */
    public static void addStatusBarMargin(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A view whose parent gives it plain LayoutParams gets no margin and no change at all.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).topMargin += getStatusBarHeight(view.getContext());
            view.setLayoutParams(lp);
        }
    }

    /**
     * Lays the content out under the status bar and paints the bar with color, darkened by alpha
     * (0 keeps the colour as it is, 255 gives black). Needs API 21.
     */
    public static void setStatusBarColor(Activity activity, int color, int alpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // A translucent flag set earlier by setTranslucentStatusBar would keep the system's
        // shading over the colour, so it is cleared first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        // LAYOUT_FULLSCREEN draws the content under the bar, and LAYOUT_STABLE keeps the insets
        // the same when bars show or hide; the existing flags are kept by OR-ing.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(darken(color, alpha));
    }

    private static int darken(int color, int alpha) {
        // Scales each colour channel by 1 - alpha/255 and rounds, keeping the colour's own alpha.
        // Example: red 200 with alpha 51 gives keep 0.8, and 200 * 0.8 + 0.5 = 160.5 becomes 160.
        float keep = 1 - alpha / 255f;
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * keep + 0.5f),
                (int) (Color.green(color) * keep + 0.5f), (int) (Color.blue(color) * keep + 0.5f));
    }

    /** dark true: dark icons and text on the status bar (for light bars); false: light ones. Needs API 23. */
    public static void setLightStatusBar(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // Only the light-status-bar bit is set or cleared; the layout flags set by
        // setStatusBarColor stay.
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * This method and the three below it forward to setLightStatusBar with the same flag.
     */
    public static void setLightMode(Activity activity, boolean dark) {
        setLightStatusBar(activity, dark);
    }

    public static void setStatusBarLightMode(Activity activity, boolean dark) {
        setLightStatusBar(activity, dark);
    }

    public static void setStatusBarDark(Activity activity, boolean dark) {
        setLightStatusBar(activity, dark);
    }

    public static void setDarkStatusBar(Activity activity, boolean dark) {
        setLightStatusBar(activity, dark);
    }

    /**
     * For systems that can't darken the status bar icons: the content goes under a translucent bar
     * that the system shades dark, so white icons stay readable. Needs API 19.
     */
    public static void setTranslucentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        // Flags are only added here and never cleared, until setStatusBarColor clears the
        // translucent flag.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * Same name as the boolean overload above, but this one makes the bar translucent and does not
     * touch the icon colour. The four methods below forward the same way.
     */
    public static void setDarkStatusBar(Activity activity) {
        setTranslucentStatusBar(activity);
    }

    public static void setTranslucent(Activity activity) {
        setTranslucentStatusBar(activity);
    }

    public static void setTranslucentStatus(Activity activity) {
        setTranslucentStatusBar(activity);
    }

    public static void setStatusBarCompat(Activity activity) {
        setTranslucentStatusBar(activity);
    }

    public static void setDefaultStatusBar(Activity activity) {
        setTranslucentStatusBar(activity);
    }

    /** The content goes under a fully transparent status bar (translucent below API 21). */
    public static void setTransparentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Alpha 0 makes darken keep every channel, so the bar gets Color.TRANSPARENT unchanged
            // and the content shows through.
            setStatusBarColor(activity, Color.TRANSPARENT, 0);
        } else {
            setTranslucentStatusBar(activity);
        }
    }
}
