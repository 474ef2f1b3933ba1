/*
 * Collects an unlock pattern on a LockPatternView and, in Confirm mode, asks for it twice: the
 * first drawing is hashed and kept, and the second is hashed and compared with it byte for byte. A
 * match passes the pattern's string form to the PatternListener and dismisses the dialog. A
 * mismatch shows the error prompt and disables the grid for one second, then clears it and
 * restores the confirm prompt. Callers set the prompts, mode and listener fields before the dialog
 * is created, because onCreate reads initialPrompt.
 */
package fennevio.apps.security.firewall.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import tiny.lib.misc.ExFactory;
import tiny.lib.misc.annotation.ExMapping;
import tiny.lib.misc.annotation.ViewId;
import tiny.lib.misc.app.MiscDialog;
import tiny.lib.ui.widget.LockPatternView;
import tiny.lib.ui.widget.PatternCodec;

@ExMapping(path = "R.layout.pattern_dialog")
public final class PatternDialog extends MiscDialog implements LockPatternView.OnPatternListener
{
	public static enum PatternMode
	{
		@Deprecated Create,
		Confirm,
		Verify
	}

	public static interface PatternListener
	{
		void onPasswordEntered(String password);
	}
	// ===========================================================
	// Fields
	// ===========================================================
	@ViewId(id = "R.id.lockView")
	LockPatternView lockView;

	@ViewId(id = "R.id.promptText")
	TextView promptText;

	public CharSequence initialPrompt;

	public CharSequence confirmPrompt;

	public CharSequence errorPrompt;

	/**
	 * Defaults to Create, which onPatternDetected ignores; only Confirm reacts to a drawn pattern.
	 */
	public PatternMode mode = PatternMode.Create;

	public PatternListener listener;

	/**
	 * Hash of the first Confirm drawing, where null means the next pattern is the first one.
	 * Nothing here resets it, so after the first entry every later pattern is compared with this
	 * hash.
	 */
	private byte[] savedPattern;
	// ===========================================================
	// Constructors
	// ===========================================================
	public PatternDialog(Context context)
	{
		super(context);
	}
	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		lockView.setOnPatternListener(this);

		promptText.setText(initialPrompt);

		lockView.setColors(Color.GRAY, Color.BLUE, Color.GREEN, Color.RED);
		lockView.setPatternPaintColor(Color.GRAY);
	}

	@Override
	public final void onPatternDetected(List<LockPatternView.Cell> pattern)
	{
		if (mode != PatternMode.Create)
		{
			if (mode == PatternMode.Confirm)
			{
				if (savedPattern == null)
				{
					promptText.setText(confirmPrompt);
					savedPattern = PatternCodec.patternToHash(pattern);
					lockView.clearPattern();
				}
				else
				{
					if (!Arrays.equals(PatternCodec.patternToHash(pattern), savedPattern))
					{
						lockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
						// Disabling the view keeps new input out while the wrong pattern is on
						// screen; the delayed task below re-enables it.
						lockView.setEnabled(false);

						promptText.setText(errorPrompt);

						ExFactory.postDelayed(new Runnable()
						{
							@Override
							public final void run()
							{
								lockView.setEnabled(true);
								lockView.clearPattern();
								promptText.setText(confirmPrompt);
							}
						}, 1000L);
					}
					else
					{
						// The listener is optional; the dialog is dismissed whether or not one is
						// set.
						if (listener != null)
							listener.onPasswordEntered(PatternCodec.patternToString(pattern));
						dismiss();
					}
				}
			}

		}
	}
}
