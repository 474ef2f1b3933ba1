/*
 * Builds a custom action bar as a FrameLayout that wraps one container holding a ruler, an icon
 * container (back button, icon, icon text), a title bar (title, subtitle, hidden spinner), a
 * hidden tab bar and a button bar. setMenu inflates a menu resource into a MenuBuilder, and
 * populateMenu turns each item into an ActionBarItemView: items with a positive group id become
 * tabs and hide the title bar, and the rest become buttons, each after a separator. Clicks on the
 * back button, title and icon container come back to onClick(View) and go to their own listeners.
 * Item clicks arrive through onClick(MenuItem) and spinner selections through the AdapterView
 * callbacks, and both are forwarded. An optional Switch and a lazily built progress container are
 * placed into the button bar beside the items.
 */
package tiny.lib.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import tiny.lib.misc.menu.ActionBar;
import tiny.lib.misc.menu.ActivityListener;
import tiny.lib.misc.menu.MenuBuilder;
import tiny.lib.misc.menu.MenuItemData;
import tiny.lib.misc.menu.MenuMarker;
import tiny.lib.misc.menu.Placement;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.ui.ResourceIds;
import android.widget.Switch;

/** Custom action bar
 */
public final class ActionBarView extends FrameLayout implements View.OnClickListener, AdapterView.OnItemSelectedListener, ActionBar, ActivityListener, MenuMarker {
    /** Top-level container */
    private LinearLayout containerLayout;
    /** Back button and icon container */
    private LinearLayout iconContainer;
    /** Back button */
    private ImageView backButton;
    /** Action bar icon */
    private ImageView iconView;
    /** Action bar icon with text  */
    private AllCapsTextView iconText;
    /** Title & subtitle bar */
    private LinearLayout titleBar;
    /** Title and subtitle container */
    private LinearLayout titleContainer;
    /** Title */
    private AllCapsTextView titleView;
    /** Subtitle */
    private TextView subTitleView;
    /** Container for the tab bar */
    private LinearLayout tabBar;
    /** Container for action bar buttons */
    private LinearLayout buttonBar;
    /** Spinner in title bar */
    private Spinner titleSpinner;
    /** Progress bar container */
    private LinearLayout progressContainer;

    /**
     * Null until updateSwitch runs with switchVisible true, and replaced by a newly inflated
     * instance on every such run. setSwitchChecked, setSwitchEnabled and setSwitchCheckedListener
     * use it directly, so call them after the last call that rebuilds the switch, or their state
     * stays on the removed instance.
     */
    private Switch switchView;

    /**
     * Read only by updateSwitch; false by default, so no switch is shown until
     * setSwitchVisible(true).
     */
    private boolean switchVisible;

    /** Action `back` button click listener */
    private OnClickListener backClickListener;
    /** Action bar item click listener */
    private ActivityListener actionClickListener;
    /** Title bar click listener */
    private OnClickListener titleClickListener;
    /** Icon click listener */
    private OnClickListener iconClickListener;
    /** Title drop-down click listener */
    private AdapterView.OnItemSelectedListener titleSpinnerListener;
    /** POP UP items refresh and build listener */
    private MenuMarker buildPopUpListener;
    protected boolean iconSeparated = false;

    /**
     * Null until setMenu inflates a resource; getActionView dereferences it.
     */
    private MenuBuilder menu;
    /**
     * Starts at 0, and setMenu rebuilds only when the id differs, so a first setMenu(0) does
     * nothing.
     */
    private int menuResId;

    public ActionBarView(Context context) {
        // Uses the library's action bar style attribute as the default style.
        this(context, ResourceIds.AttrRes.actionBarStyle);
    }

