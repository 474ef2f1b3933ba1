/*
 * Small string utilities: emptiness checks, null-safe comparison, expanding license text tokens,
 * case-insensitive highlighting for filters, separator splitting, and SHA-512 digests. The license
 * expansion reads the app label, version and string resources through AppInfo and ResourceUtils.
 */
package tiny.lib.misc.text;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.app2.AppResources;

public final class StringUtils 
{	
	
	/** The empty String <code>""</code>. */
	public static final CharSequence EMPTY = "";

	public static boolean isEmpty(@Nullable CharSequence src)
	{
		return src == null ||src.length() == 0;
	}
	
	public static boolean isNotEmpty(@Nullable CharSequence src)
	{
		return src != null && src.length() > 0;
	}	
	
	/**
	 * Gives the same result as isNotEmpty.
	 */
	public static boolean hasText(CharSequence txt) {
		return txt != null && txt.length() > 0;

	}
	
	/**
	 * Any parse failure, including a null argument, returns 255.
	 */
	public static int parseIntOrDefault(@NonNull String intAsString)
	{
		try 
		{
			return Integer.parseInt(intAsString);
		}
		catch (Exception e) 
		{
			return 255;
		}		
	}
	
	/*
	 * 
	 * Null-safe string comparison
	 */
	public static boolean equalsNullSafe(@Nullable String src1, @Nullable String src2) {
		// Identical references, including two nulls, are equal. After that, only a null first
		// argument needs its own check.
		if (src1 == src2) return true;

		if (src1 == null) return false;

		return src1.equals(src2);
	}	
	
	/**
	 * Replaces the %...% tokens. It then deletes every <pro>...</pro> block along with its
	 * content, matching case-insensitively and across lines, and finally strips the remaining pro
	 * and lite tags while keeping lite content.
	 */
	@NonNull
	public static String applyLicenseTokens(@NonNull String src)
	{
		final String appName = AppInfo.getAppLabel();
		final String appVersion = AppInfo.getVersionString();
		final String companyName = ResourceUtils.getStringOrDefault(AppResources.context, "license_company_name", "COMPANY");
		final String privacyUrl = ResourceUtils.getStringOrDefault(AppResources.context, "license_privacy_url", "http://privacy");
		
		String target = src.replace("%app_name%", appName)
				.replace("%app_name_full%", appName+" "+appVersion)
				.replace("%app_version%", appVersion)
				.replace("%company_name%", companyName)
				.replace("%privacy_url%", privacyUrl);
		
		// Example: "A<pro>x</pro><lite>y</lite>" becomes "A<lite>y</lite>" here, and then "Ay"
		// after the tag replacements.
		target = proPattern.matcher(target).replaceAll("");	
		return target.replace("<pro>", "")
				.replace("</pro>", "")
				.replace("<lite>", "")
				.replace("</lite>", "");		
	}
	
	private final static Pattern proPattern = Pattern.compile("<pro>(.*?)</pro>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE); 
	private final static Pattern litePattern = Pattern.compile("<lite>(.*?)</lite>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);	
		
	/**
	 * Marks every case-insensitive match of filterText with a background color span. A null source
	 * returns null, while a null or longer filter returns the text without spans.
	 */
	@Nullable
	public static SpannableString highlight(@Nullable String sourceText, @Nullable String filterText, int color)
	{
		if (sourceText == null) return null;
		
		if (filterText == null || sourceText.length() < filterText.length())
			return new SpannableString(sourceText);
		
		final SpannableStringBuilder builder = new SpannableStringBuilder(sourceText);
		if (!isEmpty(filterText)) 
		{
			int startPos = 0;
			int labelPos;	
			int filterLen = filterText.length();
			do 
			{
				// The search resumes after each match, so matches never overlap. For example,
				// "Abcabc" with filter "bc" is marked at 1-3 and 4-6.
				if ((labelPos = sourceText.toLowerCase().indexOf(filterText.toLowerCase(), startPos)) >= 0) {
					builder.setSpan(new BackgroundColorSpan(color), labelPos, labelPos + filterLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					startPos = labelPos + filterLen;
				} 
			} while (labelPos >= 0);			
		}
		return new SpannableString(builder);
	}
	
	/**
	 * Splits on the literal separator. For the listed single characters, a plain backslash escape
	 * is used instead of the quoted form.
	 */
	@NonNull
	public static String[] splitEscaped(@Nullable String separator, @NonNull String input) {
		
		String fixedSeparator = Pattern.quote(separator);
		if (separator.equals(".")) 
			fixedSeparator = "\\.";
		
		if (separator.equals("-")) 
			fixedSeparator = "\\-";			
		
		if (separator.equals("+")) 
			fixedSeparator = "\\+";
		
		if (separator.equals("[")) 
			fixedSeparator = "\\[";
		
		if (separator.equals("]")) 
			fixedSeparator = "\\]";
		
		if (separator.equals("(")) 
			fixedSeparator = "\\(";
		if (separator.equals(")")) 
			fixedSeparator = "\\)";
		
		return Pattern.compile(fixedSeparator).split(input);
	}
	
	@Nullable
	public static String[] toStrings(@Nullable Object... src)
	{
		final String[] ret = new String[src.length];
		for (int i = 0; i < src.length; i++) 
			ret[i] = String.valueOf(src[i]);
		return ret;
	}
	
	/**
	 * Create a hex sha512 digest for the incoming string.
	 * @return  Hex string, or "" if error
	 */
	@NonNull
	public static String sha512Hex(@NonNull String src)
	{
		try 
		{
			final byte[] sum = digest("SHA-512", src);
			final StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < sum.length; ++i)
			{
				// Adding 0x100 forces three hex digits, and dropping the first keeps two with any
				// leading zero. For example, 0x0A becomes 266, then "10a", then "0a".
				hexString.append(Integer.toString((sum[i] & 0xFF) + 0x100, 16).substring(1));
			}
			return hexString.toString();
		}
		catch (Exception e) 
		{
			TinyLog.errorWithMessageAndThrowable("StrUtils", "SHA512Sum", e);
			return "";
		}
	}
	
	/**
	 * Returns null instead of throwing when the digest cannot be computed.
	 */
	@Nullable
	public static byte[] sha512Bytes(@NonNull String src)
	{
		try 
		{
			return digest("SHA-512", src);
		}
		catch (Exception e) 
		{
			TinyLog.errorWithMessageAndThrowable("StrUtils", "SHA512Sum", e);
			return null;
		}
	}	
	
	/**
	 * Given an input String, run digest on it.
	 */
	private static byte[] digest(@NonNull String type, @NonNull String in) throws UnsupportedEncodingException, NoSuchAlgorithmException
	{
		// The string is hashed as UTF-8 bytes, so every caller gets the same bytes on any
		// platform.
		final MessageDigest md = MessageDigest.getInstance(type);
		md.reset();
		return md.digest(in.getBytes("UTF-8"));
	}
	
	/**
	 * A null input returns the empty string.
	 */
	@NonNull
	public static String orEmpty(@Nullable final String source) {
		if (source != null)
			return source;

		return StringUtils.EMPTY.toString();
	}
}
