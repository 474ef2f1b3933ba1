/*
 * Queries and maintains the log_entries table. Public lookups chain private filters in a fixed
 * order: contact first, then type (which falls back to the MMS filter when no types are given),
 * then age. The resulting selection and arguments feed either an observable collection or a sorm
 * query builder. The many public methods of the same shape only delegate to getLogsForEntry,
 * getLatestLogForEntry or queryLogsForEntry. initQueries posts a cleanup to a named handler
 * thread, and the cleanup deletes rows older than the configured cutoff when the last cleanup is
 * more than a day old.
 */
package fennevio.apps.security.firewall.db.objects;

import android.net.Uri;
import android.os.Handler;

import fennevio.apps.security.firewall.config.Config;
import fennevio.apps.security.firewall.config.FirewallLevels;
import tiny.lib.log.TinyLog;
import tiny.lib.misc.text.ExExecutor;
import tiny.lib.phone.message.EventSide;
import tiny.lib.phone.message.EventType;
import tiny.lib.sorm.Queries;
import tiny.lib.sorm.QueryBuilder;
import tiny.lib.sorm.cursor.DbTable;
import tiny.lib.sorm.cursor.ObservableCollection;

public final class LogEntryDao extends DbTable<LogEntry>
{

	/**
	 * Created by initQueries on first need and reused for later maintenance posts.
	 */
	private Handler handler;

	public LogEntryDao()
	{
		super(LogEntry.class);
	}

	public final LogEntry findByMmsUri(final Uri notificationUri)
	{
		// notificationUri must be non-null; its string form is matched exactly against
		// mmsNotifyUri.
		final String uriString = notificationUri.toString();

		final LogEntry log = createQuery().whereFormatted(LogEntry._mmsNotifyUri + " = ?", new Object[]{uriString}).first();

		// The first match's id is looked up again through getById, and that lookup supplies the
		// returned object.
		return log != null ? getById(log._id) : null;
	}

	/**
	 * Applies only when MMS auto-download is on: it adds a group on entryType, side and mmsState
	 * that admits STATUS_DELIVERED, and also STATUS_FAILED when roaming auto-download is off. With
	 * auto-download off, the query comes back unchanged.
	 */
	private static QueryBuilder applyMmsFilter(QueryBuilder query)
	{
		if (Config.isMmsAutoDownload())
		{
			// Filters MMS entries by side and mmsState when auto download is on
			query = query.startGroup().and();

			query = query.orEquals(LogEntry._entryType, EventType.Mms.code).or();

			query = query.and().orEquals(LogEntry._side, EventSide.Incoming.code).or();

			query = query.whereEquals(LogEntry._mmsState, LogEntry.STATUS_DELIVERED);

			if (!Config.isMmsAutoDownloadRoaming())
			{
				query = query.or().whereEquals(LogEntry._mmsState, LogEntry.STATUS_FAILED);
			}

			query = query.endGroup().endGroup();
		}

		return query;
	}

	private static QueryBuilder applyAgeFilter(QueryBuilder query)
	{
		// A cutoff of 0 disables the filter; otherwise the value is compared directly with
		// dateTime, and only rows with a greater dateTime pass.
		final long age = Config.getLogsCutoffTime();
		if (age != 0)
		{
			final QueryBuilder group = query.startGroup().and();
			final String value = QueryBuilder.toSqlLiteral(Long.valueOf(age));
			if (value == null)
			{
				throw new NullPointerException();
			}
			group.conditions.add(new QueryBuilder.Condition(QueryBuilder.ConditionType.GREATER, LogEntry._dateTime, QueryBuilder.toSqlLiteral(value)));
			group.endGroup();
		}

		return query;
	}

	/**
	 * Each requested type becomes one branch, OR-ed inside an AND group; a null or empty array
	 * turns to applyMmsFilter instead.
	 */
	private static QueryBuilder applyTypeFilter(final EventType[] types, QueryBuilder query)
	{
		if (types != null && types.length > 0)
		{
			query = query.startGroup().and();

			for (final EventType eventType : types)
			{
				switch (eventType)
				{
					case Mms:
						// Add support for AutoDownload
						if (Config.isMmsAutoDownload())
						{
							// MMS branches are narrowed further by side and mmsState;
							// STATUS_FAILED is admitted too only when roaming auto-download is
							// off.
							query = query.whereEquals(LogEntry._entryType, eventType.code).startGroup().and().orEquals(LogEntry._side, EventSide.Incoming.code).or()
									.whereEquals(LogEntry._mmsState, LogEntry.STATUS_DELIVERED);

							if (!Config.isMmsAutoDownloadRoaming())
							{
								query = query.or().whereEquals(LogEntry._mmsState, LogEntry.STATUS_FAILED);
							}

							query = query.endGroup().endGroup();
							break;
						}
						//else FALL-THROUGH to default
					default:
						query = query.whereEquals(LogEntry._entryType, eventType.code);
						break;
				}

				// or() after each branch joins it to the next type, and the trailing one is closed
				// by endGroup.
				query = query.or();
			}

			query = query.endGroup();
		}
		else
		{
			// Support AutoDownload
			applyMmsFilter(query);
		}

		return query;
	}

