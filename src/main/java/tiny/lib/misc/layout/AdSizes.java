/*
 * Builds Android layout params for FrameLayout, LinearLayout and RelativeLayout children through
 * static factories, each returning a fresh builder around a new params object. The builders form a
 * chain of AdSizes, then SizeBuilder, then MarginBuilder, then one concrete builder per layout
 * kind. The type parameter C is that concrete builder, so the margin setters inherited from
 * MarginBuilder return it and a call chain can go on into gravity, weight or rules. Sizes use the
 * platform values -1 for match_parent and -2 for wrap_content. A builder only mutates the params
 * object it holds, which the caller reads back from layoutParams or its aliases.
 */
package tiny.lib.misc.layout;

import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

// <editor-fold desc="docs">

/*
Parameter: type = C - the concrete builder type returned by chained calls
Parameter: type = T - type of the layout params
 */

// </editor-fold>
public abstract class AdSizes<C extends AdSizes, T extends ViewGroup.LayoutParams> {

    /**
     * These are not final, so the frame and linear factories below read whatever value they hold
     * at call time. Reassigning one changes the builders those factories make from then on.
     */
    public static int matchParent = -1;
    public static int fillParent = -1;
    public static int wrapContent = -2;
    /**
     * Size constants under the names the callers use: match_parent (-1) and wrap_content (-2).
     */
    public static final int MATCH = -1, MATCH_PARENT = -1, FILL = -1, fillSize = -1, FULL = -1, CARD = -1,
            DEFAULT_WIDTH = -1, widthMode = -1, LAYOUT_WIDTH = -1;
    public static final int WRAP = -2, WRAP_CONTENT = -2, wrapSize = -2, AUTO = -2, CELL = -2,
            DEFAULT_HEIGHT = -2, heightMode = -2, LAYOUT_HEIGHT = -2;
    /**
     * Holds the params object that every setter writes into. The constructor makes params and
     * position point at the same object.
     */
    public T layoutParams;
    /**
     * The same params as layoutParams and position, under the names the callers read.
     */
    public T params;
    public T position;

    /**
     * All three fields point at one object, so a write through any of them shows through the
     * others. Reassigning one field later would not move the other two.
     */
    public AdSizes(T layoutParams) {
        this.layoutParams = layoutParams;
        this.params = layoutParams;
        this.position = layoutParams;
    }

    /**
     * Match_parent frame params.
     */
    @NonNull
    public static AdSizes.FrameBuilder getInstance() {
        // Gives the same result as matchParent() and matchParentFrame(): FrameLayout params of -1
        // by -1.
        return matchParentFrame();
    }

    @NonNull
    public static AdSizes.FrameBuilder matchParent() {
        return matchParentFrame();
    }

    @NonNull
    public static AdSizes.FrameBuilder wrapContent() {
        return wrapContentFrame();
    }

    // <editor-fold desc="Frame">
    @NonNull
    public static AdSizes.FrameBuilder frame(int width, int height) {
        // Takes any size FrameLayout.LayoutParams accepts: a pixel count, or -1 and -2 for
        // match_parent and wrap_content.
        return new AdSizes.FrameBuilder(width, height);
    }

    @NonNull
    public static AdSizes.FrameBuilder matchParentFrame() {
        return new AdSizes.FrameBuilder(matchParent, matchParent);
    }

    @NonNull
    public static AdSizes.FrameBuilder fillParentFrame() {
        // Gives the same -1 by -1 frame as matchParentFrame, unless fillParent has been
        // reassigned.
        return new AdSizes.FrameBuilder(fillParent, fillParent);
    }

    @NonNull
    public static AdSizes.FrameBuilder wrapContentFrame() {
        return new AdSizes.FrameBuilder(wrapContent, wrapContent);
    }
    //</editor-fold>

    // <editor-fold desc="Linear">

    @NonNull
    public static AdSizes.LinearBuilder linear(int width, int height) {
        return new AdSizes.LinearBuilder(width, height);
    }

    @NonNull
    public static AdSizes.LinearBuilder matchParentLinear() {
        return new AdSizes.LinearBuilder(matchParent, matchParent);
    }