    public ActionBarView(Context context, int defStyle) {
        // No attribute set is passed; the default style applies to this frame only, and each child
        // is styled from its own attribute below.
        super(context, null, defStyle);

// Containers and views
        containerLayout = new LinearLayout(getContext());
        // The style and the layout params come from the same attribute, so one theme entry
        // controls both the look and the size of the container.
        AttributeUtil.applyStyle(getContext(), ResourceIds.AttrRes.actionBarContainerStyle, containerLayout);
        addView(containerLayout, AttributeUtil.layoutParams(getContext(), ResourceIds.AttrRes.actionBarContainerStyle));
// Ruler
        containerLayout.addView(new ImageView(getContext(), null, ResourceIds.AttrRes.actionBarRulerStyle), AttributeUtil.layoutParams(getContext(), ResourceIds.AttrRes.actionBarRulerStyle));
// Icon container and back button
        iconContainer = new LinearLayout(getContext());
        AttributeUtil.applyStyle(getContext(), ResourceIds.AttrRes.actionBarTitleBarIconContainerStyle, iconContainer);
        containerLayout.addView(iconContainer, AttributeUtil.layoutParams(getContext(), ResourceIds.AttrRes.actionBarTitleBarIconContainerStyle));

        backButton = new ImageView(getContext(), null, ResourceIds.AttrRes.actionBarBackButtonStyle);
        backButton.setLayoutParams(AttributeUtil.layoutParams(getContext(), ResourceIds.AttrRes.actionBarBackButtonStyle));
        backButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        backButton.setOnClickListener(this);
        // onClick identifies the clicked view by comparing references, not by these negative ids.
        backButton.setId(-1);
        iconContainer.addView(backButton, backButton.getLayoutParams());

        // The order of addView calls on containerLayout fixes the child order: ruler, icon
        // container, title bar, tab bar, button bar.
        titleBar = new LinearLayout(getContext());
        AttributeUtil.applyStyle(getContext(), ResourceIds.AttrRes.actionBarTitleBarStyle, titleBar);
        containerLayout.addView(titleBar, AttributeUtil.layoutParams(getContext(), ResourceIds.AttrRes.actionBarTitleBarStyle));
// Icon
        iconView = new ImageView(getContext(), null, ResourceIds.AttrRes.actionBarTitleBarIconStyle);
        iconView.setLayoutParams(AttributeUtil.layoutParams(getContext(), ResourceIds.AttrRes.actionBarTitleBarIconStyle));

        // Hidden until setIconText receives non-empty text.
        iconText = new AllCapsTextView(getContext(), ResourceIds.AttrRes.actionBarIconTextStyle);
        iconText.setFocusable(false);
        iconText.setClickable(false);
        iconText.setVisibility(GONE);

        // The icon and its text are neither focusable nor clickable, so taps on them are handled
        // by iconContainer, whose listener is this view.
        iconView.setFocusable(false);
        iconView.setClickable(false);

// Icon + text
        iconContainer.addView(iconView, AttributeUtil.layoutParams(getContext(), ResourceIds.AttrRes.actionBarTitleBarIconStyle));
        iconContainer.addView(iconText, AttributeUtil.layoutParams(getContext(), ResourceIds.AttrRes.actionBarIconTextStyle));
        iconContainer.setOnClickListener(this);
        iconContainer.setId(-3);
        iconContainer.setFocusable(true);
        iconContainer.setClickable(true);
        if (iconSeparated) {
            createSeparator(iconContainer);
        }
// Title bar
        titleContainer = new LinearLayout(getContext());
        AttributeUtil.applyStyle(getContext(), ResourceIds.AttrRes.actionBarTitleBarStyle, titleContainer);
        // Vertical, so the title, subtitle and spinner stack one above another.
        titleContainer.setOrientation(LinearLayout.VERTICAL);
        titleBar.addView(titleContainer, AttributeUtil.layoutParams(getContext(), ResourceIds.AttrRes.actionBarTitleBarStyle));
        // Title
        titleView = new AllCapsTextView(getContext(), ResourceIds.AttrRes.actionBarTitleBarTextStyle);
        titleView.setOnClickListener(this);
        titleView.setId(-2);
        titleContainer.addView(titleView, AttributeUtil.layoutParams(getContext(), ResourceIds.AttrRes.actionBarTitleBarSubTextStyle));
        // Subtitle
        subTitleView = new TextView(getContext(), null, ResourceIds.AttrRes.actionBarTitleBarSubTextStyle);
        titleContainer.addView(subTitleView, AttributeUtil.layoutParams(getContext(), ResourceIds.AttrRes.actionBarTitleBarSubTextStyle));
// Tab bar and button bar
        tabBar = new LinearLayout(getContext());
        AttributeUtil.applyStyle(getContext(), ResourceIds.AttrRes.actionBarTabBarStyle, tabBar);
        // Stays hidden until populateMenu adds an item with a positive group id.
        tabBar.setVisibility(GONE);
        containerLayout.addView(tabBar, AttributeUtil.layoutParams(getContext(), ResourceIds.AttrRes.actionBarTabBarStyle));

        buttonBar = new LinearLayout(getContext());
        AttributeUtil.applyStyle(getContext(), ResourceIds.AttrRes.actionBarButtonBarStyle, buttonBar);
        containerLayout.addView(buttonBar, AttributeUtil.layoutParams(getContext(), ResourceIds.AttrRes.actionBarButtonBarStyle));
// Spinner
        titleSpinner = new Spinner(getContext(), null, ResourceIds.AttrRes.actionBarTitleBarSpinnerStyle);
        // Selections reach onItemSelected here and are forwarded to titleSpinnerListener if one is
        // set.
        titleSpinner.setOnItemSelectedListener(this);
        titleSpinner.setVisibility(GONE);
        titleContainer.addView(titleSpinner, AttributeUtil.layoutParams(getContext(), ResourceIds.AttrRes.actionBarTitleBarSpinnerStyle));
    }

