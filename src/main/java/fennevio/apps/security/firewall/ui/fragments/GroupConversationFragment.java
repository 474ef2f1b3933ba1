/*
 * Shows one row per contact entry that has at least one call, SMS or MMS log, newest conversation
 * first. Each row has the contact's name, picture, a one-line summary of the last event and its
 * relative date. ConversationLoader builds the rows off the UI thread through loader 0.
 * onLoadFinished then either refreshes the current adapter in place or installs a new one rendered
 * by GroupEntryRenderer. Any LogEntry change reported between onViewCreated and onDestroyView
 * restarts the loader, and in multi-select mode the action bar offers delete and a copy button
 * that is shown only for a single selection with text.
 */
package fennevio.apps.security.firewall.ui.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import fennevio.apps.security.firewall.R;
import fennevio.apps.security.firewall.config.Config;
import fennevio.apps.security.firewall.config.LogUtils;
import fennevio.apps.security.firewall.config.MessageItemCache;
import fennevio.apps.security.firewall.db.FirewallDb;
import fennevio.apps.security.firewall.db.objects.Entry;
import fennevio.apps.security.firewall.db.objects.LogEntry;
import fennevio.apps.security.firewall.ui.ComposeMessageActivity;
import fennevio.apps.security.firewall.ui.ConversationActivity;
import fennevio.apps.security.firewall.ui.MainActivity;
import fennevio.apps.security.firewall.ui.base.ExMultiSelectFragment;
import fennevio.apps.security.firewall.ui.base.ExMultiSelectFragment.SelectionMode;
import fennevio.apps.security.firewall.ui.base.ListLoader;
import fennevio.apps.security.firewall.ui.widget.ContactListItem;
import fennevio.apps.security.firewall.ui.widget.ContactPicture;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import tiny.lib.misc.annotation.ExMapping;
import tiny.lib.misc.app.ExArrayAdapter;
import tiny.lib.misc.app.ExViewHolder;
import tiny.lib.misc.app.ViewHolderContext;
import tiny.lib.misc.app.worker.DelayedCache;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.misc.collections.FunctionalList;
import tiny.lib.misc.collections.FunctionalTypes;
import tiny.lib.phone.contacts.PhoneNumberEntry;
import tiny.lib.phone.message.EventType;
import tiny.lib.phone.mms.ui.MessageItem;
import tiny.lib.sorm.DatabaseManager;
import tiny.lib.sorm.PersistentDbObject;
import tiny.lib.sorm.cursor.DbChangeListener;
import tiny.lib.sorm.cursor.ObservableCollection;
import tiny.lib.ui.widget.ActionBarView;

@ExMapping(path = "R.layout.group_conversation_fragment")
public class GroupConversationFragment extends ExMultiSelectFragment implements LoaderManager.LoaderCallbacks, DbChangeListener
{
    /**
     * Orders rows newest first by the date of their last log. For dates 200 and 100,
     * compare(item100, item200) returns 1, so item200 sorts ahead. Equal dates return 0 and keep
     * their relative order, since Collections.sort is stable.
     */
    private static final Comparator<ConversationItem> dateComparator = new Comparator<ConversationItem>()
    {
        @Override
        public int compare(final ConversationItem conversationItem, final ConversationItem conversationItem2)
        {
            if ( conversationItem.log.getDateTime() < conversationItem2.log.getDateTime() )
                return 1;

            if ( conversationItem.log.getDateTime() > conversationItem2.log.getDateTime() )
                return -1;

            return 0;
        }
    };

    static final class ConversationLoader extends ListLoader
    {
        public ConversationLoader(final Context context)
        {
            super(context);
        }

        @Override
        public final Object loadInBackground()
        {
            // Queries every entry with no selection or arguments; the collection is closed only
            // after mapping and sorting below have finished with it.
            final ObservableCollection cache = FirewallDb.getInstance().entries.query(null, null);

            FunctionalList list = cache.map(new FunctionalTypes.Transformer()
            {
                @Override
                public final Object transform(final Object o)
                {
                    final Entry entry = (Entry) o;

                    // Get last log entry
                    final LogEntry log = FirewallDb.getInstance().draftTable.findLast(entry.getEntryId(), EventType.Call, EventType.Sms, EventType.Mms);

                    // An entry with no call, SMS or MMS in the draft table maps to null here and
                    // is dropped by the filter, so every row that reaches the list has a non-null
                    // log.
                    if ( log != null )
                        return new ConversationItem(entry, log);

                    return null;
                }

            }).filter(new FunctionalTypes.Predicate()
            {
                @Override
                public final boolean test(Object o)
                {
                    return (ConversationItem) o != null;
                }
            });

            // Sorting runs on the loader's worker thread, so the UI receives a list already in
            // display order.
            Collections.sort(list, dateComparator);
            cache.close();

            return list;
        }
    }

