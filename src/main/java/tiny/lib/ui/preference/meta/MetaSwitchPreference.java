/*
 * Boolean preference drawn as a switch taken from an inflated layout. Each toggle goes through
 * onValueChangeRequested, and each value setter copies the boolean into the enabled state before
 * the base class stores it.
 */
package tiny.lib.ui.preference.meta;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;

import tiny.lib.ui.ResourceIds;
import android.widget.Switch;

/**
 * Preference that contains a switch button, use this if you need a switch button instead of a
 * checkbox in your preferences screens
 */
public class MetaSwitchPreference extends MetaCheckBoxPreference {

    private View contentView;

    private Switch settingsButton;

    public MetaSwitchPreference(Context context) {
        super(context);
    }

    public MetaSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MetaSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View getPreferenceView() {
        // The inflated view must exist before getSettingsButton or getCheckBoxView runs, since
        // both look up the switch inside it.
        contentView = this.getLayoutInflater().inflate(ResourceIds.LayoutRes.base_switch_meta_pref, this, false);
        getSettingsButton().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onValueChangeRequested(isChecked);
            }
        });
        return contentView;
    }

    @Override
    protected void setValueDontListen(Object value) {
        // A true value enables the preference and a false one disables it; setValue and
        // updateValue do the same.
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

    protected Switch getSettingsButton() {
        // Looked up once and cached.
        if (settingsButton == null) {
            settingsButton = (Switch) contentView.findViewById(ResourceIds.IdRes.meta_settings_button);
        }
        return settingsButton;
    }

    @Override
    protected Checkable getCheckBoxView() {
        return (Checkable) contentView.findViewById(ResourceIds.IdRes.meta_settings_button);
    }

    @Override
    public boolean isEnabled() {
        return !this.getSettingsButton().isChecked() || super.isEnabled();
    }

    @Override
    protected final void onClickPrepare() {
    }

    @Override
    protected final View createValueView() {
        return null;
    }

}