    /** Does nothing; clicks are handled by the action bar itself.
     */
    @Deprecated
    @Override
    public final void setOnClickListener(OnClickListener listener) {
// disabled
    }

    public final void setIconClickable(boolean clickable) {
        // iconContainer is always assigned by the constructor.
        if (iconContainer != null)
            iconContainer.setClickable(clickable);
    }

    @NonNull
    private View createSeparator(@NonNull final ViewGroup parent) {
        // The separator is appended after the parent's existing children, so callers add it before
        // the view it should precede.
        final View view = new View(getContext(), null, ResourceIds.AttrRes.actionBarSeparatorStyle);
        parent.addView(view, AttributeUtil.layoutParams(getContext(), ResourceIds.AttrRes.actionBarSeparatorStyle));
        return view;
    }

    public final void setIconText(final String text) {
        // Null or empty text hides the label; the previous text stays set on it.
        if (StringUtils.isEmpty(text)) {
            iconText.setVisibility(GONE);
        } else {
            iconText.setText(text);
            // Visibility is changed only when the label is not already visible.
            if (iconText.getVisibility() != VISIBLE) {
                iconText.setVisibility(VISIBLE);
            }
        }
    }

    public final void setIconText(int resId) {
        // A resource id of 0 counts as no text and hides the label instead of looking up a string.
        final String text = resId == 0 ? null : getContext().getString(resId);
        this.setIconText(text);
    }

    /**
     * Declared among the methods but still set before the constructor body runs, so updateSwitch
     * always sees a placement.
     */
    private Placement switchPosition = Placement.First;

    /** Set the position of the switch in the button bar */
    public final void setSwitchPosition(Placement switchPosition) {
        this.switchPosition = switchPosition;
        // Rebuilds the switch so the new placement takes effect immediately.
        updateSwitch();
    }

    /** Set visibility of the switcher */
    public final void setSwitchVisible(boolean visible) {
        this.switchVisible = visible;
        updateSwitch();
    }

    /** Set switcher checked state */
    public final void setSwitchChecked(boolean isChecked) {
        this.switchView.setChecked(isChecked);
    }