    @NonNull
    public static AdSizes.LinearBuilder fillParentLinear() {
        return new AdSizes.LinearBuilder(fillParent, fillParent);
    }

    @NonNull
    public static AdSizes.LinearBuilder wrapContentLinear() {
        return new AdSizes.LinearBuilder(wrapContent, wrapContent);
    }

    /**
     * create, linearParams, makeParams, params, of, groupParams, builder and getParams with two
     * sizes all return linear(width, height) unchanged.
     */
    @NonNull
    public static AdSizes.LinearBuilder create(int width, int height) {
        return linear(width, height);
    }

    @NonNull
    public static AdSizes.LinearBuilder linearParams(int width, int height) {
        return linear(width, height);
    }

    @NonNull
    public static AdSizes.LinearBuilder makeParams(int width, int height) {
        return linear(width, height);
    }

    @NonNull
    public static AdSizes.LinearBuilder params(int width, int height) {
        return linear(width, height);
    }

    @NonNull
    public static AdSizes.LinearBuilder of(int width, int height) {
        return linear(width, height);
    }

    @NonNull
    public static AdSizes.LinearBuilder groupParams(int width, int height) {
        return linear(width, height);
    }

    @NonNull
    public static AdSizes.LinearBuilder builder(int width, int height) {
        return linear(width, height);
    }

    @NonNull
    public static AdSizes.LinearBuilder getParams(int width, int height) {
        return linear(width, height);
    }