    /**
     * One list row: a contact entry paired with its latest log. The fields are not final because
     * onLoadFinished overwrites them in place when a reload returns the same number of rows.
     */
    protected static final class ConversationItem
    {
        Entry entry;

        LogEntry log;

        public ConversationItem(Entry entry, LogEntry log)
        {
            this.entry = entry;
            this.log = log;
        }
    }

    protected static final class GroupEntryRenderer<E extends ConversationItem> extends DelayedCache.ValidatingBase
    {
        private final int color;


        {
            // Resolved from the application context once per renderer instance; bindView uses it
            // to highlight the filter text inside contact names.
            color = AppResources.context.getResources().getColor(R.color.ics_swatch_blue_dark);
        }


        /**
         * Field initializers run after super(convertView), so getView can already find children of
         * the row. The row root itself must be a ContactListItem, because the constructor casts
         * it.
         */
        static class ViewHolder extends ExViewHolder
        {
            View entryView = getView(R.id.entryItem);

            ContactListItem contactItem;

            ContactPicture contactPicture = (ContactPicture) getView(R.id.contactPictureFrame);

            TextView nameView = (TextView) getView(R.id.contactName);

            TextView statusView;

            TextView logView = (TextView) getView(R.id.logText);

            TextView dateView;

            public ViewHolder(View convertView)
            {
                super(convertView);

                contactItem = (ContactListItem) convertView;
                statusView = (TextView) getView(R.id.statusText);

                dateView = (TextView) getView(R.id.eventDate);
            }
        }

        @Override
        @TargetApi(16)
        public final void bindView(ViewHolderContext n, Object item, final int position, View view, int selectColor, int downloadedCount)
        {
            ConversationItem conversationItem = (ConversationItem) item;
            final ViewHolder viewHolder = (ViewHolder) ExViewHolder.getHolder(view);
            CharSequence logText = null;

            // bit 0 of the flags marks a selected row
            if ((selectColor & 1) != 0)
                viewHolder.entryView.setBackgroundResource(R.color.clSelectorDefaultPressedLight);
            else
                if (Build.VERSION.SDK_INT >= 16)
                    viewHolder.entryView.setBackground(null);
                else
                    viewHolder.entryView.setBackgroundDrawable(null);

            // The display name is shown with the part matching the current filter title
            // highlighted in the renderer's color.
            final CharSequence text = conversationItem.entry.getDisplayName();

            ExViewHolder.setTextOrHide(
                    viewHolder.nameView,
                    LogUtils.highlightText(text, n.getTitle(), color)
            );

            Entry contact = conversationItem.entry;

            viewHolder.contactItem.setEntry(contact);

            // The name is drawn disabled when sweep mode is on globally or for this contact alone.
            final boolean enabled = !Config.isSweepMode() && !contact.inSweepMode;
            viewHolder.nameView.setEnabled(enabled);
            viewHolder.nameView.invalidate();

            viewHolder.contactPicture.setContact(conversationItem.entry);

            // An unread last event shows its summary and date in bold; the else branch resets the
            // font, because rows are recycled and may carry bold from an earlier item.
            if ( !conversationItem.log.readed )
            {
                viewHolder.logView.setTypeface(Typeface.DEFAULT_BOLD);

                viewHolder.dateView.setTypeface(Typeface.DEFAULT_BOLD);
            }
            else
            {
                viewHolder.logView.setTypeface(Typeface.DEFAULT);

                viewHolder.dateView.setTypeface(Typeface.DEFAULT);
            }

            final TextView logView = viewHolder.logView;
            final Context context = n.getContext();
            final LogEntry log = conversationItem.log;

            // Builds the summary by event type. Any other type leaves logText null, so setText
            // below clears text left over from a recycled row.
            switch (log.getType())
            {
                case Sms:
                    logText = log.getBody();
                    break;

                case Call:
                {
                    StringBuilder builder = new StringBuilder();

                    // A call side other than the three listed adds no prefix, leaving just the
                    // formatted number.
                    switch (log.getSide())
                    {
                        case Incoming:
                            builder.append("Incoming call from ");
                            break;

                        case Missed:
                            builder.append("Missed call from ");
                            break;

                        case Outgoing:
                            builder.append("Call to ");
                            break;

                        default:
                            break;
                    }

                    logText = builder.append(log.getNumberFormatted()).toString();
                    break;
                }

                case Mms:
                {
                    // Parsed MMS items are cached by their URI; one not downloaded yet has none
                    MessageItem mmsItem = log.mmsUri == null ? null : (MessageItem) MessageItemCache.getCache().get(log.mmsUri);

                    // On a cache miss the message is parsed from its URI and cached only if
                    // parsing succeeded, so a failed parse is tried again on the next bind.
                    if ( mmsItem == null && log.mmsUri != null )
                    {
                        mmsItem = MessageItem.create(context, Uri.parse(log.mmsUri));

                        if ( mmsItem != null )
                            MessageItemCache.getCache().put(log.mmsUri, mmsItem);
                    }

                    if ( mmsItem != null )
                    {
                        logText = mmsItem.formatMessage();
                        break;
                    }

                    // Without a parsed message the row falls back to a direction and the number,
                    // e.g. an incoming MMS reads "Incoming MMS from " followed by the formatted
                    // number; other sides get no direction word.
                    StringBuilder builder = new StringBuilder();

                    switch (log.getSide())
                    {
                        case Incoming:
                            builder.append("Incoming ");
                            break;

                        case Outgoing:
                            builder.append("Outgoing ");
                            break;

                        default:
                            break;
                    }

                    logText = builder.append("MMS from ").append(log.getNumberFormatted()).toString();
                    break;
                }

                default:
                    break;
            }

            logView.setText(logText);

            // The date is rendered relative to now, so it is recomputed on every bind.
            viewHolder.dateView.setText(LogUtils.formatRelativeTime(n.getContext(), conversationItem.log.getDateTime()));
        }

