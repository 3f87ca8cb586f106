/*
 * Static helpers that build UI pieces in code rather than XML. Dimens converts dp to pixels and
 * holds margins computed from it. DrawableFactory builds GradientDrawable, ShapeDrawable and
 * StateListDrawable backgrounds, ColorStateList text colors and divider views from the
 * YouzanColors palette, using Dimens.dpToPx for sizes and, in checkBoxBackground, ResourceUtils
 * for drawables looked up by name. ViewUtils hands out view ids and resolves measure specs. Some
 * factory methods take sizes in dp and convert them while others take raw pixels, so check each
 * one before passing a size.
 */
package com.youzan.sdk.hybrid.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings({ "WeakerAccess", "SameParameterValue" })
public final class UiHelper {
    public static class Dimens {
        /**
         * Divider thickness in dp; STROKE_WIDTH holds its value in pixels.
         */
        public static final float STROKE_WIDTH_F = 0.75F;

        public static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
        /**
         * Same value as MATCH_PARENT; createDividerView uses this name.
         */
        public static final int FILL_PARENT = ViewGroup.LayoutParams.FILL_PARENT;
        public static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

        public static final int SIZE_8 = 8;
        public static final int SIZE_14 = 14;
        public static final int SIZE_12 = 12;
        public static final int SIZE_15 = 15;
        public static final int SIZE_16 = 16;
        public static final int SIZE_18 = 18;
        public static final int SIZE_24 = 24;
        public static final int SIZE_10 = 10;

        /**
         * These pixel sizes are computed once, when Dimens is first initialized, from the display
         * metrics at that moment.
         */
        public static final int DEFAULT_MARGIN = dpToPx(8.0F);
        public static final int SMALL_MARGIN = dpToPx(6.0F);
        public static final int DEFAULT_PADDING = dpToPx(8.0F);
        public static final int LARGE_PADDING = dpToPx(15.0F);
        public static final int STROKE_WIDTH = dpToPx(STROKE_WIDTH_F);

        /**
         * Uses the system-wide metrics rather than those of any Context. It scales by density and
         * adds 0.5 before truncating, which rounds positive values to the nearest pixel. For
         * example, 0.75dp at density 2.0 gives 1.5 + 0.5 = 2.0, so 2px; at density 1.5 it gives
         * 1.625, so 1px. Without metrics the dp value is just truncated.
         */
        public static int dpToPx(float dp) {
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            return (int) (metrics != null ? dp * metrics.density + 0.5F : dp);
        }
    }

    public static class DrawableFactory {
        private static final int STATE_DISABLED = -android.R.attr.state_enabled;
        private static final int STATE_SELECTED = android.R.attr.state_selected;
        private static final int STATE_PRESSED = android.R.attr.state_pressed;
        private static final int STATE_CHECKED = android.R.attr.state_checked;

        /**
         * The corner here is in dp, converted by roundedRectWithStroke, and the fill is 0, which
         * is fully transparent, so only the 1dp stroke shows.
         */
        public static GradientDrawable strokedRect(int cornerRadius, int strokeColor) {
            return roundedRectWithStroke(cornerRadius, strokeColor, 0);
        }

        /**
         * Unlike roundedRectWithStroke, this uses cornerRadius as pixels with no conversion and
         * sets no color or stroke, leaving those to callers.
         */
        public static GradientDrawable roundedRect(int cornerRadius) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(cornerRadius);
            return drawable;
        }

        public static GradientDrawable roundedRectWithStroke(int corner,
                int strokeColor, int innerColor) {
            // The stroke is fixed at 1dp whatever the caller needs; the corner is converted from
            // dp.
            int strokeWidth = Dimens.dpToPx(1.0F);
            int cornerRadius = Dimens.dpToPx(corner);

            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(cornerRadius);
            drawable.setColor(innerColor);
            drawable.setStroke(strokeWidth, strokeColor);
            return drawable;
        }

        public static Drawable gradientShadow() {
            int [] colors = {YouzanColors.TRANSLUCENT_BLACK, Color.TRANSPARENT};
            // BOTTOM_TOP puts the first color at the bottom, so the shadow is darkest at the
            // bottom edge and fades to transparent upward.
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
            drawable.setCornerRadius(0.0F);
            return drawable;
        }

