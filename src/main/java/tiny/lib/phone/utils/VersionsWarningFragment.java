/*
 * Lists installed packages that AppUpdateChecker reports as outdated, each with icon, label and
 * version name. Tapping an entry opens it through MarketLauncher. The list is refreshed on every
 * resume, and the hosting activity closes once nothing outdated remains. The left button finishes
 * every activity in the ActivityStack snapshot.
 */
package tiny.lib.phone.utils;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tiny.lib.misc.annotation.ExMapping;
import tiny.lib.misc.annotation.ViewId;
import tiny.lib.misc.app.ActivityStack;
import tiny.lib.misc.app.ExFragment;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.text.MarketLauncher;
import tiny.lib.phone.R;

@ExMapping(path = "R.layout.versions_warning_fragment")
public class VersionsWarningFragment extends ExFragment {

	@ViewId(id = "R.id.btnLeft")
	private View btnLeft;
	@ViewId(id = "R.id.appsList")
	private ViewGroup appsList;
	@ViewId(id = "R.id.btnRight")
	private View          btnRight;
	private List<PackageInfo> packages;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Closes all activities in the current snapshot, not just this screen.
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(final View v) {
				ActivityStack.finishAll(ActivityStack.snapshot());
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		List<PackageInfo> check = AppUpdateChecker.getOutdatedPackages();
		// Rebuilds only when a list is missing or its size changed, so a same-size list with
		// different packages keeps the old rows.
		if (null == packages || null == check || packages.size() != check.size()) {
			packages = check;

			appsList.removeAllViews();
			if (null != packages && !packages.isEmpty()) {
				final LayoutInflater inflater = LayoutInflater.from(getActivity());

				for (final PackageInfo info : packages) {
					final View view = inflater.inflate(R.layout.warning_app_item, appsList, false);

					((ImageView) view.findViewById(R.id.image)).setImageDrawable(info.applicationInfo.loadIcon(ExFactory.context.getPackageManager()));
					((TextView) view.findViewById(R.id.text1)).setText(info.applicationInfo.loadLabel(ExFactory.context.getPackageManager()));
					((TextView) view.findViewById(R.id.text2)).setText(info.versionName);

					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public final void onClick(final View v) {
							// Opens the store page by package name; the first argument is passed
							// as null.
							MarketLauncher.openApp(null, info.packageName);
						}
					});

					appsList.addView(view);
				}
			}
		}

		// Runs on every resume, so the activity finishes as soon as updates leave no outdated
		// packages.
		if (null == packages || packages.isEmpty()) {
			getActivity().finish();
		}
	}
}