        /**
         * A row matches when its display name contains the clue, case-insensitively. Failing that,
         * it matches when any one of its phone numbers contains the clue, so searching digits
         * finds a contact whose name has none.
         */
        @Override
        public final boolean matches(Object item, String clue)
        {
            ConversationItem conversationItem = (ConversationItem) item;

            if (!matchesFilter(conversationItem.entry.getDisplayName(), clue))
            {
                boolean phoneFound = false;

                for (PhoneNumberEntry phone: conversationItem.entry.getPhones())
                {
                    if (matchesFilter(phone.getNumber(), clue))
                    {
                        phoneFound = true;

                        break;
                    }
                }

                return phoneFound;
            }

            return true;
        }

        /**
         * An empty clue matches every value, while an empty value never matches a non-empty clue.
         * Both sides are lower-cased with the default locale before the substring test.
         */
        private static boolean matchesFilter(CharSequence value, String clue)
        {
            if (StringUtils.isEmpty((CharSequence) clue))
                return true;

            if (StringUtils.isEmpty(value))
                return false;

            return value.toString().toLowerCase(Locale.getDefault()).contains(clue.toLowerCase(Locale.getDefault()));
        }

        /**
         * Inflates with attachToRoot false so the list adds the row itself; the new row is wrapped
         * in a ViewHolder and the holder's view is returned.
         */
        @Override
        public final View createView(ViewHolderContext n, Object item, ViewGroup root, int selectColor)
        {
            return new ViewHolder(n.inflaterOf(root)
                    .inflate(R.layout.grouped_entry_list_item, root, false)
            ).view;
        }
    }

    /**
     * Null until the first load finishes; onLoadFinished either reuses it or replaces it.
     */
    private ExArrayAdapter<ConversationItem> adapter;
    private View copyButton;

