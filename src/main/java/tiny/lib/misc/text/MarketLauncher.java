/*
 * Opens store pages for an app or a publisher. Each opener first tries the market: scheme and,
 * when no enabled, exported activity can take that intent, falls back to the matching web page.
 * Each uses the given Activity or, when it is null, the application context from AppResources with
 * FLAG_ACTIVITY_NEW_TASK, which Android requires for starting an activity from a non-activity
 * context. It also builds explicit intents for classes resolved by ExFactory, and offers a
 * receiver that forwards matching broadcasts to a callback.
 */
package tiny.lib.misc.text;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.app2.AppResources;

@SuppressWarnings("UtilityClass")
@Deprecated
public final class MarketLauncher
{
    /**
     * Web fallback for openApp. The value is concatenated as the id query parameter without
     * encoding, so it should already be a plain package name.
     */
    public static void openAppPage(@Nullable final Activity activity, @NonNull final String url) {
        final Uri uri = Uri.parse("https://market.android.com/details?id=" + url + "&feature=search_result");
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        (activity == null ? AppResources.context : activity).startActivity(intent);
    }

    /**
     * canResolve decides whether some installed app can show the market: link. Otherwise the same
     * package and activity go to openAppPage, which repeats the flag choice for its own intent.
     */
    public static void openApp(@Nullable final Activity activity, @NonNull final String packageName) {
        final Uri uri = Uri.parse("market://details?id=" + packageName);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        final Context context = activity == null ? AppResources.context : activity;

        if (canResolve(intent)) {
            context.startActivity(intent);
        } else {
            openAppPage(activity, packageName);
        }
    }

    private static void openDeveloperWeb(@Nullable final Activity activity, @NonNull final String developerName) {
        final Uri uri = Uri.parse("https://market.android.com/search?q=pub:" + developerName);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        (activity == null ? AppResources.context : activity).startActivity(intent);
    }

    /**
     * Same two-step shape as openApp: a market: search by publisher first, otherwise
     * openDeveloperWeb.
     */
    public static void openDeveloperPage(@Nullable final Activity activity, @NonNull final String developerName) {
        final Uri uri = Uri.parse("market://search?q=pub:" + developerName);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        final Context context = activity == null ? AppResources.context : activity;

        if (canResolve(intent)) {
            context.startActivity(intent);
        } else {
            openDeveloperWeb(activity, developerName);
        }
    }

    /**
     * Returns true as soon as one default-category match is both enabled and exported. A match
     * that is disabled or not exported does not count, and an empty result gives false.
     */
    private static boolean canResolve(@NonNull final Intent intent) {
        for (final ResolveInfo resolveInfo : AppResources.context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            if (resolveInfo.activityInfo.enabled && resolveInfo.activityInfo.exported) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds an explicit intent on the application context for whatever class ExFactory maps the
     * given class to.
     */
    @NonNull
    public static Intent createIntent(Class<?> clazz) {
        final Context context = AppResources.context;
        return new Intent(context, ExFactory.resolveClass(clazz));
    }

    /**
     * Receiver registered on the application context. It keeps the callback and passes itself
     * along, so the callback can tell which registration fired or unregister it.
     */
    public static final class CallbackReceiver extends BroadcastReceiver
    {
        @SuppressWarnings("WeakerAccess") public Context context;
        private Callback callback;

        private CallbackReceiver(final Context context, final Callback callback) {
            super();

            this.callback = callback;
            this.context = context;
        }

        /**
         * Registers a new receiver for every given action on AppResources.context and returns it.
         * It stays registered until it is unregistered through that same context.
         */
        @NonNull @SuppressWarnings("unused")
        public static CallbackReceiver register(
                final Callback callback,
                @Nullable final String... filterActions)
        {
            final CallbackReceiver callbackReceiver
                    = new CallbackReceiver(AppResources.context, callback);

            IntentFilter intentFilter = new IntentFilter();

            //noinspection ForLoopReplaceableByForEach
            for (int ij = 0; ij < filterActions.length; ij++) {
                intentFilter.addAction(filterActions[ij]);
            }

            AppResources.context.registerReceiver(callbackReceiver, intentFilter);

            return callbackReceiver;
        }

        @Override
        public final void onReceive(final Context context, final Intent intent)
        {
            // With a null callback, incoming broadcasts are ignored.
            if (callback != null) {
                callback.onReceived(this, context, intent);
            }
        }

        public interface Callback
        {
            void onReceived(final CallbackReceiver receiver, final Context context, final Intent intent);
        }
    }
}
