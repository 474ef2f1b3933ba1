/*
 * Wraps one MMS row from the system provider as a LogEntry2, reading id, thread, date, read flag,
 * box side and recipient addresses in the constructor. importData() then copies the message's pdu
 * and part rows, plus each attachment file, into the local MMS/SMS database and deletes the
 * message from the system provider. setContact() chooses which of several addresses the number
 * getters return, through mMatchedNumberIdx, so it must run before those getters if a
 * contact-specific number is wanted.
 */
package tiny.lib.phone.mms.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.phone.contacts.Contact;
import tiny.lib.phone.contacts.NumberUtils;
import tiny.lib.phone.contacts.PhoneNumberEntry;
import tiny.lib.phone.entries.LogEntry2;
import tiny.lib.phone.message.EventSide;
import tiny.lib.phone.message.EventType;
import tiny.lib.phone.mms.providers.MmsSmsDatabaseHelper;
import tiny.lib.phone.utils.PhoneBookUtils;

/**
 * Mms message.
 *
 */
public class MmsHolder implements LogEntry2 {
	
	/** Тег класса */
	private static final String TAG = "MmsHolder";

    /**
     * Columns copied from the pdu table.
     */
    protected static final String[] INT_FIELDS_PDU = new String[] {
        "thread_id", "date", "date_sent", "msg_box",
        "read", "m_id", "sub", "sub_cs",
        "ct_t", "ct_l", "exp",
        "m_cls", "m_type", "v",
        "m_size", "pri", "rr", "rpt_a",
        "resp_st", "st", "tr_id",
        "retr_st", "retr_txt", "retr_txt_cs",
        "read_status", "ct_cls", "resp_txt",
        "d_tm", "d_rpt", "locked", "seen"
    };
    
    /**
     * Columns copied from the part table.
     */
    protected static final String[] INT_FIELDS_PART = new String[] {
        "mid", "seq", "ct", "name", "chset",
        "cd", "fn", "cid",
        "cl", "ctt_s", "ctt_t", "_data",
        "text"
    };

	/** Адреса сообщения */
    private List<String> addresses = new ArrayList<String>();

	/**
	 * Index into addresses used by the number getters; stays 0 unless setContact finds a matching
	 * contact number.
	 */
	private int mMatchedNumberIdx;
	
	/** Отформатированный номер */
	private String mNumberFormatted;
	
	/** Контакт */
	private Contact mContact;
	
	/** ID потока */
	public int threadId;
	
	/** ID сообщения */
	public int messageId;
	/**
	 * Message time in milliseconds, converted from the provider's seconds.
	 */
	public long date;
	
	/**
	 * True when the provider's read column is non-zero.
	 */
	private boolean readed;	

	/** Сторона события */
	public EventSide side;
	
	/** Общие данные по сообщению */
	public ContentValues pduData;
	
	/** Данные частей */
	public ArrayList<ContentValues> partsData;
	
	/**
	 * Конструктор
	 */
	public MmsHolder(Cursor cursor) {		
		try {
			// Any failure in this block is caught below, leaving messageId 0 and addresses empty,
			// so valid() then reports false.
			messageId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
			threadId = cursor.getInt(cursor.getColumnIndexOrThrow("thread_id"));
			// The MMS provider stores seconds; multiplying turns, for example, 1,500,000,000 into
			// 1,500,000,000,000 ms.
			date = cursor.getLong(cursor.getColumnIndexOrThrow("date"))*1000L;
			readed = cursor.getInt(cursor.getColumnIndexOrThrow("read")) != 0;
			int box = cursor.getInt(cursor.getColumnIndexOrThrow("msg_box"));
			switch (box) {
			case 1: // Входящие
				side = EventSide.Incoming;
				break;
			case 4: // В очереди на отправку
				side = EventSide.Queued;
				break;
			// Every other box value, for example 2, is treated as Outgoing.
			default:
				side = EventSide.Outgoing;
				break;
			}
			// Данные по адресу
			addresses = getAddressNumber(messageId);
		} catch (Exception e) {
			// Ошибка
			TinyLog.errorWithMessageAndThrowable(TAG, "failed to get address for message", e);
		}
	}

