/*
 * Writes each schema entity table to a line-based text dump and reads it back. dump walks
 * schema.getEntityClasses() and, for each table, writes a TABLE line, a COLUMNS line, one ROW line
 * per record in _id order, and a blank line, passing every value through encodeValue. restore maps
 * table names back to classes, and restoreTable matches the dumped column names to the current
 * columns, empties the table and inserts each ROW. SemicolonTokenizer splits the values and
 * decodeValue unescapes them.
 */
package tiny.lib.sorm;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tiny.lib.log.TinyLog;
import tiny.lib.sorm.error.SormException;

public final class DbDumper {
	
	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
	/**
	 * Writing and reading both use the platform default charset, so a dump must be restored where
	 * that charset matches, because unescaped non-ASCII characters are written raw.
	 */
	private static final Charset CHARSET = Charset.defaultCharset();
	/**
	 * Written in place of a malformed %XX escape, then decoded together with the rest of that
	 * escape run.
	 */
	private static final byte[] INVALID_ESCAPE = {(byte)0xFF, (byte)0xFD};
	
	private final DatabaseWrapper database;
	private final DbSchema schema;
	
	DbDumper(DatabaseWrapper database, DbSchema schema) {
		this.database = database;
		this.schema = schema;
	}
	
	// Characters that may be written to a dump without escaping
	private static boolean isSafeChar(char c) {
		// ';' separates values, CR and LF end records and '%' starts an escape, so each must be
		// escaped; space and tab are escaped as well, so no encoded value carries whitespace.
		if (c == '\n' || c == '\r' || c == '\t' || c == ' ' || c == ';' || c == '%')
			return false;
		return true;
	}
	
	/**
	 * Each result starts with '=' and null becomes "", so null and "" stay distinct: "" encodes to
	 * "=", and decodeValue maps "" back to null. Runs of unsafe characters become %XX per UTF-8
	 * byte, e.g. "a b" becomes "=a%20b".
	 */
	static String encodeValue(String s) {
		if (s == null)
			return "";
		
		StringBuilder sb = null;
		int length = s.length();
		for (int i = 0; i < length; ) {
			int ch = i;
			for (; i < length; i++) {
				char c = s.charAt(i);
				if (!isSafeChar(c)) break;
			}
			if (i == length) {
				if (ch == 0)
					return "=" + s;
				else
					return sb.append(s, ch, length).toString();
			}
			if (sb == null)
				sb = new StringBuilder("=");
			
			if (i > ch)
				sb.append(s, ch, i);
			
			// Extends the unsafe run up to the next safe character so the whole run is converted
			// to bytes at once.
			for (ch = i + 1; ch < length; ch++) {
				// try to find stop character
				char c = s.charAt(ch);
				if (isSafeChar(c)) break;
			}
			// encode range [i, ch)
			String unsafe = s.substring(i, ch);
			try {
				// b is a signed byte; the masks keep each index in 0..15, e.g. ';' is 0x3B and
				// becomes "%3B".
				for (byte b : unsafe.getBytes("utf8")) {
					sb.append('%');
					// upper half
					sb.append(HEX_DIGITS[(b & 0xf0) >> 4]);
					// lower half
					sb.append(HEX_DIGITS[b & 0xf]);
				}
			} catch (UnsupportedEncodingException e) {
				// should not happen
				throw new AssertionError(e);
			}
			i = ch;
		}
		
		// Only reached when s is empty, because the loop then never runs; the result is "=".
		if (sb == null)
			return "=" + s;
		
		return sb.toString();
	}
	