        public static StateListDrawable pressedStateBackground() {
            GradientDrawable pressedBg = roundedRect(0);
            pressedBg.setColor(YouzanColors.GRAY_E5);

            GradientDrawable normalBg = roundedRect(0);
            normalBg.setColor(Color.WHITE);

            // StateListDrawable uses the first entry whose states match, so the empty state set
            // must come last or it would hide the pressed entry.
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{ android.R.attr.state_pressed }, pressedBg);
            stateListDrawable.addState(new int[0], normalBg);
            return stateListDrawable;
        }

        /**
         * Horizontal divider with the default 0.75dp thickness.
         */
        public static View createDivider(ViewGroup parent, int color) {
            return createDividerView(parent, color, Dimens.STROKE_WIDTH_F, true);
        }

        public static View createDividerWithWidth(ViewGroup parent, int color, float width) {
            return createDividerView(parent, color, width, true);
        }

        /**
         * width is the thickness in dp: a horizontal divider fills the width and is width tall,
         * and a vertical one is width wide and fills the height. For example, 0.75dp at density
         * 2.0 gives a 2px line. parent only supplies the Context; the divider is not added to it.
         */
        public static View createDividerView(ViewGroup parent, int color, float width, boolean
                horizontal) {
            View divider = new View(parent.getContext());
            divider.setBackgroundColor(color);

            int widthPixels = Dimens.dpToPx(width);

            int layoutWidth = horizontal ? Dimens.FILL_PARENT : widthPixels;
            int height = horizontal ? widthPixels : Dimens.FILL_PARENT;
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(layoutWidth, height);
            divider.setLayoutParams(layoutParams);
            return divider;
        }

        /**
         * Rectangle filled through its Paint color that takes whatever bounds it is given.
         */
        public static ShapeDrawable colorShape(int color) {
            ShapeDrawable drawable = new ShapeDrawable(new RectShape());
            drawable.getPaint().setColor(color);
            return drawable;
        }

        /**
         * All sizes here are raw pixels, unlike roundedRectWithStroke, which converts the corner
         * from dp.
         */
        public static Drawable strokedRoundRect(int corner, int stroke,
                int strokeColor, int innerColor) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(innerColor);
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setUseLevel(false);
            drawable.setStroke(stroke, strokeColor);
            drawable.setCornerRadius(corner);
            return drawable;
        }

        public static StateListDrawable checkBoxBackground(
                Context context) {
            // Both drawables are looked up by resource name through ResourceUtils; the first shows
            // when checked, the second otherwise.
            Drawable checked = ResourceUtils.getDrawableByName(context, "yzsdk_icon_picked");
            Drawable normal = ResourceUtils.getDrawableByName(context, "yzsdk_icon_unpicked");

            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{ android.R.attr.state_checked }, checked);
            stateListDrawable.addState(new int[0], normal);
            return stateListDrawable;
        }

        /**
         * States in priority order: pressed and disabled share one gray drawable, selected uses an
         * orange fill chosen by highlight, and any other state shows a transparent fill with a
         * gray border. A tab that is both pressed and selected looks pressed, because that entry
         * comes first. Corner and stroke are fixed at 3dp and 1dp.
         */
        public static StateListDrawable tabBackground(boolean highlight) {
            int stroke = Dimens.dpToPx(1.0F);
            int corner = Dimens.dpToPx(3.0F);

            GradientDrawable normalBg = roundedRect(corner);
            normalBg.setColor(Color.TRANSPARENT);
            normalBg.setStroke(stroke, YouzanColors.GRAY_AA);

            GradientDrawable checkedBg = roundedRect(corner);
            if (highlight) {
                checkedBg.setStroke(stroke, YouzanColors.ORANGE_BORDER);
                checkedBg.setColor(YouzanColors.ORANGE_RED);
            } else {
                checkedBg.setStroke(stroke, YouzanColors.LIGHT_ORANGE);
                checkedBg.setColor(YouzanColors.ORANGE);
            }

            GradientDrawable pressedBg = roundedRect(corner);
            pressedBg.setColor(YouzanColors.LIGHT_GRAY);
            pressedBg.setStroke(stroke, YouzanColors.BORDER_GRAY);

            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{ android.R.attr.state_pressed }, pressedBg);
            stateListDrawable.addState(new int[]{ -android.R.attr.state_enabled }, pressedBg);
            stateListDrawable.addState(new int[]{ android.R.attr.state_selected }, checkedBg);
            stateListDrawable.addState(new int[0], normalBg);
            return stateListDrawable;
        }

        public static StateListDrawable disabledBackground() {
            // The corner of 4 is in dp and is converted inside roundedRectWithStroke.
            GradientDrawable normal = strokedRect(4, YouzanColors.GRAY_AA);
            ColorDrawable disabled = new ColorDrawable(Color.TRANSPARENT);

            StateListDrawable stateListDrawable = new StateListDrawable();
            // Disabled is listed first, so a disabled view shows a transparent drawable instead of
            // the outline.
            stateListDrawable.addState(new int[]{ -android.R.attr.state_enabled }, disabled);
            stateListDrawable.addState(new int[0], normal);
            return stateListDrawable;
        }

        public static ColorStateList defaultTextColors() {
            // Order matters: a view that is both disabled and selected matches the first entry and
            // gets GRAY_CA, not white.
            int[][] states = new int[3][1];
            states[0] = new int[]{ -android.R.attr.state_enabled };
            states[1] = new int[]{ android.R.attr.state_selected };
            states[2] = new int[0];

            int[] colors = new int[3];
            colors[0] = YouzanColors.GRAY_CA;
            colors[1] = Color.WHITE;
            colors[2] = YouzanColors.DARK_GRAY;

            return new ColorStateList(states, colors);
        }

        public static StateListDrawable redCheckedBackground() {
            // The corner is converted to pixels here because roundedRect uses its argument as
            // pixels.
            GradientDrawable selected = roundedRect(Dimens.dpToPx(2.0F));
            selected.setColor(YouzanColors.ORANGE);

            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{ android.R.attr.state_checked }, selected);
            // A null drawable for the default state means an unchecked view draws no background.
            stateListDrawable.addState(new int[0], null);
            return stateListDrawable;
        }

        public static StateListDrawable pressedOverlayBackground() {
            GradientDrawable pressedBg = roundedRect(0);
            pressedBg.setColor(YouzanColors.PRESSED_OVERLAY);

            GradientDrawable normalBg = roundedRect(0);
            normalBg.setColor(YouzanColors.DARK_GRAY);

            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{ android.R.attr.state_pressed }, pressedBg);
            stateListDrawable.addState(new int[0], normalBg);
            return stateListDrawable;
        }

        public static ColorStateList checkedTextColors() {
            int[][] states = new int[2][1];
            states[0] = new int[]{ android.R.attr.state_checked };
            states[1] = new int[0];

            int[] colors = new int[2];
            colors[0] = Color.WHITE;
            colors[1] = YouzanColors.GRAY_66;

            return new ColorStateList(states, colors);
        }

        /**
         * Same states and order as defaultTextColors, with the caller's color in place of
         * DARK_GRAY for the default state.
         */
        public static ColorStateList colorStateList(int normalColor) {
            int[] colors = new int[3];
            colors[0] = YouzanColors.GRAY_CA;
            colors[1] = Color.WHITE;
            colors[2] = normalColor;

            int[][] states = new int[3][1];
            states[0] = new int[]{ -android.R.attr.state_enabled };
            states[1] = new int[]{ android.R.attr.state_selected };
            states[2] = new int[0];
            return new ColorStateList(states, colors);
        }

        /**
         * Disabled is listed before pressed, so a disabled view that is touched keeps the gray
         * look.
         */
        public static StateListDrawable shapeStateListA() {
            ShapeDrawable pressed = colorShape(YouzanColors.PINK);
            ShapeDrawable normal = colorShape(YouzanColors.ORANGE_RED);
            ShapeDrawable disabled = colorShape(YouzanColors.GRAY_7D);

            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{ -android.R.attr.state_enabled }, disabled);
            stateListDrawable.addState(new int[]{ android.R.attr.state_pressed }, pressed);
            stateListDrawable.addState(new int[0], normal);
            return stateListDrawable;
        }

        /**
         * Same state order as shapeStateListA, with a different pair of red tones.
         */
        public static StateListDrawable shapeStateListB() {
            ShapeDrawable pressed = colorShape(YouzanColors.PALE_RED);
            ShapeDrawable normal = colorShape(YouzanColors.LIGHT_RED);
            ShapeDrawable disabled = colorShape(YouzanColors.GRAY_7D);

            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{ -android.R.attr.state_enabled }, disabled);
            stateListDrawable.addState(new int[]{ android.R.attr.state_pressed }, pressed);
            stateListDrawable.addState(new int[0], normal);
            return stateListDrawable;
        }

        /**
         * cornerRadius and strokeWidth are pixels. Pressed and disabled share one drawable with a
         * light gray fill and border; every other state shows white with a gray border.
         */
        public static StateListDrawable roundRectState(int cornerRadius, int strokeWidth) {
            StateListDrawable stateListDrawable = new StateListDrawable();
            Drawable normal = strokedRoundRect(cornerRadius, strokeWidth, YouzanColors
                    .GRAY_AA, Color.WHITE);
            Drawable disabled = strokedRoundRect(cornerRadius, strokeWidth, YouzanColors
                    .GRAY_EC, YouzanColors.LIGHT_GRAY);

            stateListDrawable.addState(new int[]{ -android.R.attr.state_enabled }, disabled);
            stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, disabled);
            stateListDrawable.addState(new int[0], normal);
            return stateListDrawable;
        }

        /**
         * Oval fill, which draws a circle only when its bounds are square.
         */
        public static Drawable circleShape(int fillColor) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(fillColor);
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setUseLevel(false);
            return drawable;
        }

        /**
         * Translucent dark while pressed and fully transparent otherwise.
         */
        public static StateListDrawable transparentPressed() {
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{ android.R.attr.state_pressed }, new ColorDrawable
                    (YouzanColors.TRANSLUCENT_DARK));
            stateListDrawable.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
            return stateListDrawable;
        }
    }

    public static class ViewUtils {
        private static final AtomicInteger nextViewId = new AtomicInteger(1);

        /**
         * From API 17 this delegates to View.generateViewId. Below that, a compare-and-set loop
         * reads the counter and computes the next value, retrying if another thread changed the
         * counter first, so two callers never get the same value in one cycle. It returns the
         * value before the increment, and past 16777215 the counter wraps to 1, giving 1, 2, up to
         * 16777215, then 1 again.
         */
        @SuppressLint("NewApi")
        public static int generateId() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                while (true) {
                    int result = nextViewId.get();
                    int newValue = result + 1;
                    if (newValue > 16777215) {
                        newValue = 1;
                    }

                    if (nextViewId.compareAndSet(result, newValue)) {
                        return result;
                    }
                }
            } else {
                return View.generateViewId();
            }
        }


        /**
         * Applies a parent MeasureSpec to a wanted size: UNSPECIFIED keeps the wanted size,
         * AT_MOST caps it at the spec size, and EXACTLY uses the spec size. For example, AT_MOST
         * 300px with 500px wanted gives 300, and with 200px wanted gives 200.
         */
        public static int resolveSize(int measureSpec, int desiredSize) {
            int result = desiredSize;
            int specMode = View.MeasureSpec.getMode(measureSpec);
            int specSize = View.MeasureSpec.getSize(measureSpec);
            switch (specMode) {
                case View.MeasureSpec.UNSPECIFIED:
                    result = desiredSize;
                    break;

                case View.MeasureSpec.AT_MOST:
                    result = Math.min(desiredSize, specSize);
                    break;

                case View.MeasureSpec.EXACTLY:
                    result = specSize;
                    break;
            }
            return result;
        }
    }

    // HOMEPAGE_URL ends with an empty query parameter value, so it is complete only once a value
    // is appended.
    public interface YouzanUrls {
        String CART_URL = "https://h5.youzan.com/v2/cart/";
        String HOMEPAGE_URL = "https://h5.youzan.com/v2/showcase/homepage?kdt_id=";
        String GOODS_URL = "https://h5.youzan.com/v2/goods/";
        String PLACEHOLDER_IMAGE_URL = "https://img.yzcdn.cn/public_files/2017/04/24/6334beb1c386989f9f7b5831430b93f9.png";
    }

    // Packed ARGB ints with alpha in the top byte, as android.graphics.Color uses. All are fully
    // opaque except TRANSLUCENT_BLACK, PRESSED_OVERLAY and TRANSLUCENT_DARK. Interface fields are
    // implicitly public static final, so BORDER_GRAY's explicit modifiers change nothing.
    public interface YouzanColors {
        int LIGHT_GRAY = 0xFFEEEEEE;
        int DEEP_ORANGE = 0xFFF15A0C;
        int GRAY_EC = 0xFFECECEC;
        int DARK_GRAY_51 = 0xFF515151;
        int TRANSLUCENT_BLACK = 0x10000000;
        int DARK_GRAY = 0xFF333333;
        int PRESSED_OVERLAY = 0xE5333333;
        int RED = 0xFFFF0000;
        int LIGHT_RED = 0xFFFF8855;
        int PALE_RED = 0xFFE57A4D;
        int ORANGE_RED = 0xFFFF4444;
        int ORANGE_BORDER = 0xFFEE3333;
        int PINK = 0xFFE53D3D;
        int GRAY_E5 = 0xFFE5E5E5;
        int MID_GRAY = 0xFF444444;
        int CREAM = 0xFFFFF7CC;
        int ORANGE = 0xFFFF6600;
        int GRAY_66 = 0xFF666666;
        int GRAY_99 = 0xFF999999;
        public static final int BORDER_GRAY = 0xFFE5E5E5;
        int LIGHTER_GRAY = 0xFFCDCDCD;
        int LIGHT_ORANGE = 0xFFE55308;
        int GOLD = 0xFFFF7700;
        int BLUE = 0xFF3183FB;
        int GRAY_90 = 0xFF909090;
        int GRAY_CA = 0xFFCACACA;
        int GRAY_7D = 0xFF7D7D7D;
        int TRANSLUCENT_DARK = 0x25000000;
        int WHITE_F9 = 0xFFF9F9F9;
        int WHITE_F8 = 0xFFF8F8F8;
        int GRAY_AA = 0xFFAAAAAA;
        int WHITE_FA = 0xFFFAFAFA;
    }
}