    /**
     * The top bar shows the logo as a clickable icon instead of a title, and the bottom bar gets
     * the multi-select menu. copyButton is looked up from selectionBar so onSelectItems can toggle
     * it.
     */
    @Override
    public void onInitActionBar(ActionBarView topBar, ActionBarView bottomBar)
    {
        super.onInitActionBar(topBar, bottomBar);

        topBar.setIcon(R.drawable.ic_ab_logo);
        topBar.setIconClickable(true);
        topBar.setIconVisible(true);
        topBar.setTitleVisible(false);

        topBar.setOnActionClickListener(this);
        topBar.setOnIconClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                getBaseActivity().onUiReady();
            }
        });
        topBar.setMenu(R.menu.group_conversations_group);

        bottomBar.setMenu(R.menu.conversations_ms);

        copyButton = selectionBar.getActionView(R.id.menu_copy);
    }

    @Override
    public ExArrayAdapter<?> getAdapter()
    {
        return adapter;
    }

    /**
     * Any insert, update or delete restarts loader 0, so the whole list is rebuilt. The restart is
     * posted to the list's UI thread, because a screened call or SMS is written on a worker.
     */
    private final Runnable restartLoader = new Runnable()
    {
        @Override
        public void run()
        {
            getLoaderManager().restartLoader(0, null, GroupConversationFragment.this);
        }
    };

    @Override
    public void onDelete(PersistentDbObject dbObject)
    {
        getListView().post(restartLoader);
    }

    @Override
    public void onUpdate(PersistentDbObject dbObject)
    {
        getListView().post(restartLoader);
    }

    @Override
    public void onInsert(PersistentDbObject dbObject)
    {
        getListView().post(restartLoader);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Loader id 0 is the same id that restartLoader and the delete action restart, so all of
        // them reuse one loader slot.
        getLoaderManager().initLoader(0, null, this);

        LogEntry.addObserver(LogEntry.class, this);
    }

    @Override
    public void onDestroyView()
    {
        // Pairs with the registration in onViewCreated, so no change events arrive without a list.
        LogEntry.removeObserver(LogEntry.class, this);
        super.onDestroyView();
    }

    /**
     * In normal mode a tap opens the conversation for the row's entry, passing the type and number
     * of its last event. In multi-select mode the tap goes to the base class instead.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        if (getMode() != SelectionMode.MultiSelect)
        {
            ConversationItem conversationItem = adapter.getItem(position);

            startActivity(ConversationActivity.createIntentWithNumber(
                            conversationItem.entry.getEntryId(),
                            conversationItem.log != null ? conversationItem.log.getType() : EventType.Sms,
                            conversationItem.log != null ? conversationItem.log.getNumber() : null
                    )
            );

            return;
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Copy is visible only when exactly one row is selected and its last event has text: an SMS
     * body or the text of an MMS. A selected call, or two selected rows, hides it.
     */
    @Override
    public void onSelectItems(int count, boolean reverseColors)
    {
        if ( copyButton != null )
        {
            boolean visible = false;

            if (getAdapter().getSelectedCount() == 1)
            {
                ConversationItem item = adapter.selection.iterator().next();

                if ( item != null )
                {
                    if ( item.log.getType() == EventType.Sms )
                        visible = StringUtils.isNotEmpty((CharSequence) item.log.getBody());

                    else
                        if ( item.log.getType() == EventType.Mms )
                            visible = StringUtils.isNotEmpty((CharSequence) LogUtils.getMmsText(getActivity(), item.log));
                }
            }

            copyButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The id and args are ignored; each call builds a fresh ConversationLoader.
     */
    @Override
    public Loader<List<ConversationItem>> onCreateLoader(int id, Bundle args)
    {
        return new ConversationLoader(getActivity());
    }

    /**
     * When the new list has as many rows as the adapter, rows are updated in place, index by
     * index, and the adapter is notified. This keeps the same ConversationItem objects, so the
     * adapter's selection still holds them. Otherwise a new adapter replaces the old one; e.g. 5
     * rows before and 5 after are refreshed in place, while 5 before and 6 after build a new
     * adapter.
     */
    @Override
    public void onLoadFinished(Loader loader, Object allEntries)
    {
        List<ConversationItem> items = (List<ConversationItem>) allEntries;
        boolean createNew = true;

        if (adapter != null && adapter.getCount() == items.size())
        {
            createNew = false;

            for (int i = 0, max = adapter.getCount(); i < max; i++)
            {
                adapter.getItem(i).entry = items.get(i).entry;
                adapter.getItem(i).log = items.get(i).log;
            }
        }

        if (createNew)
        {
            adapter = new ExArrayAdapter<ConversationItem>(getActivity(), items, new GroupEntryRenderer<ConversationItem>());
            getListView().setAdapter(adapter);
        }
        else
        {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Left empty; the adapter keeps showing the rows from the last load.
     */
    @Override
    public void onLoaderReset(Loader loader)
    {
    }

    @Override
    public void onClick(MenuItem item)
    {
        if (item.getItemId() == R.id.menu_new_message)
        {
            getActivity().startActivity(ComposeMessageActivity.createIntent());

            return;
        }

        else
            if ( item.getItemId() == R.id.menu_switch_log_ui )
            {
                MainActivity activity = (MainActivity) getBaseActivity();
                activity.showLogPage(1);

                return;
            }

        else
        if (item.getItemId() == R.id.menu_delete)
        {
            // Deletion is by the contact id of each selected row's last log, so every log row of
            // that contact is removed, not only the shown event. The loop walks an unmodifiable
            // view of the selection.
            for (ConversationItem items : Collections.unmodifiableCollection(adapter.selection))
            {
                DatabaseManager.getWritableSession().delete(
                        LogEntry.getTableName(LogEntry.class),
                        "contactId = ?",
                        StringUtils.toStrings(Integer.valueOf(items.log.contactId))
                );
            }

            // Restarting the loader rebuilds the list without the deleted contacts, and
            // multi-select mode is left afterwards.
            getLoaderManager().restartLoader(0, null, this);
            setMode(SelectionMode.Normal, false);

            return;
        }

        // Any other action is handled by the base class.
        super.onClick(item);
    }
}