	/**
	 * Reverses encodeValue. Consecutive %XX escapes are gathered into one byte buffer before
	 * decoding, so a multi-byte UTF-8 character split across several escapes comes back whole.
	 * Example: "=a%20b" gives "a", then 0x20 as " ", then "b".
	 */
	private static String decodeValue(String s) {
		if (s == null || s.length() == 0)
			return null;
		
		if (s.charAt(0) != '=')
			throw new RuntimeException("Wrong encoding");
		
		StringBuilder sb = null;
		ByteArrayOutputStream percentBytes = null;
		int length = s.length();
		for (int i = 1; i < length; ) {
			int ch = s.indexOf('%', i);
			if (ch == -1) {
				if (sb == null) {
					return s.substring(1);
				} else
					return sb.append(s, i, length).toString();
			}
			if (sb == null) {
				sb = new StringBuilder(length);
				percentBytes = new ByteArrayOutputStream(4);
			} else
				percentBytes.reset();
			
			if (ch > i)
				sb.append(s, i, ch);
			i = ch;
			// consume %xx sequences
			try {
				do {
					// Fewer than two characters follow the '%', as in "%2" at the end of the
					// string.
					if ((i + 2) >= length) {
						percentBytes.write(INVALID_ESCAPE);
					} else {
						int upper = Character.digit(s.charAt(i + 1), 16);
						int lower = Character.digit(s.charAt(i + 2), 16);
						if (upper == -1 || lower == -1)
							percentBytes.write(INVALID_ESCAPE);
						else
							percentBytes.write((upper << 4) + lower);
					}
					i += 3;
				} while (i < length && s.charAt(i) == '%');
				
				sb.append(percentBytes.toString("utf8"));
			} catch (UnsupportedEncodingException e) {
				// should not happen
				throw new AssertionError(e);
			} catch (IOException e) {
				// write(byte[]) is declared to throw IOException.
				throw new AssertionError(e);
			}
		}
		
		if (sb == null)
			return s.substring(1);
		
		return sb.toString();
	}
	
	/**
	 * The caller keeps ownership of os; it is flushed but not closed. The first table that fails
	 * stops the dump, and a failed flush in finally also makes the method return false.
	 */
	public final boolean dump(OutputStream os) {
		OutputStreamWriter osw = new OutputStreamWriter(os, CHARSET);
		DumpWriter writer = new DumpWriter(osw);
		try {
			for (Class<? extends PersistentDbObject> clazz : schema.getEntityClasses()) {
				if (dumpTable(clazz, writer) == false)
					return false;
			}
			return true;
		} finally {
			try {
				writer.flush();
			} catch (IOException e) {
				return false;
			}
			try {
				osw.flush();
			} catch (IOException e) {
				return false;
			}
		}
	}
	
	private boolean dumpTable(Class<? extends PersistentDbObject> clazz, DumpWriter writer) {
		String tableName = PersistentDbObject.getTableName(clazz);
		Cursor c = null;
		try {
			writer.appendRaw("TABLE ").writeValue(tableName).writeLine();
			// Rows are read in _id order. cm.columns is indexed like the cursor's columns, and
			// null entries mark columns that have no mapping and are left out of the dump.
			c = database.database.query(tableName, null, null, null, null, null, "_id");
			PersistentDbObject.CursorBinding cm = PersistentDbObject.cursorMapping(clazz, c);
			writer.appendRaw("COLUMNS ");
			for (DbObjectBase.ColumnInfo column : cm.columns) {
				if (column != null)
					writer.writeValue(column.name).writeSeparator();
			}
			writer.writeLine();
			final int len = cm.columns.length;
			for (; c.moveToNext();) {
				writer.appendRaw("ROW ");
				for (int i = 0; i < len; i++) {
					if (cm.columns[i] != null)
						writer.writeValue(c.getString(i)).writeSeparator();
				}
				writer.writeLine();
			}
			c.close();
			writer.writeLine();
			return true;
		} catch (IOException e) {
			if (c != null)
				c.close();
			TinyLog.debugFail("dumpCollection failed", e);
			return false;
		}
	}
	
	static final class DumpWriter extends BufferedWriter {
		public DumpWriter(Writer out) {
			super(out, 16384);
		}
		
		public final DumpWriter writeLine() throws IOException {
			super.write("\r\n");
			return this;
		}
		
		public final DumpWriter appendRaw(String ch) throws IOException {
			super.write(ch);
			return this;
		}
		
		public final DumpWriter writeValue(String value) throws IOException {
			super.write(encodeValue(value));
			return this;
		}
		
		public final DumpWriter writeSeparator() throws IOException {
			super.write(';');
			return this;
		}
	}
	
	public final boolean restore(InputStream is) {
		// Restoring requires walEnabled and throws SormException otherwise.
		if (!database.walEnabled)
			throw new SormException("Database not writable");
		
		InputStreamReader isr = new InputStreamReader(is, CHARSET);
		DumpReader reader = new DumpReader(isr);
		Map<String, Class<? extends PersistentDbObject>> tableToClass = new HashMap<String, Class<? extends PersistentDbObject>>();
		for (Class<? extends PersistentDbObject> pclass : schema.getEntityClasses())
			tableToClass.put(PersistentDbObject.getTableName(pclass), pclass);
		
		try {
			for (;;) {
				String line = reader.readLine();
				if (line == null)
					break;
				
				line = line.trim();
				if (line.length() == 0)
					continue;
				
				if (line.startsWith("TABLE ")) {
					String tableName = decodeValue(line.substring(6));
					Class<? extends PersistentDbObject> clazz = tableToClass.get(tableName);
					// Tables absent from the schema are skipped, but their COLUMNS and ROW lines
					// then reach the else branch and are only logged.
					if (clazz == null)
						continue;
					if (restoreTable(clazz, reader) == false)
						return false;
				} else {
					TinyLog.info("Unrecognized dump line '%s'", line);
					continue;
				}
			}
		} catch (IOException e) {
			TinyLog.debugFail("restoreDump failed", e);
			return false;
		}
		return true;
	}
	
