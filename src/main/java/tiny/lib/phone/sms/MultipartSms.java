/*
 * Reassembles SMS text messages and WAP Push messages that arrive split into segments, keeping
 * unfinished segments in the database until a set is complete. create() is the entry point: it
 * returns an instance at once for an unsplit message, stores each new segment as a RawSmsPart, and
 * builds an instance only once enough segments share the same key and reference number. Both
 * constructors fill the final fields in a fixed order, because parseWapPush sets sender, which
 * computeMms and buildAddress read, and buildBody reads wapPush.
 */
package tiny.lib.phone.sms;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.text.StringUtils;
import tiny.lib.phone.contacts.NumberUtils;
import tiny.lib.phone.db.RawSmsPart;
import tiny.lib.phone.mms.pdu.EncodedStringValue;
import tiny.lib.phone.mms.pdu.GenericPdu;
import tiny.lib.phone.pdudata.PduMessages;
import tiny.lib.phone.pdudata.WapHeaderParser;
import tiny.lib.sorm.DatabaseManager;
import tiny.lib.sorm.DatabaseWrapper;
import tiny.lib.sorm.PersistentDbObject;
import tiny.lib.sorm.Queries;

/**
 * 处理被拆分过的短信。对相同 refNumber 的 sms 进行重新组合。
 */
public final class MultipartSms {
	private static final Comparator<RawSmsPart> seqComparator = new Comparator<RawSmsPart>() {
		@Override
		public final int compare(final RawSmsPart o1, final RawSmsPart o2) {
			// Sorts segments in ascending seqNumber order so that bodies and user data are joined
			// in sending order.
			return o1.seqNumber - o2.seqNumber;
		}
	};
	
	/**
	 * 将片断的短信重组成一个完整的 WapPush 消息。
	 */
	public final PduMessages.PduEntry wapPush;
	public final ArrayList<SmsWrapper> parts = new ArrayList<SmsWrapper>();
	public final boolean multipart;
	public final boolean mms;
	public final String body;
	public final String address;
	private String sender;
	
	/**
	 * Returns null for null input, for messages that are neither text nor WAP Push, and while
	 * segments are still missing. Being static synchronized, it serialises the lookup, the delete
	 * and the save across concurrent calls.
	 */
	public static synchronized MultipartSms create(final SmsWrapper sms) {
		if (sms == null) {
			return null;
		}
		if (!sms.isTextMessage() && !sms.isWapPush()) {
			return null;
		}
		if (!sms.isMultipart()) {
			return new MultipartSms(sms);
		}
		
		// Multipart
		// TextMessage --> number 与 refNumber，且要求 seqNumber 不重复
		// WapPush --> dstPort 与 refNumber，且要求 seqNumber 不重复		
		
		// 到数据库中查询相同 number 或 dstPort 的其它短信
		final String condKey = sms.isTextMessage() ? "number" : "dstPort";
		// Text segments are grouped by sender address and WAP segments by destination port as a
		// decimal string, for example port 2948 gives "2948".
		final String condValue = sms.isTextMessage() ? sms.getAddress() : Integer.toString(sms.getDestPort());
		
		ArrayList<RawSmsPart> parts;
		parts = Queries.findAll(RawSmsPart.class, null, "seqNumber", condKey + "=? AND refNumber=?",
			new String[] { condValue, Integer.toString(sms.getRefNumber()) });
		
		
		final int segCount = sms.getSegmentCount();
		final int seqIdx = sms.getSegmentIndex();
		
		RawSmsPart part = null;
		
		// 判断是否存在，若不存在则加入列表
		boolean exists = false;
		// A segment whose index is already stored is treated as a duplicate and is neither added
		// nor saved.
		for (RawSmsPart existing : parts) {
			if (existing.seqNumber == seqIdx) {
				exists = true;
				break;
			}
		}
		if (!exists) {
			part = new RawSmsPart(sms);
			parts.add(part);
		}
		
		// A repeated seqNumber is never added, so the list reaches segCount only when new segments
		// arrive. The stored parts are then removed in one transaction before the message is built,
		// so a later message that reuses the reference number starts afresh.
		if (parts.size() >= segCount) {
			// 全部片段已接收，在同一事务中处理所有片段
			DatabaseWrapper sqdb = DatabaseManager.getWritableSession();
			sqdb.beginTransaction();
			try {
				for (RawSmsPart p : parts) {
					p.deleteFrom(sqdb, PersistentDbObject.getTableName(p.getClass()));
				}
				sqdb.database.setTransactionSuccessful();
				return new MultipartSms(parts);
			} finally {
				sqdb.database.endTransaction();
			}
		}
		// Only a new segment is saved, and only when the set is still incomplete.
		if (part != null) {
			part.save();
		}
		return null;
	}
	
	private MultipartSms(final SmsWrapper part) {
		if (part.isMultipart()) {
			// This constructor accepts only an unsplit message, so create() sends segmented
			// messages through the list constructor.
			throw new RuntimeException("Can't create MultipartSms from single sms part");
		}
		parts.add(part);
		multipart = isMultipart();
		wapPush = parseWapPush();
		mms = computeMms();
		address = buildAddress();
		body = buildBody();
	}
	
	private MultipartSms(final ArrayList<RawSmsPart> parts) {
		// The newly received segment was appended at the end of the list, so sorting restores the
		// order before the parts are copied.
		Collections.sort(parts, seqComparator);
		
		for (RawSmsPart part : parts) {
			// Every stored segment must carry its decoded sms, and otherwise construction fails.
			if (part.sms == null) {
				throw new NullPointerException("RawSmsPart.sms");
			}
			this.parts.add(part.sms);
		}
		multipart = isMultipart();
		wapPush = parseWapPush();
		mms = computeMms();
		address = buildAddress();
		body = buildBody();
	}
	
