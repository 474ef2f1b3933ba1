package fennevio.apps.security.firewall.wrap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.config.Config;
import fennevio.apps.security.firewall.ui.ConversationActivity;
import fennevio.apps.security.firewall.ui.MainActivity;
import tiny.lib.misc.text.MarketLauncher;
import tiny.lib.phone.message.EventType;

/**
 * The front door. Mode 0 asks for the app password and opens the main screen, or the screen
 * handed in as the target, on the right one; mode 1 sets or changes the password and answers
 * RESULT_OK.
 */
public class FirewallActivity extends Activity implements View.OnClickListener {

    private static final String EXTRA_MODE = "EXTRA_MODE", EXTRA_TARGET = "EXTRA_TARGET";
    public static final int MODE_UNLOCK = 0, MODE_SET_PASSWORD = 1;

    private int mode;
    private EditText password, confirm;
    private TextView error;

    public static Intent createIntent(int mode) {
        return MarketLauncher.createIntent(FirewallActivity.class).putExtra(EXTRA_MODE, mode);
    }

    /** Unlocks, then opens that entry's conversation. */
    public static Intent createEntryIntent(int entryId, EventType type) {
        return createIntent(MODE_UNLOCK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_TARGET, ConversationActivity.createIntentForEntry(entryId, type));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firewall_activity);
        mode = getIntent().getIntExtra(EXTRA_MODE, MODE_UNLOCK);
        password = (EditText) findViewById(R.id.firewallPassword);
        confirm = (EditText) findViewById(R.id.firewallConfirm);
        error = (TextView) findViewById(R.id.firewallError);
        ((TextView) findViewById(R.id.firewallPrompt)).setText(mode == MODE_SET_PASSWORD
                ? R.string.promptSetPassword : R.string.promptEnterPassword);
        confirm.setHint(R.string.promptConfirmPassword);
        confirm.setVisibility(mode == MODE_SET_PASSWORD ? View.VISIBLE : View.GONE);
        findViewById(R.id.firewallOk).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final String text = password.getText().toString();
        if (text.length() == 0) {
            error.setText(R.string.validateEmptyPassword);
        } else if (mode == MODE_SET_PASSWORD) {
            if (!text.equals(confirm.getText().toString())) {
                error.setText(R.string.validatePasswordsNotMatch);
                return;
            }
            Config.setAppPassword(text);
            setResult(RESULT_OK);
            finish();
        } else if (Config.checkAppPassword(text)) {
            final Intent target = getIntent().getParcelableExtra(EXTRA_TARGET);
            startActivity(target != null ? target : MainActivity.createIntent());
            finish();
        } else {
            password.setText(null);
            error.setText(R.string.msgWrongPassword);
        }
    }
}
