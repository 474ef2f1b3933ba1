/*
 * Boolean preference shown as a switch row whose MetaPreference children are collected instead of
 * laid out, and shown in a dialog when the row is clicked while the switch is on. addView diverts
 * those children into a list. onClick either opens a lone dialog child's own dialog, or builds a
 * scrolling MetaPreferenceGroup dialog once and reuses it. Each value setter first sets the
 * enabled state from the boolean.
 */
package tiny.lib.ui.preference.meta;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import tiny.lib.misc.ExFactory;
import tiny.lib.misc.app.ChildContainer;
import tiny.lib.misc.app.DialogUtils;
import tiny.lib.misc.app.holder.SettableHolder;
import tiny.lib.misc.layout.AdSizes;
import tiny.lib.misc.text.ListWrapper;
import tiny.lib.ui.ResourceIds;
import tiny.lib.ui.widget.AttributeUtil;
import android.widget.Switch;

/**
 * Switch preference whose child preferences are shown in a dialog while it is on
 */
public class MetaSwitchGroupPreference extends MetaCheckBoxPreference implements SettableHolder,
        ChildContainer {

    /**
     * Inflated in getPreferenceView; the switch is looked up inside it, so it must exist before
     * getSettingsButton or getCheckBoxView is called.
     */
    private View settingsView;

    private Switch settingsButton;

    /**
     * Created in getPreferenceView, which must run before addView receives any MetaPreference
     * child.
     */
    private List<View> children;

    /**
     * The group and the dialog are built on the first click and reused afterwards, so children are
     * moved into the group only once.
     */
    private MetaPreferenceGroup group;

    AlertDialog dialog;

    private DialogInterface.OnDismissListener dismissListener;

    public MetaSwitchGroupPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MetaSwitchGroupPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MetaSwitchGroupPreference(Context context) {
        super(context);
    }

    @Override
    protected final void initAttributes(@Nullable AttributeSet attrs, int defStyle) {
        super.initAttributes(attrs, defStyle);
        // Starts disabled when no value is stored or the value is false.
        if (this.getValue() == null || !(Boolean) this.getValue()) {
            super.setEnabled(false);
        }
    }

    protected int getSettingsButtonResId() {
        return AttributeUtil.resolveResourceId(getContext(), ResourceIds.AttrRes.metaPrefSettingsIcon,
                ResourceIds.DrawableRes.meta_preference_settings_dark);
    }

    @Override
    protected View getPreferenceView() {
        // Resets the child list, inflates the switch row and routes every toggle through
        // onValueChangeRequested.
        children = new ArrayList<View>();
        settingsView = this.getLayoutInflater().inflate(ResourceIds.LayoutRes.base_switch_meta_pref, this, false);
        this.getSettingsButton().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onValueChangeRequested(isChecked);
            }
        });
        return settingsView;
    }

    @Override
    protected void setValueDontListen(Object value) {
        // The enabled state follows the boolean before the base class stores it; the same applies
        // in setValue and updateValue.
        super.setEnabled((Boolean) value);
        super.setValueDontListen(value);
    }

    @Override
    public void setValue(Object newValue) {
        super.setEnabled((Boolean) newValue);
        super.setValue(newValue);
    }

    @Override
    public final void updateValue(Object newValue, boolean fromUI) {
        super.setEnabled((Boolean) newValue);
        super.updateValue(newValue, fromUI);
    }

    /**
     * Opens the child preferences while the switch is on
     * 
     * @param v
     *        The view that was clicked
     */
    @Override
    public void onClick(View v) {
        // Clicks do nothing while the switch is off.
        if (this.getSettingsButton().isChecked()) {
            // A single MetaDialogPreference child opens its own dialog instead of being wrapped in
            // a group dialog.
            if (children.size() == 1 && children.get(0) instanceof MetaDialogPreference) {
                ((MetaDialogPreference) children.get(0)).showDialog();
                return;
            }
            if (this.dialog == null) {
                ScrollView scroller = new ScrollView(getContext());
                this.group = new MetaPreferenceGroup(getContext());
                this.group.setTitle(getTitle().toString());
                scroller.addView(this.group, AdSizes.defaultParams().params);
                scroller.setLayoutParams(AdSizes.groupParams(AdSizes.CARD, AdSizes.WRAP).params);
                dialog = DialogUtils.createViewDialog(scroller, new int[] { ResourceIds.StringRes.close });
                for (View child : children) {
                    this.group.addView(child);
                    child.requestLayout();
                }
            }
            // The dismiss listener is reapplied on every show, so a later
            // setOnDialogDismissListener still takes effect.
            dialog.setOnDismissListener(dismissListener);
            // SDK levels above 7 use a show listener; below 8, onDialogShown is posted 100 ms
            // after show instead.
            if (Build.VERSION.SDK_INT > 7) {
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public final void onShow(DialogInterface dialog) {
                        onDialogShown(MetaSwitchGroupPreference.this.dialog);
                    }
                });
            }
            onBeforeDialogShow(dialog);
            dialog.show();
            if (Build.VERSION.SDK_INT < 8) {
                // Older platforms have no show listener
                ExFactory.postDelayed(new Runnable() {

                    @Override
                    public final void run() {
                        onDialogShown(MetaSwitchGroupPreference.this.dialog);
                    }
                }, 100L);
            }
        }
    }

    /**
     * Hook run just before each show of the group dialog.
     */
    protected void onBeforeDialogShow(AlertDialog dialog) {
    }

    /**
     * Hook run after the group dialog appears.
     */
    protected void onDialogShown(AlertDialog dialog) {
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // MetaPreference children are held back for the dialog; all other views go into this
        // layout.
        if (child instanceof MetaPreference) {
            children.add(child);
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    protected final void prepareRefresh() {
        super.prepareRefresh();
        // Keeps the enabled state matched to the switch on each refresh.
        super.setEnabled(this.isChecked());
    }

    @Override
    protected Checkable getCheckBoxView() {
        return (Checkable) settingsView.findViewById(ResourceIds.IdRes.meta_settings_button);
    }

    protected Switch getSettingsButton() {
        // Looked up once and cached.
        if (settingsButton == null) {
            settingsButton = (Switch) this.settingsView.findViewById(ResourceIds.IdRes.meta_settings_button);
        }
        return settingsButton;
    }

    public void setOnDialogDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    protected final void onValueViewBound(View view) {
        super.onValueViewBound(view);
    }

    @Override
    protected final void onValueChangeRequested(Object newValue) {
        super.onValueChangeRequested(newValue);
    }

    @Override
    public List<View> getChildren() {
        // Hands out the child list wrapped in a ListWrapper.
        return new ListWrapper<View>(children);
    }

    @Override
    protected final View createValueView() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        // Reports enabled whenever the switch is off; when it is on, the base enabled state
        // decides.
        return !this.getSettingsButton().isChecked() || super.isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

}