	/**
	 * Получить номер по ID сообщения.
	 * 
	 * @param id ID сообщения
	 * @return Список адресов
	 */
    private List<String> getAddressNumber(int id) {
    	// Uri
    	String	msgIdPostfix = String.format("%s/addr", id);
    	// Builds a path such as "<mms uri>/42/addr" for message id 42.
    	Uri uri = Uri.withAppendedPath(PhoneBookUtils.ContentUris2.MmsUris.contentUri, msgIdPostfix);
        // Результат
        List<String> list = new ArrayList<String>();        
        try {
        	// Запрос
        	Cursor cursor = AppResources.context.getContentResolver().query(
        			uri,
        			null,     
        			"msg_id = ?",
                    new String[]{Integer.toString(id)},
                    null
            );
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String address = cursor.getString(cursor.getColumnIndex("address"));
                    // Placeholder entries with this value are not real numbers and are skipped.
                    if ("insert-address-token".equals(address)) {
                    	continue;
                    }
                    list.add(address);
                }
            }
            if (cursor!= null && !cursor.isClosed()) {
            	cursor.close();
            }
        } catch (Exception e) {
        	// On an exception the addresses collected before it are still returned.
        	TinyLog.warnWithArgsAndThrowable(TAG, "getAddressNumber()", e);
        }
        return list;
    }
	
    /**
     * Перенос данных MMS в локальную БД с удалением из системной.
     * Возвращает идентификатор добавленной записи pdu или -1.
     */
    public long importData() {
		
		// Данные по PDU
		Cursor cursor = PhoneBookUtils.getMmsLogCursor(messageId);
		// pduData stays null if there is no cursor or no first row, which makes the method return
		// -1 below.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				
				pduData = new ContentValues();
				partsData = new ArrayList<ContentValues>();
				
				// Данные
				for (String field: INT_FIELDS_PDU) {
					try {
						// Every column is copied as a string; a missing column is logged and
						// skipped so the remaining columns are still copied.
						String value = cursor.getString(cursor.getColumnIndexOrThrow(field));
						pduData.put(field, value);						
					} catch (Exception e) {						
						TinyLog.errorWithArgsAndThrowable(TAG, "failed to get data for column '%s'", e, field);						
					}
				}
			}
			try {
				cursor.close();
			} catch (Exception e) {}
		}
		if (pduData == null) {
			return -1;
		}

		// Части
		try {
			// The pdu cursor was already closed, so the variable is reused for the parts query.
			cursor = PhoneBookUtils.getMmsPartsCursor(messageId);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					
					ContentValues partData = new ContentValues();

					// Данные
					for (String field: INT_FIELDS_PART) {
						try {
							String value = cursor.getString(cursor.getColumnIndexOrThrow(field));
							partData.put(field, value);						
						} catch (Exception e) {						
							TinyLog.errorWithArgsAndThrowable(TAG, "failed to get part data for column '%s'", e, field);						
						}
					}
					
					// Поиск файла
					String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
					// Only parts with a stored file get copied; if copying fails, the original
					// _data path is kept.
					if (StringUtils.isNotEmpty(path)) {
						int partId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
						String value = copyMmsAttachment(Integer.toString(partId));
						if (StringUtils.isNotEmpty(value)) {
							partData.put("_data", value);
						}
					}
					
					partsData.add(partData);
				}
				try {
					cursor.close();
				} catch (Exception e) {}
			}
		} catch (Exception e) {						
			TinyLog.errorWithMessageAndThrowable(TAG, "failed to get parts for message", e);						
		} finally {
			// Closes the cursor when an exception skipped the close inside the loop block.
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {}
			}
		}

		SQLiteDatabase db = MmsSmsDatabaseHelper.getInstance(AppResources.context).getWritableDatabase();		
		// Сохранение PDU
		long id = db.insert("pdu", null, pduData);
		// Parts are inserted only if the pdu row was stored, because they need its new row id.
		if (id == -1) {
			return -1;
		}
		// Сохранение частей
		if (partsData != null) {
			int size = partsData.size();
			for (int i=0; i<size; i++) {
				// Replaces the provider's mid with the local pdu row id so parts point at the
				// local copy.
				partsData.get(i).put("mid", id);
				db.insert("part", null, partsData.get(i));
			}
		}

		// Удаление
		try {
			// Deletion runs only after the local inserts, and its failure is logged without
			// changing the returned id.
			int del = AppResources.context.getContentResolver().delete(
					Uri.withAppendedPath(PhoneBookUtils.ContentUris2.MmsUris.contentUri, Integer.toString(messageId)),
					null,
					null
			);
			TinyLog.debugWithArgs(TAG, "Delete result: %s", del);
		} catch (Exception err) {
			TinyLog.errorWithMessageAndThrowable(TAG, "Failed to delete", err);
		}
		
		return id;
	}
	    
	/**
	 * Сообщение валидно.
	 */
	public boolean valid() {
		// Needs both a non-zero id and at least one address from the constructor.
		return messageId != 0 && !addresses.isEmpty();
	}	
	
    @Override
	public String toString() {
		return String.format("%s: id: %s, threadId: %s, addr: %s", super.toString(), messageId, threadId, addresses.size());
	}

	private String copyMmsAttachment(String partId) {
		InputStream is = null;
		FileOutputStream os = null;
		try {
			// Поиск файла
			Uri partURI = Uri.withAppendedPath(
					Uri.withAppendedPath(PhoneBookUtils.ContentUris2.MmsUris.contentUri, "part"),
					partId
			);
			// Files are written to the app-private "parts" directory, named after the part id and
			// the current time in milliseconds.
			String fileName = AppResources.context.getDir("parts", Context.MODE_PRIVATE).getPath()+"/PART_"+partId+"_"+System.currentTimeMillis();
			// Name example: part 7 gives ".../parts/PART_7_<millis>", so repeated copies of one
			// part do not overwrite each other.
			os = new FileOutputStream(fileName);			
			is = AppResources.context.getContentResolver().openInputStream(partURI);
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until read returns -1 at end of stream.
			for (int len=is.read(buffer); len>=0; len=is.read(buffer)) {
				os.write(buffer, 0, len);
			}
			// Успешное выполнение
			return fileName;
		} catch (IOException e) {
			// Ошибка при записи
			TinyLog.infoWithArgs(TAG, "Failed to write part", e);
		} finally {
			// Both streams are closed whether or not the copy succeeded; the output is flushed
			// first.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e1) {}
			}
			if (os != null) {
				try {
					os.flush();
					os.close();
				} catch (IOException e1) {}
			}
		}
		// Reached only after an IOException, so callers keep the original path.
		return null;
	}
	
	@Override
	public long getDateTime() {
		return date;
	}

	@Override
	public EventSide getSide() {
		return side;
	}	
	
	public boolean isReaded() {
		return readed;
	}

	@Override
	public Contact getContact() {
		return mContact;
	}

	public void setContact(Contact contact) {
		mContact = contact;
		mMatchedNumberIdx = 0;
		// Later matches overwrite earlier ones, so the last matching address wins; for addresses
		// [A, B] with the contact matching B the index becomes 1.
		for (PhoneNumberEntry r: mContact.getNumbers()) {
			for (int i=0; i<this.addresses.size(); i++) {
				if (r.isEqual(NumberUtils.normalize(this.addresses.get(i)))) {
					mMatchedNumberIdx = i;
				}
			}
		}
	}

	@Override
	public EventType getType() {
		return EventType.Mms;
	}

	@Override
	public int getId() {
		return messageId;
	}

	@Override
	public String getNumber() {
		// Returns the address selected by setContact, or the first one if none was matched.
		return addresses.isEmpty() ? null : addresses.get(mMatchedNumberIdx); 
	}

	@Override
	public String getNumberFormatted() {
		return addresses.isEmpty() ? null : addresses.get(mMatchedNumberIdx); 
	}

	@Override
	public String getNumberRawFormatted() {
		// Normalized on first call and cached; later calls return the cached value.
		return mNumberFormatted != null ? mNumberFormatted : (mNumberFormatted = NumberUtils.normalize(addresses.isEmpty() ? null : addresses.get(mMatchedNumberIdx)));
	}

	@Override
	public boolean isEqual(PhoneNumberEntry number) {
		for (int i=0; i<this.addresses.size(); i++) {
			// True if any of the message's addresses, normalized, equals the given entry.
			if (number.isEqual(NumberUtils.normalize(this.addresses.get(i)))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isEqual(String number) {
		for (int i=0; i<this.addresses.size(); i++) {
			// Same check as above, but compared against a raw number string through
			// NumberUtils.compareNumbers.
			if (NumberUtils.compareNumbers(number, NumberUtils.normalize(this.addresses.get(i)))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getBody() {
		return "MMS";
	}

	public boolean isRestricted() {
		return "-2".equals(getNumber());
	}

	public boolean isUnknown() {
		return "-1".equals(getNumber());
	}

	@Override
	public boolean isPrimary() {
		return true;
	}

	@Override
	public int getSlotNumber() {
		return 0;
	}

	@Override
	public long getDuration() {
		return 0;
	}

	@Override
	public String getLabel() {
		return null;
	}
}