	/**
	 * Expects the COLUMNS line to come directly after TABLE. Each dumped column position is mapped
	 * to the matching current column name, or to null when no current column has that name, so
	 * columns that were renamed or dropped are ignored.
	 */
	private boolean restoreTable(Class<? extends PersistentDbObject> clazz, DumpReader reader) {
		try {
			String nextLine = reader.readLine();
			if (nextLine == null || nextLine.startsWith("COLUMNS ") == false) {
				TinyLog.debugCheck("Dump malformed");
				return false;
			}
			String tableName = PersistentDbObject.getTableName(clazz);
			// This query only supplies the current column layout to cursorMapping, so the cursor
			// is closed right away.
			Cursor cc = database.database.query(tableName, null, null, null, null, null, null);
			final PersistentDbObject.CursorBinding cm = PersistentDbObject.cursorMapping(clazz, cc);
			cc.close();
			
			SemicolonTokenizer st = new SemicolonTokenizer();
			List<String> columns = new ArrayList<String>();
			int foundColumns = 0;
			for (st.reset(nextLine.substring(8), 0);;) {
				String column = st.nextToken();
				if (column == null)
					break;
				column = decodeValue(column);
				boolean ok = false;
				for (DbObjectBase.ColumnInfo ci : cm.columns) {
					if (ci != null && ci.name.equals(column)) {
						columns.add(ci.name);
						foundColumns++;
						ok = true;
						break;
					}
				}
				if (!ok)
					columns.add(null); // not found
			}
			
			// Remove all rows from table
			database.delete(tableName, null, null);
			
			String[] columnsV = new String[columns.size()];
			columnsV = columns.toArray(columnsV);
			
			final ContentValues values = new ContentValues(foundColumns);
			int rowLine = 0;
			for (;;) {
				nextLine = reader.readLine();
				// The blank line that dump writes after the rows ends this loop and is consumed
				// here.
				if (nextLine == null || nextLine.startsWith("ROW ") == false)
					break;
				if (foundColumns == 0)
					continue;
				// rowLine indexes columnsV, so the values of a ROW line must follow the order of
				// the COLUMNS line.
				for (st.reset(nextLine, 4), rowLine = 0;; rowLine++) {
					String column = st.nextToken();
					if (column == null)
						break;
					if (columnsV[rowLine] != null) {
						column = decodeValue(column);
						values.put(columnsV[rowLine], column);
					}
				}
				// An insert that fails stops the restore for all later tables.
				if (database.database.insert(tableName, null, values) == -1) {
					return false;
				}
				// values is reused for every row, so it is cleared after each insert.
				values.clear();
			}
			
			return true;
		} catch (IOException e) {
			TinyLog.debugFail("restoreCollection %s failed", e, clazz.getName());
			return false;
		}
	}
	
	static final class DumpReader extends BufferedReader {
		public DumpReader(Reader in) {
			super(in, 16384);
		}
	}
	
	/**
	 * Splits a line on ';' starting at a given offset. "=1;=x;" yields "=1", then "=x", then null.
	 * Text between two adjacent separators comes back as "".
	 */
	static final class SemicolonTokenizer {
		private char separator = ';';
		private String s;
		/**
		 * -1 marks an exhausted tokenizer; reset must be called before nextToken returns anything.
		 */
		private int position = -1;
		private int length;
		
		public SemicolonTokenizer() {
		}
		
		public final void reset(String s, int position) {
			this.s = s;
			this.position = position;
			this.length = s.length();
		}
		
		public final String nextToken() {
			if (position < 0 || position >= length)
				return null;
			String ret;
			int semicolon = s.indexOf(separator, position);
			if (semicolon < 0) {
				ret = s.substring(position);
			} else
				ret = s.substring(position, semicolon);
			// With no separator left, position becomes -1 so the next call returns null. After a
			// trailing ';', position equals length, which also returns null.
			position = semicolon >= 0 ? semicolon + 1 : semicolon;
			return ret;
		}
	}
}
