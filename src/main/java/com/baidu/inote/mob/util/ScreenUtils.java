package com.baidu.inote.mob.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import com.note.ndklib.NativeCrypto;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * 
 * Screen size, resolution acquisition of some tools functions
 * 
 */

public class ScreenUtils {
    /**
     * Falls back to DENSITY_DEFAULT (160) when the field cannot be read.
     */
    public static int getDensityDpi(DisplayMetrics dm) {
        int densityDpi = DisplayMetrics.DENSITY_DEFAULT;
        try {
            // Read densityDpi reflectively
            Field _densityDpi = dm.getClass().getField("densityDpi");
            densityDpi = _densityDpi.getInt(dm);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return densityDpi;
    }

    /**
     * @return the secondary CPU ABI, or null if it cannot be read
     */
    public static String getCpuAbi2() {
        String abi2 = null;
        try {
            // CPU_ABI2 is read by reflection. get(null) works because the field is static, and any
            // failure leaves null.
            Field field = Build.class.getField("CPU_ABI2");
            abi2 = field.get(null).toString();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return abi2;
    }

    /**
     * Generate token, first parameter for the first half of the plaintext, second for the second half of the plaintext
     * 
     * @param head
     * @param rear
     * @return
     */
    public static String generateToken(String head, String rear) {

        StringBuilder token = new StringBuilder();
        // Null parts count as empty, so ("a", null) and ("a", "") hash the same input.
        head = head == null ? "" : head;
        rear = rear == null ? "" : rear;
        token.append(head).append(rear);
        String md5 = NativeCrypto.getInstance().hash(token.toString());
        // Supplemental length of 16 bits
        String head64_16_md5 = md5.length() > 15 ? md5.substring(0, 16) : "0000000000000000";
        SecureRandom random = new SecureRandom();
        // BigInteger.toString(16) drops leading zeros, so this part is 1 to 16 hex digits. The
        // whole token is 17 to 32 characters long.
        String rand64_16 = new BigInteger(64, random).toString(16);// up to 16 hex digits
        return head64_16_md5 + rand64_16;

    }

    /**
     * Convert a dp value to pixels
     */
    public static int dpToPx(Context context, float dp) {

        // At 160 dpi one dp is one pixel, and adding 0.5 rounds positive results. Example: at 480
        // dpi, 10 dp gives 3 × 10 + 0.5 = 30.5, which casts to 30.
        return (int) ((float) getDensityDpi(context) / 160.0f * (float) dp + 0.5f);
    }

    /**
     * Convert a pixel value to dp
     * 
     * @param context
     * @param px
     * @return
     */
    public static int pxToDp(Context context, float px) {
        // Inverse of dpToPx. At 480 dpi, 30 px gives 10 + 0.5 = 10.5, which casts to 10.
        return (int) (px / ((float) getDensityDpi(context) / 160) + 0.5f);
    }

    /**
     * @Description get density
     * @param context
     * @return density
     */
    public static float getDensityDpi(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        // The new instance is replaced at once; only the application's own metrics are read.
        dm = context.getApplicationContext().getResources().getDisplayMetrics();
        return dm.densityDpi;
    }

    /**
     * Get the actual width of the screen
     * 
     * @param context
     * @return
     */
    public static int getRealWidth(Activity context) {
        Display display = context.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        // getRealSize reports the physical screen size; getSize, used before API 17, reports the
        // area available to the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(point);
        } else {
            display.getSize(point);
        }
        int width = point.x;
        return width;
    }

    /**
     * Gets the screen parameters
     * 
     * @param ctx
     * @return
     */
    public static DisplayMetrics getDisplayMetrics2(Context ctx) {
        return ctx.getResources().getDisplayMetrics();
    }

    /**
     * Get the screen width
     * 
     * @param ctx
     * @return
     */
    public static int getScreenWidth(Context ctx) {
        return getDisplayMetrics2(ctx).widthPixels;
    }

    /**
     * Get the screen height
     * 
     * @param ctx
     * @return
     */
    public static int getScreenHeight(Context ctx) {
        return getDisplayMetrics2(ctx).heightPixels;
    }

    /**
     * Get the actual height of the screen
     * 
     * @param context
     * @return
     */
    public static int getRealHeight(Activity context) {
        Display display = context.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(point);
        } else {
            display.getSize(point);
        }
        int height = point.y;
        return height;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name. Returns 0 when the
        // identifier is not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Get the action bar height
     * 
     * @param context
     * @return
     */
    public static int getActionBarHeight(Context context) {
        // Resolves actionBarSize from the current theme. Returns 0 when the theme does not define
        // it.
        TypedArray actionbarSizeTypedArray = context.getTheme().obtainStyledAttributes(new int[] {
            android.R.attr.actionBarSize
        });
        int actionBarHeight = (int) actionbarSizeTypedArray.getDimension(0, 0);
        actionbarSizeTypedArray.recycle();
        return actionBarHeight;
    }
}