	private boolean isMultipart() {
		// The flag is true only when the first part is a WAP Push. It selects PDU parsing and
		// makes the PDU sender the address source.
		return parts.get(0).isWapPush();
	}
	
	/**
	 * 当这个 WapPush 的 GenericPdu 是 Notification, Delivery 或 ReadOrigin 类型时，这个 WapPush 是 mms 的一部分。
	 */
	private boolean computeMms() {
		// True only when parseWapPush found a non-empty sender.
		return multipart && wapPush != null && !StringUtils.isEmpty(sender);
	}
	
	private String buildAddress() {
		return StringUtils.orEmpty(multipart ? sender : parts.get(0).getAddress());
	}
	
	/**
	 * 合并各片段的 user data，并解析其中的 WAP Push PDU。
	 */
	private PduMessages.PduEntry parseWapPush() {
		if (!multipart) {
			return null;
		}
		
		// User data from all parts is joined in order. If writing fails, the buffer is cleared, so
		// parsing sees no data.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			for (SmsWrapper sms : parts) {
				byte[] userData = sms.getUserData();
				if (userData != null) {
					bos.write(userData);
				}
			}
		} catch (IOException e) {
			bos.reset();
		}
		byte[] userData = bos.toByteArray();
		if (userData != null && userData.length == 0) {
			userData = null;
		}
		
		PduMessages.PduEntry pdu = null;
		
		if (userData != null && userData.length >= 2) {
			int type;
			// Byte 0 is kept as the entry's sequence value and byte 1 is the PDU type.
			int sequence = userData[0] & 0xFF;
			type = userData[1] & 0xFF;
			// 6 = PUSH, 7 = CONFIRMED PUSH
			if(type != 6
					&& type != 7) {
				TinyLog.warn("Received non-PUSH WAP PDU. Type = %s", type);
			} else {
				int index = 2;
				WapHeaderParser parser = new WapHeaderParser(userData);
				
				// Header Length
				if(!parser.decodeUintvarInteger(index)) {
					// error
					TinyLog.warn("Received PDU. Header Length error.");
				} else {
					// The header length is a uintvar read at index 2, and index moves past its
					// encoded bytes. For example, with 20 bytes of user data, a one-byte length of
					// 10 gives index 3, which passes because 10 <= 17.
					int headerLength = (int) parser.value32;
					index += parser.dataLength;
					if (headerLength < 0 || index > userData.length
							|| headerLength > userData.length - index) {
						// error
						TinyLog.warn("Received PDU. Header Length error.");
					} else if(!parser.decodeContentType(index)) {
						// error
						TinyLog.warn("Received PDU. Header Content-Type error.");
					} else {
						String contentType = parser.stringValue;
						
						byte[] header = new byte[headerLength];
						System.arraycopy(userData, index, header, 0, header.length);
						
						byte[] data = null;
						// For this content type the whole user data is passed on. Otherwise the
						// data is what follows the header: in the example above dataIndex is 13
						// and data holds 7 bytes.
						if (!"application/vnd.wap.coc".equals(contentType)) {
							int dataIndex = index + headerLength;
							data = new byte[userData.length - dataIndex];
							System.arraycopy(userData, dataIndex, data, 0, data.length);
						} else {
							data = userData;
						}
						if (contentType != null) {
							pdu = new PduMessages.PduEntry(contentType, sequence,
									type, header, data, parser.contentParameters);
						} else {
							TinyLog.warn("Header Content-Type error.");
						}
					}
				}
			}
		}
		
		// 如果是 mms，那么 pdu 中会有地址数据
		if (pdu != null) {
			TinyLog.wtf("wapPush mime=%s", pdu.address);
			// A sender is looked for only when the entry's address equals the MMS MIME type.
			if (StringUtils.equalsNullSafe(pdu.address, "application/vnd.wap.mms-message")) {
				GenericPdu gpdu = pdu.getPdu();
				if (gpdu != null) {
					int msgType = gpdu.getMessageType();
					TinyLog.debug("wapPush msgType=%s", msgType);
					// 130 = notification, 136 = read-orig, 134 = delivery
					if (msgType == 130
							|| msgType == 136
							|| msgType == 134) {
						EncodedStringValue from = gpdu.getFrom();
						if (from != null) {
							// 彩信的 from
							String addr = from.getString();
							TinyLog.wtf("wapPush from=%s", addr);
							this.sender = addr;
						}
					}
				}
			}
		}
		
		// The parsed entry is dropped unless a sender was found, so wapPush stays non-null only
		// for those three MMS message types with a sender.
		if (StringUtils.isEmpty(this.sender)) {
			TinyLog.debug("wapPush is not a mms");
			return null;
		}
		
		return pdu;
	}
	
	
	private String buildBody() {
		StringBuilder buf = new StringBuilder();
		// Empty part bodies are skipped, and the joined text is replaced by "MMS" when a WAP Push
		// entry was kept.
		for (SmsWrapper part : parts) {
			String partBodyString = part.getBody();
			if (!StringUtils.isEmpty(partBodyString)) {
				buf.append(partBodyString);
			}
		}
		String s;
		s = buf.toString();
		
		if (wapPush != null) {
			s = "MMS";
		}
		
		// The body is logged through NumberUtils.maskText.
		TinyLog.wtf("MultipartSms.getBody()=%s", NumberUtils.maskText(s));
		return s;
	}
	
}
