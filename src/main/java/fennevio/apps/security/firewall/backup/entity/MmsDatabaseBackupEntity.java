package fennevio.apps.security.firewall.backup.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.phone.mms.providers.MmsSmsDatabaseHelper;

/**
 * Serialises the MMS/SMS database into one JSON document in the mmssms.ent entry and rebuilds the
 * database from it. Backup reads every row of each listed table as strings and builds a table
 * object holding the table name, column names and rows. Restore parses the whole entry, wipes the
 * database's data, then inserts the rows table by table. Every value is written back as a string,
 * and SQL nulls are carried as a marker string.
 */
public final class MmsDatabaseBackupEntity extends BaseBackupEntity
{
	@Override
	public final String getFileName()
	{
		return "mmssms.ent";
	}

	@Override
	public final boolean backup(final ZipOutputStream zos)
	{
		final JSONObject json = buildTablesJson();
		
		try
		{
			// The whole document is built in memory before writing, so memory use grows with the
			// size of the message database.
			final byte[] bytes = json.toString().getBytes("UTF-8");
			zos.write(bytes);
		}
		catch (final IOException e)
		{			
			TinyLog.warnWithArgsAndThrowable("MmsDatabaseBackupEntity", "writeData()", e);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Tables read on backup; a table that is empty or whose query fails yields null and is left
	 * out of the output.
	 */
	private static final String[] tableNames = { "addr", "attachments", "canonical_addresses", "drm", "part", "pdu", "rate", "raw", "sms", "sr_pending", "threads" };
	
	private static final JSONObject buildTablesJson()
	{
		final JSONObject dbJson = new JSONObject();
		final JSONArray tables = new JSONArray();
		
		for (final String tableName : tableNames)
		{
			final JSONObject tableJson = tableToJson(tableName, MmsSmsDatabaseHelper.getInstance(AppResources.context).getReadableDatabase());
			if (tableJson != null)
				tables.put(tableJson);
		}	
		
		try
		{
			dbJson.put("tables", tables);
			// The version number is written here but not checked on restore.
			dbJson.put("version", 1);
		}
		catch (final JSONException e)
		{			
			TinyLog.warnWithArgsAndThrowable("MmsDatabaseBackupEntity", "Error", e);
		}
		
		return dbJson;
	}		
	
	private static final JSONArray extractMetaData(final Cursor cursor)
	{
		final JSONArray metaArray = new JSONArray();
		for (final String colName : cursor.getColumnNames())
		{
			try
			{				
				final JSONObject metaObj = new JSONObject();
				metaObj.put("name", colName);
				// Every column is recorded as a string type whatever its real type, matching how
				// values are read with getString.
				metaObj.put("type", Cursor.FIELD_TYPE_STRING);
				
				metaArray.put(metaObj);
			}
			catch (final Exception e)
			{
				TinyLog.warnWithArgsAndThrowable("MmsDatabaseBackupEntity", "extractMetaData()", e);
			}
		}
		
		return metaArray;
	}
	
	private static final JSONObject tableToJson(final String tableName, final SQLiteDatabase db)
	{
		JSONObject tableJson = null;
		
		try
		{
			final Cursor cursor = db.query(tableName, null, null, null, null, null, null);		
			final JSONArray dataJsonArray = new JSONArray();
			
			// moveToFirst fails on an empty table, leaving tableJson null so the table is skipped.
			if (cursor != null && cursor.moveToFirst())
			{
				tableJson = new JSONObject();
				tableJson.put("name", tableName);
				tableJson.put("meta_data", extractMetaData(cursor));
				
				do 
				{
					// A row that throws is logged and left out, and the rest of the table
					// continues.
					try { 
						final JSONArray dataJsonRowArray = new JSONArray();
						for (int i = 0; i < cursor.getColumnCount(); i++)
						{
							TinyLog.debugWithArgs("MmsDatabaseBackupEntity", "tableToJSON(), table: %s, column: %s, value: %s", tableName, cursor.getColumnName(i), cursor.getString(i));
							final String value = cursor.getString(i);
							if (value != null)
								dataJsonRowArray.put(value);
							else
							{
								// null values are stored as a marker string
								dataJsonRowArray.put("%null%");
								TinyLog.debugWithArg("MmsDatabaseBackupEntity", "tableToJSON(): NULL value detected");				
							}
						}
						
						dataJsonArray.put(dataJsonRowArray);						
					}
					catch (final Exception e)
					{
						TinyLog.warnWithArgsAndThrowable("MmsDatabaseBackupEntity", "tableToJSON()", e);
					}
				} while (cursor.moveToNext());
				
				tableJson.put("data", dataJsonArray);
			}
			
			if (cursor != null)
				cursor.close();
		}
		catch (final Exception e)
		{			
			TinyLog.warnWithArgsAndThrowable("MmsDatabaseBackupEntity", "tableToJSON()", e);
		}
		
		return tableJson;
	}
	

	@Override
	public final boolean restore(final ZipInputStream zis, final ZipEntry ze)
	{
		// Reading stops at the end of the current zip entry, because ZipInputStream reports end of
		// stream there.
		final BufferedReader reader = new BufferedReader(new InputStreamReader(zis), 8192);
		
		try
		{
			String line;
			final StringBuilder builder = new StringBuilder();
			
		    // JSONObject.toString escapes newlines inside strings, so dropping line breaks here
		    // loses nothing.
		    while ((line = reader.readLine()) != null) 
		      builder.append(line);			    		   
		    
		    final JSONObject json = new JSONObject(builder.toString());
		    // Throws if the tables array is missing, so a malformed entry fails before wipeData
		    // erases the existing data.
		    json.getJSONArray("tables");
		    MmsSmsDatabaseHelper.getInstance(AppResources.context).wipeData();
		    return restoreTables(json);
		}
		catch (final Exception e)
		{
			TinyLog.warnWithArgsAndThrowable("MmsDatabaseBackupEntity", "restoreData()", e);
		}
		
		return false;
	}
	
	private static final boolean restoreTables(final JSONObject dbJson)
	{
		try 
		{
			final JSONArray tables = dbJson.getJSONArray("tables");
			// Each table's result is ignored, so one failing table does not stop the others and
			// the method still returns true.
			for (int i = 0; i < tables.length(); i++)
				restoreTable(tables.getJSONObject(i));
			
			return true;
		}
		catch (final Exception e) 
		{
			TinyLog.warnWithThrowable("Error", e);
		}
		
		return false;
	}
	
	
	private static final boolean restoreTable(final JSONObject tableJson)
	{
		try
		{
			final String tableName = tableJson.getString("name");
			
			final JSONArray metaDataArray = tableJson.getJSONArray("meta_data");
			final ArrayList<String> cols = new ArrayList<String>();			
			
			for (int i = 0; i < metaDataArray.length(); i++)
				cols.add(metaDataArray.getJSONObject(i).getString("name"));
			
			
			final JSONArray rows = tableJson.getJSONArray("data");
			// One ContentValues is reused and cleared after each insert. Value j goes to column j
			// of meta_data, so rows must keep the column order from backup.
			final ContentValues contentValues = new ContentValues();
			
			for (int i = 0; i < rows.length(); i++)
			{
				final JSONArray row = rows.getJSONArray(i);
				
				for (int j = 0; j < row.length(); j++)
				{
					final String colValue = row.getString(j);
					// A marker value is left out of the insert, so that column takes its default
					// or NULL.
					if (!"%null%".equals(colValue))
						contentValues.put(cols.get(j), colValue);
				}
				
				MmsSmsDatabaseHelper db = MmsSmsDatabaseHelper.getInstance(AppResources.context);
				// SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing,
				// so later rows still go in.
				db.getWritableDatabase().insert(tableName, null, contentValues);
				
				contentValues.clear();				
			}
			
			return true;
		}
		catch (final Exception e)
		{
			TinyLog.warnWithThrowable("Error", e);
		}
		
		return false;
	}	
}
