package fennevio.apps.security.firewall.db.objects;

import fennevio.apps.security.firewall.notifications2.EntryAction;
import fennevio.apps.security.firewall.action.model.ActionHandler;
import fennevio.apps.security.firewall.action.model.ActionType;
import fennevio.apps.security.firewall.db.FirewallDb;
import tiny.lib.sorm.Queries;
import tiny.lib.sorm.cursor.DbTable;

public final class ActionDao extends DbTable<Action>
{

	public ActionDao(final Class<Action> daoClass)
	{
		super(daoClass);
	}

	/**
	 * Find and return Action Handle for the specified {@link Entry} .
	 * If no Action currently exists, it will be created together with a new storage.
	 *
	 * @param entry Firewall Entry to get Action Handle for
	 *
	 * @return an instance of ActionHandle or null if the storage is missing or the action is not an incoming action
	 */
	public synchronized ActionHandler findOrCreateAction(final Entry entry)
	{
		// Synchronized on this DAO, so concurrent calls through it create at most one Action per
		// entry.
		Action configAction = Queries.findFirst(Action.class, "entryId = ?", Integer.toString(entry._id));

		if (configAction == null)
		{
			configAction = new Action();
			configAction.entryId = entry.getId();

			final ActionStorage actionStorage = new ActionStorage();
			// Must be saved first, because its generated _id becomes the new action's storageId.
			actionStorage.save();

			configAction.storageId = actionStorage._id;
			// Newly created actions are always incoming actions.
			configAction.actionType = ActionType.IncomingAction.value;

			// Save
			configAction.save();
		}

		final ActionStorage actionStorage = FirewallDb.getInstance().actionStorages.getById(configAction.storageId);

		// Returns null when the storage row is gone or the action is of another type. An existing
		// action of another type is never replaced.
		return actionStorage == null || configAction.actionType != ActionType.IncomingAction.value ? null : new EntryAction(configAction, actionStorage);
	}
}