    /** Set switcher enabled state */
    public final void setSwitchEnabled(boolean isEnabled) {
        this.switchView.setEnabled(isEnabled);
    }

    /** Set switcher state change listener */
    public final void setSwitchCheckedListener(final CompoundButton.OnCheckedChangeListener listener) {
        this.switchView.setOnCheckedChangeListener(listener);
    }

    /**
     * Removes the current switch if it is in the button bar, then inflates a new one when visible.
     * With switchVisible false the field keeps pointing at the removed instance.
     */
    private void updateSwitch() {
        if (switchView != null && buttonBar != null) {
            if (buttonBar.indexOfChild(switchView) != -1) {
                buttonBar.removeView(switchView);
            }
        }
        if (switchVisible) {
            // attachToRoot is false, so the switch gets layout params from buttonBar but is added
            // only by the placement switch below.
            switchView = (Switch) LayoutInflater.from(getContext()).inflate(ResourceIds.LayoutRes.action_bar_switch, buttonBar, false);
            switch (switchPosition) {
                case First:
                    buttonBar.addView(switchView, 0);
                break;
                case Last:
                    buttonBar.addView(switchView);
                    break;
                case BeforeLast:{
                    // Inserts before the last child. With four children (separator, button,
                    // separator, button) the index is 3, placing the switch between the last
                    // separator and the last button; with no children max keeps the index at 0.
                    buttonBar.addView(switchView, Math.max(0, buttonBar.getChildCount() - 1));
                } break;
            }
        }
    }

    /** Add items to the menu */
    private void populateMenu(@Nullable final MenuBuilder menu) {
        // A null menu adds no items, but the switch is still placed.
        if (null != menu) {
            for (MenuItemData item : menu) {
                ActionBarItemView itemView;
                // Grouped items show their title as tab text; other items pass showTitle false, so
                // ActionBarItemView sets their title as a tooltip instead.
                if (item.getGroupId() > 0) {
                    itemView = new ActionBarItemView(getContext(), item, true, ResourceIds.AttrRes.actionBarTabButtonStyle);
                } else {
                    itemView = new ActionBarItemView(getContext(), item, false, ResourceIds.AttrRes.actionBarButtonStyle);
                }
                // Both listeners are this view, so item clicks reach onClick(MenuItem) and are
                // forwarded to actionClickListener.
                itemView.setOnActionClickListener(this);
                itemView.setOnBuildPopUpMenuListener(this);

                if (item.getGroupId() > 0) {
                    // Any grouped item turns the bar into tab mode: the title bar is hidden and
                    // the tab bar shown.
                    if (titleBar.getVisibility() == VISIBLE) {
                        titleBar.setVisibility(GONE);
                    }
                    tabBar.setVisibility(VISIBLE);
                    tabBar.addView(itemView, AttributeUtil.layoutParams(getContext(), ResourceIds.AttrRes.actionBarTabButtonStyle));
                } else {
                    // Each button is preceded by its own separator, so the button bar alternates
                    // separator and button.
                    createSeparator(buttonBar);
                    buttonBar.addView(itemView, AttributeUtil.layoutParams(getContext(), ResourceIds.AttrRes.actionBarButtonStyle));
                }
            }
        }
        // Called after the items are added so that First, Last and BeforeLast are measured against
        // the full list of buttons.
        updateSwitch();
    }

    // Toggle subtitle visibility
    private void setSubTitleVisible(final boolean isVisible) {
        if (subTitleView != null) {
            subTitleView.setVisibility(isVisible ? VISIBLE : GONE);
        }
    }

    /** Select the title spinner item by specifying its position
     */
    public final void setTitleSpinnerSelection(int position) {
        titleSpinner.setSelection(position, false);
    }

