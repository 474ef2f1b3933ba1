package tiny.lib.ui.widget;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Locale;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.annotation.ExMapping;
import tiny.lib.misc.annotation.ViewId;
import tiny.lib.misc.app.MiscActivity;
import tiny.lib.misc.text.MarketLauncher;
import tiny.lib.misc.text.ResourceUtils;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.ui.ResourceIds;

@ExMapping(path = "R.layout.help_activity")
public class HelpActivity2 extends MiscActivity {
	@ViewId(value = "R.id.content")
	protected WebView mContent;

	/**
	 * Maps a name that finds no raw resource to another name, which may carry a #fragment.
	 */
	protected static final HashMap<String, String> HELP_ALIASES = new HashMap<String, String>();

	static {
		HELP_ALIASES.put("license", "license_text");
	}

	public static Intent createIntent(final Uri uri) {
		Intent intent = MarketLauncher.createIntent(HelpActivity2.class);
		intent.setData(uri);
		return intent;
	}

	// The layout may hold no action bar; a subclass then places its own bars after onCreate.
	protected void setActionBarTitle(final String title) {
		if (actionBar != null) actionBar.setTitle(title);
	}

	protected void setActionBarSubtitle(final String subtitle) {
		if (actionBar != null) actionBar.setSubTitle(subtitle);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActionBarTitle(getString(ResourceIds.StringRes.help_browser_title));

		// Read once here and spliced into every page that loadUri builds, so it must be set before
		// handleIntent runs.
		appendix = ResourceUtils.readRawText(this, ResourceIds.XmlRes.head_appendix);

		mContent.getSettings().setBuiltInZoomControls(true);
		mContent.getSettings().setJavaScriptEnabled(true);
		// Exposes getAnchorName to page scripts as anchorGetter.
		mContent.addJavascriptInterface(accessTag, "anchorGetter");
		mContent.setWebViewClient(new WebViewClient() {
			@Override
			public final void onPageFinished(final WebView view, final String url) {
				super.onPageFinished(view, url);
				setActionBarSubtitle(view.getTitle());
			}

			@Override
			public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
				if (url.startsWith("help://")) {
					loadUri(Uri.parse(url));
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(Intent.createChooser(intent, null));
				}
				// Returning true keeps the WebView from loading the URL itself in both branches.
				return true;
			}
		});

		handleIntent(getIntent());
	}

	@Override
	public void onBackPressed() {
		if (mContent.canGoBack()) mContent.goBack();
		else super.onBackPressed();
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	private String fragment;

	private String appendix;

	private void loadUri(@Nullable final Uri uri) {
		TinyLog.debug("loadUri(%s)", uri);

		WebView mContent = this.mContent;

		String loadpage = null;
		// Cleared first so a URI without a fragment does not reuse the previous page's anchor.
		fragment = null;
		if (uri != null) {
			loadpage = uri.getHost();
			fragment = uri.getFragment();
			// camelCase host names map to snake_case resource names
			String loadpagelower = loadpage.toLowerCase(Locale.getDefault());
			if (!loadpagelower.equals(loadpage)) {
				// Each letter whose case changes gets an underscore before it, except at the
				// start: HelpMain becomes help_main.
				int l = loadpage.length();
				StringBuilder b = new StringBuilder(l * 2);
				for (int i = 0; i < l; i++) {
					if (loadpage.charAt(i) != loadpagelower.charAt(i)) if (i > 0) b.append('_');
					b.append(loadpagelower.charAt(i));
				}
				loadpage = b.toString();
			}
		}

		TinyLog.wtf("loading help resource %s", loadpage);
		int id = StringUtils.isEmpty(loadpage) ? 0 : ResourceUtils.getResourceId(this, "raw", loadpage);

		if (id == 0) {
			if (!StringUtils.isEmpty(loadpage)) {
				// For example, if license finds no raw resource it becomes license_text; a # in
				// the alias splits off a fragment that replaces the URI's.
				loadpage = HELP_ALIASES.get(loadpage);
				if (!StringUtils.isEmpty(loadpage)) {
					int i = loadpage.indexOf('#');
					if (i >= 0) {
						fragment = loadpage.substring(i + 1);
						loadpage = loadpage.substring(0, i);
					}
					id = ResourceUtils.getResourceId(this, "raw", loadpage);
				}
			}
			// Unknown names end on the help_not_found page.
			if (id == 0) {
				loadpage = "help_not_found";
				id = ResourceIds.XmlRes.help_not_found;
			}
		}
		String data = ResourceUtils.readRawText(this, id);
		if (data == null) data = "";
		else {
			// The body onload calls goto_anchor with the current fragment, and each </head> is
			// replaced by the appendix text.
			data = data.replace("<body>", "<body onload=\"goto_anchor(anchorGetter.getAnchorName())\">").replace("</head>", appendix);

			if ("about".equals(loadpage) || "license_text".equals(loadpage)) data = StringUtils.applyLicenseTokens(data);
		}

		mContent.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
	}

	private void handleIntent(final Intent intent) {
		loadUri(intent.getData());
	}

	final class PrivateConstructorTag {
		private PrivateConstructorTag() {}

		@JavascriptInterface
		public String getAnchorName() {
			return fragment;
		}
	}

	private PrivateConstructorTag accessTag = new PrivateConstructorTag();
}