    /**
     * Default width and height: match_parent wide, wrap_content high.
     */
    @NonNull
    public static AdSizes.LinearBuilder create() {
        // DEFAULT_WIDTH is -1 and DEFAULT_HEIGHT is -2, so the params come out as match_parent by
        // wrap_content. linearParams(), defaults(), defaultParams() and textParams() all return
        // this same shape.
        return linear(DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    @NonNull
    public static AdSizes.LinearBuilder linearParams() {
        return create();
    }

    @NonNull
    public static AdSizes.LinearBuilder defaults() {
        return create();
    }

    @NonNull
    public static AdSizes.LinearBuilder defaultParams() {
        return create();
    }

    @NonNull
    public static AdSizes.LinearBuilder textParams() {
        return create();
    }

    @NonNull
    public static AdSizes.LinearBuilder fillParams() {
        // fillParams and getDefault differ from create(): both sides come from fillParent, so the
        // result is -1 by -1 rather than -1 by -2.
        return fillParentLinear();
    }

    @NonNull
    public static AdSizes.LinearBuilder getDefault() {
        return fillParentLinear();
    }

    @NonNull
    public static AdSizes.LinearBuilder wrapParams() {
        return wrapContentLinear();
    }

    /**
     * Nested holder whose static of(width, height) gives the same LinearBuilder as AdSizes.of.
     */
    public static final class Builder {
        @NonNull
        public static AdSizes.LinearBuilder of(int width, int height) {
            return linear(width, height);
        }
    }

    //</editor-fold>

    // <editor-fold desc="Relative">

    @NonNull
    public static AdSizes.RelativeBuilder relative() {
        // RelativeLayout params start at wrap_content in both directions. Place them afterwards
        // with addRule or rule.
        return new AdSizes.RelativeBuilder(wrapContent, wrapContent);
    }

    @NonNull
    public static AdSizes.RelativeBuilder newRelativeParams() {
        return relative();
    }

    @NonNull
    public static AdSizes.RelativeBuilder relativeParams() {
        return relative();
    }

    //</editor-fold>

    // <editor-fold desc="Child-Builder">

    public static final class FrameBuilder extends AdSizes.MarginBuilder<AdSizes.FrameBuilder, FrameLayout.LayoutParams> {

        public FrameBuilder(int width, int height) {
            super(new FrameLayout.LayoutParams(width, height));
        }

        /**
         * Overwrites the whole gravity value, so combine flags in one call, for example
         * Gravity.BOTTOM | Gravity.END. A second call replaces the first.
         */
        @NonNull
        public final FrameBuilder gravity(int gravity) {
            ((FrameLayout.LayoutParams) this.layoutParams).gravity = gravity;
            return this;
        }
    }

    public static final class LinearBuilder extends AdSizes.MarginBuilder<AdSizes.LinearBuilder, LinearLayout.LayoutParams> {

        public LinearBuilder(int width, int height) {
            super(new LinearLayout.LayoutParams(width, height));
        }

        /**
         * Writes the same gravity field as forWidget(), so whichever of the two runs last wins.
         */
        @NonNull
        public final LinearBuilder center() {
            ((LinearLayout.LayoutParams) this.layoutParams).gravity = Gravity.CENTER;
            return this;
        }

        /**
         * Weight is this child's share of the parent LinearLayout's leftover space. For example,
         * two children of width 0 with weights 1 and 2 get one third and two thirds.
         */
        @NonNull
        public final LinearBuilder weight(float weight) {
            ((LinearLayout.LayoutParams) this.layoutParams).weight = weight;
            return this;
        }

        /**
         * Params of a preference's widget: centred vertically in its row.
         */
        @NonNull
        public final LinearBuilder forWidget() {
            ((LinearLayout.LayoutParams) this.layoutParams).gravity = Gravity.CENTER_VERTICAL;
            return this;
        }
    }

    public static final class RelativeBuilder extends AdSizes.MarginBuilder<AdSizes.RelativeBuilder, RelativeLayout.LayoutParams> {

        public RelativeBuilder(int width, int height) {
            super(new RelativeLayout.LayoutParams(width, height));
        }

        /**
         * Goes straight to RelativeLayout.LayoutParams.addRule. The anchor is a sibling view id,
         * or RelativeLayout.TRUE for parent-relative verbs such as ALIGN_PARENT_BOTTOM. Calling
         * again with the same verb replaces its anchor.
         */
        @NonNull
        public final RelativeBuilder addRule(int verb, int anchor) {
            this.layoutParams.addRule(verb, anchor);
            return this;
        }

        @NonNull
        public final RelativeBuilder rule(int verb, int anchor) {
            return addRule(verb, anchor);
        }
    }

    // </editor-fold>

    // <editor-fold desc="Margin-Builder">

    public static abstract class SizeBuilder<C extends AdSizes, T extends ViewGroup.LayoutParams> extends AdSizes<C, T> {
        /**
         * Only forwards the params to AdSizes and adds no members of its own.
         */
        public SizeBuilder(T layoutParams) {
            super(layoutParams);
        }
    }

    /**
     * T is bound to MarginLayoutParams so the margin fields can be written directly. The
     * constructor's unchecked cast to T relies on each subclass passing the params type it
     * declares.
     */
    public static abstract class MarginBuilder<C extends AdSizes, T extends ViewGroup.MarginLayoutParams> extends AdSizes.SizeBuilder<C, T> {
        public MarginBuilder(ViewGroup.MarginLayoutParams layoutParams) {
            super((T) layoutParams);
        }

        /**
         * Writes all four sides, two through the single-side setters and two directly. Each side
         * overwrites its old value: margins(8, 0, 8, 0) after topMargin(4) leaves the top at 0.
         */
        @NonNull
        public final C margins(int left, int top, int right, int bottom) {
            this.leftMargin(left);
            this.layoutParams.topMargin = top;
            this.rightMargin(right);
            this.layoutParams.bottomMargin = bottom;
            // The unchecked cast hands back the concrete builder, so frame(-1, -2).margins(8, 0,
            // 8, 0).gravity(Gravity.CENTER) compiles.
            return (C) this;
        }

        /**
         * Values are in pixels, as MarginLayoutParams stores them. There is no bottom-only setter,
         * so the bottom side changes through margins() or padding().
         */
        @NonNull
        public final C leftMargin(int value) {
            this.layoutParams.leftMargin = value;
            return (C) this;
        }

        @NonNull
        public final C rightMargin(int value) {
            this.layoutParams.rightMargin = value;
            return (C) this;
        }

        @NonNull
        public final C topMargin(int value) {
            this.layoutParams.topMargin = value;
            return (C) this;
        }

        /**
         * Params carry no padding: the space goes to the margins.
         */
        @NonNull
        public final C padding(int left, int top, int right, int bottom) {
            // For example, padding(16, 8, 16, 8) leaves margins of 16 left and right and 8 top and
            // bottom, overwriting any margins set before.
            return margins(left, top, right, bottom);
        }
    }

    // </editor-fold>
}