    /** Set listener for clicks on spinner items
     */
    public final void setTitleSpinnerOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        titleSpinnerListener = listener;
    }

    /** Show drop-down title
     */
    public final void setTitleSpinnerVisible(boolean isVisible) {
        titleSpinner.setVisibility(isVisible ? VISIBLE : GONE);
    }

    /** Get menu bar objects.
     */
    @Nullable
    public final MenuBuilder getMenu() {
        return menu;
    }

    /** Set menu bar items.
     */
    public final void setMenu(final int menuResId) {
        // A repeated call with the same id keeps the current views and MenuBuilder.
        if (this.menuResId != menuResId) {
            this.menuResId = menuResId;
            // Clearing the bars also removes the switch and any progress container; updateSwitch
            // in populateMenu adds a new switch, while the progress container returns only on the
            // next setProgressVisible(true).
            buttonBar.removeAllViews();
            tabBar.removeAllViews();
            menu = new MenuBuilder(getContext(), true);
            // Fills the new MenuBuilder from the menu resource before the views are created from
            // it.
            new MenuInflater(getContext()).inflate(menuResId, menu);
            populateMenu(menu);
        }

    }

    /** Set listener for clicks on action bar items
     */
    public final void setOnActionClickListener(ActivityListener listener) {
        actionClickListener = listener;
    }

    /** Set listener for changing items state before showing the pop-up menu.
     */
    public final void setOnBuildPopUpMenuListener(MenuMarker listener) {
        buildPopUpListener = listener;
    }

    /** Set a click listener for the button `back`.
     */
    public final void setOnBackClickListener(OnClickListener listener) {
        backClickListener = listener;
    }

    /** Set listener for clicks on the title bar.
     */
    public final void setOnTitleClickListener(OnClickListener listener) {
        titleClickListener = listener;
    }

    /** Set listener for clicks on the icon.
     */
    public final void setOnIconClickListener(OnClickListener listener) {
        iconClickListener = listener;
    }

    /** Get the sub title string
     */
    @Nullable
    public final String getSubTitle() {
        // Returns the stored text even when the subtitle is hidden.
        if (subTitleView != null) {
            return subTitleView.getText().toString();
        }
        return null;
    }

    /** Set the sub title.
     */
    public final void setSubTitle(int resId) {
        // The id is passed straight to getString, which throws for an id that does not name a
        // string resource.
        setSubTitle(getContext().getString(resId));
    }

    /** Set the sub title
     */
    @Override
    public final void setSubTitle(@Nullable final CharSequence subtitle) {
        // Null or empty text only hides the subtitle; the old text remains and is still returned
        // by getSubTitle.
        if (subTitleView != null) {
            if (StringUtils.isEmpty(subtitle)) {
                setSubTitleVisible(false);
            } else {
                setSubTitleVisible(true);
                subTitleView.setText(subtitle);
            }
        }
    }

    /** Get the title string.
     */
    @Nullable
    public final String getTitle() {
        if (titleView != null) {
            return titleView.getText().toString();
        }
        return null;
    }

    /** Set the title
     */
    public final void setTitle(int resId) {
        setTitle(getContext().getString(resId));
    }

    /** set the title
     */
    @Override
    public final void setTitle(@Nullable final CharSequence title) {
        // Null or empty text only hides the title view; getTitle still returns the previous text.
        if (titleView != null) {
            if (StringUtils.isEmpty(title)) {
                setTitleVisible(false);
            } else {
                setTitleVisible(true);
                titleView.setText(title);
            }
        }
    }

    /** Get the icon
     */
    public final Drawable getIcon() {
        // Null when no icon has been set or setIcon(null) was called.
        return iconView.getDrawable();
    }

    /** Set the icon
     */
    public final void setIcon(int resId) {
        setIcon(getResources().getDrawable(resId));
    }

    /** Set the icon
     */
    public final void setIcon(@Nullable Drawable icon) {
        // Hides or shows the whole icon container, so a null icon also hides the back button and
        // the icon text inside it.
        setIconVisible(icon != null);
        iconView.setImageDrawable(icon);
    }

    /** Toggle the back button
     */
    @Override
    public final void setBackButtonVisible(boolean isVisible) {
        backButton.setVisibility(isVisible ? VISIBLE : GONE);
    }

    /** Toggle the icon
     */
    @Override
    public final void setIconVisible(boolean isVisible) {
        // Affects the back button and icon text too, since both live in iconContainer.
        iconContainer.setVisibility(isVisible ? VISIBLE : GONE);
    }

    /** Toggle the title
     */
    public final void setTitleVisible(boolean isVisible) {
        titleView.setVisibility(isVisible ? VISIBLE : GONE);
    }

    /** Toggle Button Bar
     */
    public final void setButtonsVisible(boolean isVisible) {
        buttonBar.setVisibility(isVisible ? VISIBLE : GONE);
    }

    /** Toggle Tab Bar
     */
    public final void setTabsVisible(boolean isVisible) {
        tabBar.setVisibility(isVisible ? VISIBLE : GONE);
    }

    /** Toggle Progress Bar
     */
    public final void setProgressVisible(boolean isVisible) {
        // Built once on first call and reused; the container holds a separator followed by the
        // progress bar.
        if (null == progressContainer) {
            ProgressBar progressBar = new ProgressBar(getContext(), null, ResourceIds.AttrRes.actionBarProgressBarStyle);
            progressContainer = new LinearLayout(getContext());
            AttributeUtil.applyStyle(getContext(), ResourceIds.AttrRes.actionBarProgressItemStyle, progressContainer);
            createSeparator(progressContainer);
            progressContainer.addView(progressBar, AttributeUtil.layoutParams(getContext(), ResourceIds.AttrRes.actionBarProgressBarStyle));
        }
        if (isVisible) {
            // Added only if absent, at the end of the button bar, after the items and any switch
            // already placed there.
            if (buttonBar.indexOfChild(progressContainer) < 0) {
                buttonBar.addView(progressContainer, AttributeUtil.layoutParams(getContext(), ResourceIds.AttrRes.actionBarProgressItemStyle));
            }
        } else {
            // Removal keeps the container, so a later call with true re-adds the same views.
            if (buttonBar.indexOfChild(progressContainer) >= 0) {
                buttonBar.removeView(progressContainer);
            }
        }
    }

    /** Forward a menu item click to the action click listener
     */
    @Override
    public final void onClick(MenuItem item) {
        // Item clicks are forwarded unchanged; nothing happens without a listener.
        if (actionClickListener != null) {
            actionClickListener.onClick(item);
        }
    }

    /** Handle clicks on the back button, the title and the icon
     */
    @Override
    public final void onClick(View view) {
        // The three checks are independent, but a view equals at most one of these fields, so at
        // most one listener runs per click.
        if (view.equals(backButton) && backClickListener != null) {
            backClickListener.onClick(view);
        }
        if (view.equals(titleView) && titleClickListener != null) {
            titleClickListener.onClick(view);
        }
        if (view.equals(iconContainer) && iconClickListener != null) {
            iconClickListener.onClick(view);
        }
    }

    /** Get view associated with menu item
     *
     * @param id Menu item identifier
     * @return View
     */
    public final View getActionView(int id) {
        // Requires setMenu to have been called and the id to exist in the inflated menu; the
        // returned view is the ActionBarItemView that stored itself in the item's view field.
        MenuItemData data = (MenuItemData) menu.findItem(id);
        return data.view;
    }

    /** Hook transfer click event to the title spinner listener
     */
    @Override
    public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Forwards the title spinner selection with all its arguments unchanged.
        if (titleSpinnerListener != null) {
            titleSpinnerListener.onItemSelected(parent, view, position, id);
        }
    }

    /** Hook transfer click event to the title spinner listener
     */
    @Override
    public final void onNothingSelected(final AdapterView<?> parent) {
        // Forwards the loss of selection only when a listener is set.
        if (titleSpinnerListener != null) {
            titleSpinnerListener.onNothingSelected(parent);
        }
    }
}
