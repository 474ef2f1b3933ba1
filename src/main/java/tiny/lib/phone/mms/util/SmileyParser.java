package tiny.lib.phone.mms.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tiny.lib.misc.app2.AppResources;

/** Replaces the smiley texts of a message (array default_smiley_texts) with their emo_im_* images. */
public final class SmileyParser {

	private static final class InstanceHolder {
		static final SmileyParser instance = new SmileyParser(AppResources.context);
	}

	/** The images, in the order of default_smiley_texts. */
	private static final int[] SMILEY_RES_IDS = {
			RD.drawable.emo_im_happy, RD.drawable.emo_im_sad, RD.drawable.emo_im_winking,
			RD.drawable.emo_im_tongue_sticking_out, RD.drawable.emo_im_surprised, RD.drawable.emo_im_kissing,
			RD.drawable.emo_im_yelling, RD.drawable.emo_im_cool, RD.drawable.emo_im_money_mouth,
			RD.drawable.emo_im_foot_in_mouth, RD.drawable.emo_im_embarrassed, RD.drawable.emo_im_angel,
			RD.drawable.emo_im_undecided, RD.drawable.emo_im_crying, RD.drawable.emo_im_lips_are_sealed,
			RD.drawable.emo_im_laughing, RD.drawable.emo_im_wtf, RD.drawable.emo_im_heart,
			RD.drawable.emo_im_mad, RD.drawable.emo_im_smirk, RD.drawable.emo_im_pokerface };

	private final Context context;
	private final HashMap<String, Integer> smileyToRes = new HashMap<>();
	private final Pattern pattern;

	private SmileyParser(Context context) {
		this.context = context;
		final String[] texts = RD.array.default_smiley_texts != 0
				? context.getResources().getStringArray(RD.array.default_smiley_texts) : new String[0];
		final StringBuilder regex = new StringBuilder();
		for (int i = 0; i < texts.length && i < SMILEY_RES_IDS.length; i++) {
			smileyToRes.put(texts[i], SMILEY_RES_IDS[i]);
			regex.append(regex.length() == 0 ? "(" : "|").append(Pattern.quote(texts[i]));
		}
		pattern = regex.length() == 0 ? null : Pattern.compile(regex.append(')').toString());
	}

	public static SmileyParser getInstance() {
		return InstanceHolder.instance;
	}

	/** The text with each smiley text spanned by its image. */
	public CharSequence addSmileySpans(CharSequence text) {
		if (pattern == null || text == null) {
			return text;
		}
		final SpannableStringBuilder builder = new SpannableStringBuilder(text);
		final Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			final int resId = smileyToRes.get(matcher.group());
			if (resId != 0) {
				builder.setSpan(new ImageSpan(context, resId), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return builder;
	}
}