	private static QueryBuilder applyContactFilter(final int contactId, QueryBuilder query)
	{
		// A contactId equal to FirewallLevels.zero adds no contact condition, so logs of all
		// contacts are returned.
		if (contactId != FirewallLevels.zero)
		{
			query = query.whereEquals(LogEntry._contactId, contactId);
		}

		return query;
	}

	public final ObservableCollection<LogEntry> getLogsForEntry(final int contactId, final String sortBy, final EventType... eventType)
	{
		// Filters run in the order contact, type, age, and each helper receives the builder the
		// previous one returned.
		final QueryBuilder queryBuilder = applyAgeFilter(applyTypeFilter(eventType, applyContactFilter(contactId, new QueryBuilder())));
		final QueryBuilder.QueryResult queryResult = queryBuilder.build();
		TinyLog.debugWithArgs("LogEntries", "getLogsForEntry(): query: %s", queryResult.selection);

		return query(sortBy, queryResult.selection, queryResult.selectionArgs);
	}

	public final LogEntry getLatestLogForEntry(final int contactId, final EventType... eventType)
	{
		Queries.QueryBuilder<LogEntry> query = queryLogsForEntry(contactId, eventType);

		// Sorting by dateTime descending makes first() return the newest matching row.
		query.orderBy = LogEntry._dateTime + " desc";

		return query.first();
	}

	public final Queries.QueryBuilder<LogEntry> queryLogsForEntry(final int contactId, final EventType... eventType)
	{
		final QueryBuilder queryBuilder = applyAgeFilter(applyTypeFilter(eventType, applyContactFilter(contactId, new QueryBuilder())));
		final QueryBuilder.QueryResult queryResult = queryBuilder.build();
		TinyLog.debugWithArgs("LogEntries", "getLogsForEntry(): map: %s", queryResult.selection);

		// Returns a query that has not run yet, so callers such as getLatestLogForEntry can set
		// ordering before running it.
		return createQuery().where(queryResult.selection, queryResult.selectionArgs);
	}

	/**
	 * queryByEntry, forContact, findLast, findLatest, whereContact and deleteByEntryId only
	 * delegate, with their arguments unchanged.
	 */
	public final ObservableCollection<LogEntry> queryByEntry(final int contactId, final String sortBy, final EventType... eventType)
	{
		return getLogsForEntry(contactId, sortBy, eventType);
	}

	public final ObservableCollection<LogEntry> forContact(final int contactId, final String sortBy, final EventType... eventType)
	{
		return getLogsForEntry(contactId, sortBy, eventType);
	}

	public final LogEntry findLast(final int contactId, final EventType... eventType)
	{
		return getLatestLogForEntry(contactId, eventType);
	}

	public final LogEntry findLatest(final int contactId, final EventType... eventType)
	{
		return getLatestLogForEntry(contactId, eventType);
	}

	public final Queries.QueryBuilder<LogEntry> whereContact(final int contactId, final EventType... eventType)
	{
		return queryLogsForEntry(contactId, eventType);
	}

	public final Queries.QueryBuilder<LogEntry> deleteByEntryId(final int contactId, final EventType... eventType)
	{
		return queryLogsForEntry(contactId, eventType);
	}

	public final ObservableCollection<LogEntry> getAll(final String sortBy)
	{
		return getLogs(sortBy);
	}

	public final ObservableCollection<LogEntry> getLogs(final String sortBy)
	{
		// Applies the same MMS and age filters as getLogsForEntry, but with no contact or type
		// restriction.
		final QueryBuilder queryBuilder = applyAgeFilter(applyMmsFilter(new QueryBuilder()));

		final QueryBuilder.QueryResult queryResult = queryBuilder.build();
		TinyLog.debugWithArgs("LogEntries", "getLogs(): map: %s", queryResult.selection);

		return query(sortBy, queryResult.selection, queryResult.selectionArgs);
	}

	public final void initQueries()
	{
		// 3600 * 24 * 1000 = 86,400,000 ms, one day. Maintenance is posted only when a cutoff is
		// set and the last cleanup is older than that.
		if (Config.getLogsCutoffTime() != 0 && Config.getLastLogsCleanupTime() < System.currentTimeMillis() - 3600 * 24 * 1000)
		{
			if (handler == null)
			{
				handler = ExExecutor.getNamedHandler("LogMaintenanceThread", null);
			}

			handler.post(new Runnable()
			{
				@Override
				public final void run()
				{
					TinyLog.debugWithArg("LogEntries", "Performing maintenance....");
					try
					{
						final long cutoffTime = Config.getLogsCutoffTime();
						// Checked again on the handler thread, since the configuration can change
						// between posting and running, and repeated initQueries calls may post
						// several runnables.
						if (cutoffTime != 0 && Config.getLastLogsCleanupTime() < System.currentTimeMillis() - 3600 * 24 * 1000)
						{
							// Save the timestamp
							Config.setLastLogsCleanupTime(System.currentTimeMillis());

							// The timestamp is stored before the delete, so a delete that throws
							// is not retried until another day has passed.
							createQuery().whereFormatted(LogEntry._dateTime + " < ?", cutoffTime).delete();
						}
					}
					catch (final Exception e)
					{
						// Exceptions are only logged; nothing is rethrown to the handler thread.
						TinyLog.warnWithArgsAndThrowable("LogEntries", "cleanUp()", e);
					}
				}
			});
		}
	}
}
