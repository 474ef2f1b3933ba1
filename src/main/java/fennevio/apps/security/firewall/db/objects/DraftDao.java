/*
 * Stores drafts keyed by entry id: saveDraft reuses the first draft whose entryId matches, or
 * creates one if none does, then overwrites number and text and saves.
 */
package fennevio.apps.security.firewall.db.objects;

import tiny.lib.sorm.Queries;
import tiny.lib.sorm.cursor.DbTable;

public final class DraftDao extends DbTable<Draft>
{

	public DraftDao()
	{
		super(Draft.class);
	}

	/**
	 * The id is matched against entryId, not the draft's own row id.
	 */
	public static Draft loadById(final int id)
	{
		return Queries.findFirst(Draft.class, "entryId = ?", Integer.toString(id));
	}

	public static Draft saveDraft(final int entryId, final String number, final String draftText)
	{
		Draft draft = loadById(entryId);

		if (draft == null)
		{
			// Create a new draft
			draft = new Draft();
			draft.entryId = entryId;
		}

		draft.number = number;
		draft.draftText = draftText;
		draft.save();

		return draft;
	}
}
