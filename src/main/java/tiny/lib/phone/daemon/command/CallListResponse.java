package tiny.lib.phone.daemon.command;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import tiny.lib.misc.text.StringUtils;
import tiny.lib.phone.contacts.NumberUtils;
import tiny.lib.phone.daemon.logging.Logger;

/**
 * Extracts info for active calls.
 */
public final class CallListResponse extends Response {
	/**
	 * Uus Info.
	 */
	public static final class UusInfo {
		/** uus type. */
		public int uusType;
		/** uus dcs. */
		public int uusDcs;
		/** uus length. */
		public int uusLength;
		/** uus data. */
		public Parcel uusData;
	}

	/**
	 * Call Data.
	 */
	public static final class CallData {
		/** call state. */
		public int state;
		/** call index. */
		public int index;
		/** type of address. */
		public int toa;
		/** MPTY call. */
		public int mptyFlag;
		/** MT call. */
		public int mtFlag;
		/** ALS mode. */
		public int alsMode;
		/** Voice call. */
		public int voiceFlag;
		/** Video call. */
		public int videoFlag;
		/** msm call index. */
		public int msmCallIndex;
		/** Flags for msm call. */
		public int msmCallFlags;
		/** msm CSV Data. */
		public String msmCsvData;
		/** MSM end extra int. */
		public int extraA;
		/** MSM end extra string. */
		public String extraString;
		/** MSM end extra int. */
		public int extraB;
		/** Voice privacy call. */
		public int voicePrivacyFlag;
		/** call number. */
		public String number;
		/** number presentation. */
		public int numberPresentation;
		/** unknown int. */
		public int unknownInt;
		/** Caller name. */
		public String name;
		/** Presentation of call name. */
		public int namePresentation;
		/** uus info. */
		public UusInfo uusInfo;

		/** Unknown value. */
		public int extraInt1;
		/** Unknown value. */
		public int extraInt2;
		/** Unknown value. */
		public int reservedA;
		/** Unknown value. */
		public int reservedB;

		/** Unknown flag. */
		public boolean unknownFlag;
		/** Unknown strings. */
		public ArrayList<String> unknownNames;
		/** Unknown strings. */
		public ArrayList<String> unknownNames2;

		/**
		 * Read call data.
		 * 
		 * @param dataParcel
		 *            Parcel to read from.
		 * @return Call data from parcel.
		 */
		public static CallData read(final Parcel dataParcel) {
			// Fields are read in wire order, and the static has* flags decide which optional
			// fields are present. writeToParcel must use the same order. Any out-of-range value or
			// exception returns null, so a wrong format guess during probing fails early.
			CallData data = new CallData();
			try {
				data.state = dataParcel.readInt();
				// Range checks catch a misaligned read: the state must be 0..5.
				if (data.state < 0 || data.state > 0x05) {
					throw new RuntimeException(String.format(
							"Call state wrong (%s)!", data.state));
				}

				data.index = dataParcel.readInt();
				data.toa = dataParcel.readInt();
				data.mptyFlag = dataParcel.readInt();
				data.mtFlag = dataParcel.readInt();
				data.alsMode = dataParcel.readInt();
				data.voiceFlag = dataParcel.readInt();

				if (hasVideo) {
					data.videoFlag = dataParcel.readInt();
				}

				// peekInt looks at the length prefix readString will consume without moving past
				// it. Only an upper bound is checked, so a negative prefix passes.
				if (hasMsmRilExtras) {
					data.msmCallIndex = dataParcel.readInt();
					data.msmCallFlags = dataParcel.readInt();
					// check the string length before reading it
					if (peekInt(dataParcel) > 256) {
						throw new RuntimeException(String.format(
								"msmCSVCallData length too long (%s)!",
								peekInt(dataParcel)));
					}
					data.msmCsvData = dataParcel.readString();
				}

				data.voicePrivacyFlag = dataParcel.readInt();

				// call number, check the string length before reading it
				if (peekInt(dataParcel) > 48) {
					throw new RuntimeException(String.format(
							"Number length too long (%s)!", peekInt(dataParcel)));
				}

				data.number = dataParcel.readString();
				data.numberPresentation = dataParcel.readInt();
				// Presentation values from -1 to 5 are accepted.
				if (data.numberPresentation < -1
						|| data.numberPresentation > 0x05) {
					throw new RuntimeException(String.format(
							"Number presentation wrong (%s)!",
							data.numberPresentation));
				}

				if (hasUnknownInts) {
					data.extraInt1 = dataParcel.readInt();
					data.extraInt2 = dataParcel.readInt();
				}

				if (peekInt(dataParcel) > 48) {
					throw new RuntimeException(String.format(
							"Name length too long (%s)!", peekInt(dataParcel)));
				}

				data.name = dataParcel.readString();
				data.namePresentation = dataParcel.readInt();
				if (data.namePresentation < -1 || data.namePresentation > 0x05) {
					throw new RuntimeException(String.format(
							"Name presentation wrong (%s)!",
							data.namePresentation));
				}

				if (hasUusInfo) {
					int iHaveUUS = dataParcel.readInt();
					// A UUS presence word other than 0 or 1 returns null without throwing or
					// logging.
					if (iHaveUUS != 0 && iHaveUUS != 1) {
						return null;
					} else if (iHaveUUS == 1) {
						data.uusInfo = new UusInfo();
						data.uusInfo.uusType = dataParcel.readInt();
						data.uusInfo.uusDcs = dataParcel.readInt();
						data.uusInfo.uusLength = dataParcel.readInt();

						// Lengths above 20 * 1024 = 20480 bytes abort the parse.
						if (data.uusInfo.uusLength > 20 * 1024) {
							throw new RuntimeException(String.format(
									"UusInfo too large (%s)!",
									data.uusInfo.uusLength));
						}

						// The call owns this new parcel, and clearCalls recycles it.
						data.uusInfo.uusData = Parcel.obtain();
						data.uusInfo.uusData.appendFrom(dataParcel,
								dataParcel.dataPosition(),
								data.uusInfo.uusLength);
						dataParcel.setDataPosition(dataParcel.dataPosition()
								+ data.uusInfo.uusLength);
					}
				}

				if (hasMsmEndRilExtras) {
					data.extraA = dataParcel.readInt();
					data.extraString = dataParcel.readString();
					data.extraB = dataParcel.readInt();
				}
			} catch (Exception e) {
				Logger.warnWithException("RilCallData", "Failed to parse data",
						e);
				return null;
			}
			return data;
		}

		/**
		 * Reads an int without moving the parcel position.
		 * 
		 * @param dataParcel
		 *            Parcel to read from.
		 * @return Next int in the parcel.
		 */
		private static int peekInt(Parcel dataParcel) {
			// Restore the position so the next read sees the same int.
			int dataPosition = dataParcel.dataPosition();
			int ret = dataParcel.readInt();
			dataParcel.setDataPosition(dataPosition);
			return ret;
		}

		@Override
		public final String toString() {
			return String
					.format("%s@%08x: number: '%s', numPres: '%s', name: '%s', namePres: '%s', index: '%s', toa: '%s', isMpty: '%s', isMt: '%s', als: '%s', isVoice: '%s', isVideo: '%s', isVoicePrivacy: '%s', uusInfo: '%s'",
							"RilCallData", hashCode(),
							NumberUtils.maskNumber(number),
							numberPresentation, NumberUtils.maskText(name),
							namePresentation, index, toa, mptyFlag, mtFlag,
							alsMode, voiceFlag, videoFlag, voicePrivacyFlag,
							uusInfo);
		}
	}

	/** Flag indication, if video is present in call data. */
	static boolean hasVideo;
	/** Flag indication, if uusInfo is present in call data. */
	static boolean hasUusInfo;
	/** Flag indication, if unknown ints are present in call data. */
	static boolean hasUnknownInts;
	/** Flag indication, if MSM ril extras are present in call data. */
	static boolean hasMsmRilExtras;
	/**
	 * Flag indication, if unknown trailing ints are present in call data (End
	 * of data).
	 */
	static boolean hasTrailingInts;
	/** Flag indication, if MSM end ril extras are present in call data. */
	static boolean hasMsmEndRilExtras;
	/**
	 * Flag indication, if format is detected (flags above are set and won't be
	 * reset).
	 */
	static boolean formatDetected;

	/** Tested configurations. */
	static boolean[] formatTable = { false, true, false, false, false,
			true, true, false, false, false, false, false, false, false, false,
			true, false, false, false, false, false, true, true, false, false,
			true, true, true, false, false, false, false, true, false, false,
			true, false, true, false, false, true, true, false, true, false,
			false, true, false, true, false, true, true, false, true, false,
			false, false, false, true, false, true, false, false, true, false,
			false, true, true, true, false, true, true, true, true, false,
			false, false, true, true, false, true, false, true, true, false,
			true, true, false, false, true };

	/** List of calls. */
	public List<CallData> calls;

	/**
	 * Creates new instance of call list.
	 * 
	 * @param command
	 *            Command containing call data.
	 */
	private CallListResponse(Response command) {
		// Private, so instances come only from tryParse.
		super(command);
	}

	/**
	 * Try parse command.
	 * 
	 * @param command
	 *            Command to parse.
	 * @return {@link CallListResponse} containing call data.
	 */
	public static CallListResponse tryParse(final Response command) {
		// Returns null for an error response, a failed parse or no matching format. It returns an
		// empty list when fewer than 4 bytes remain or the count is not positive.
		LinkedList<CallData> l = new LinkedList<CallData>();
		try {
			int count;
			Parcel p = command.getPayloadParcel();

			if (p == null) {
				return null;
			}

			if (command.error != 0) {
				Logger.warn("RILDCallsResponse", "tryParse(): error != 0");
				return null;
			}

			// There is no count word. With payloadOffset at the end of the data, serialize
			// appends nothing from the original data.
			if (p.dataAvail() < 4) {
				CallListResponse r = new CallListResponse(command);
				r.calls = Collections.emptyList();
				r.payloadOffset = r.getDataSize();
				return r;
			}

			count = p.readInt();

			if (count > 0) {
				CallListResponse r = null;
				Logger.debug("RILDCallsResponse", "Found %s calls", count);

				if (formatDetected) {

					// The flags are already fixed, so it parses directly without probing.
					if (!tryParseCallData(p, count, l)) {
						clearCalls(l);
						return null;
					}

					int avail = p.dataAvail();
					p.setDataPosition(0);

					r = new CallListResponse(command);
					r.calls = l;
					// Offset where the unparsed tail starts in the full data, so serialize appends
					// only that tail. For example, 200 bytes with 16 left give 184.
					r.payloadOffset = r.getDataSize() - avail;

				} else {
					// First it probes every format expecting no trailing bytes, then probes again
					// expecting 16 trailing bytes.
					hasTrailingInts = false;
					boolean detected = detectRilFormat(p, count, l);
					if (!detected) {
						hasTrailingInts = true;
						detected = detectRilFormat(p, count, l);
					}
					if (detected) {
						// Detection clears its list and rewinds, so the calls are parsed again
						// with the chosen flags.
						tryParseCallData(p, count, l);

						int avail = p.dataAvail();
						p.setDataPosition(0);

						r = new CallListResponse(command);
						r.calls = l;
						r.payloadOffset = r.getDataSize() - avail;
					}
				}

				return r;
			} else {
				p.setDataPosition(0);
				CallListResponse r = new CallListResponse(command);
				r.calls = Collections.emptyList();
				// payloadOffset already sits after the Response header from the copy constructor.
				// Adding 4 counts the count word, which writeToParcel rewrites as 0.
				r.payloadOffset += 4;
				return r;
			}

		} catch (Exception e) {
			Logger.warnWithException("RILDCallsResponse", "tryParse()", e);
			// Recycles any UUS parcels read before the exception.
			clearCalls(l);
		}

		return null;
	}

	/**
	 * Checks if bytes follow the parsed calls.
	 *
	 * @return {@code true} if the response carries a payload.
	 */
	public final boolean isDataAvailable() {
		return getPayloadSize() > 0;
	}

	/**
	 * Clear calls.
	 * 
	 * @param calls
	 *            Calls to clear.
	 */
	private static void clearCalls(List<CallData> calls) {
		// Recycles each call's UUS parcel before emptying the list. Null entries are skipped.
		int s = calls.size();
		for (int i = 0; i < s; ++i) {
			CallData tmpData = calls.get(i);
			if (tmpData != null) {
				if (tmpData.uusInfo != null && tmpData.uusInfo.uusData != null) {
					tmpData.uusInfo.uusData.recycle();
				}
			}
		}
		calls.clear();
	}

	/**
	 * Detect RIL format.
	 * 
	 * @param outParcel
	 *            parcel.
	 * @param count
	 *            count.
	 * @param outCalls
	 *            out calls.
	 * @return {@code true} if detected.
	 */
	private static boolean detectRilFormat(Parcel outParcel, final int count,
			List<CallData> outCalls) {
		// Tries the formatTable groups in order. The first group whose parse consumes the payload
		// exactly wins, and the flags stay set to it. On both success and failure the list is
		// cleared and the position restored.
		int parcelPosition = outParcel.dataPosition();
		int tryFormat = 0;

		try {
			// Each group is five booleans: video, UUS info, unknown ints, MSM extras and MSM end
			// extras. The loop stops before a partial group.
			while (!formatDetected && ((tryFormat * 5) + 4) < formatTable.length) {
				hasVideo = formatTable[tryFormat * 5 + 0];
				hasUusInfo = formatTable[tryFormat * 5 + 1];
				hasUnknownInts = formatTable[tryFormat * 5 + 2];
				hasMsmRilExtras = formatTable[tryFormat * 5 + 3];
				hasMsmEndRilExtras = formatTable[tryFormat * 5 + 4];

				Logger.debug(
						"RILDCallsResponse",
						"Probing call reading with isVideo=%s, isUusInfo=%s, isUnknownInts=%s, isMSMRilExtras=%s, isMSMEndRilExtras=%s",
						hasVideo, hasUusInfo, hasUnknownInts, hasMsmRilExtras,
						hasMsmEndRilExtras);

				if (tryParseCallData(outParcel, count, outCalls)) {
					boolean numberFound = false;
					boolean nonEmptyString = false;
					int outCallsSize = outCalls.size();
					for (int i = 0; i < outCallsSize; ++i) {
						CallData tmpData = outCalls.get(i);
						if (tmpData != null) {
							numberFound = StringUtils.isNotEmpty(tmpData.number);
							if (numberFound
									|| StringUtils.isNotEmpty(tmpData.name)) {
								nonEmptyString = true;
								break;
							}
						}
					}

					Logger.debug(
							"RILDCallsResponse",
							"Format detected: isVideo=%s, isUusInfo=%s, isUnknownInts=%s, isNonEmptyString=%s, isTrailingInts=%s, isMSMRilExtras=%s, isMSMEndRilExtras=%s",
							hasVideo, hasUusInfo, hasUnknownInts,
							nonEmptyString, hasTrailingInts, hasMsmRilExtras,
							hasMsmEndRilExtras);
					// Detection latches only if a number was found. A match with only names or
					// empty strings keeps the flags but probes again next time.
					formatDetected = numberFound;
					clearCalls(outCalls);
					outParcel.setDataPosition(parcelPosition);
					return true;
				}

				outParcel.setDataPosition(parcelPosition);
				++tryFormat;
			}

		} catch (Exception e) {
			Logger.warnWithException("RILDCallsResponse",
					"detectRilFormat()", e);
		}

		clearCalls(outCalls);
		outParcel.setDataPosition(parcelPosition);
		return false;
	}

	/**
	 * Try parse call data.
	 * 
	 * @param outParcel
	 *            Parcel to read from.
	 * @param count
	 *            data count.
	 * @param outCalls
	 *            list of calls.
	 * @return {@code true} if parse successful.
	 */
	private static boolean tryParseCallData(Parcel outParcel, final int count,
			List<CallData> outCalls) {
		int outCallsSize;
		try {
			// Clearing first recycles UUS parcels from an earlier attempt. Success needs exactly
			// count calls and exactly 0 bytes left, or 16 bytes when trailing ints are expected;
			// those 16 bytes are then skipped.
			clearCalls(outCalls);
			if (count > 0) {
				while (outCalls.size() < count) {
					CallData data = CallData.read(outParcel);
					if (data == null) {
						break;
					}

					outCalls.add(data);
					Logger.debug("RILDCallsResponse", "Readed call %s",
							data.index);
				}
			}

			int avail = outParcel.dataAvail();

			// 16 bytes are four ints, matching the four ints writeToParcel appends.
			int expectAvail = hasTrailingInts ? 16 : 0;

			outCallsSize = outCalls.size();
			if (avail == expectAvail && outCallsSize == count) {
				if (hasTrailingInts) {
					outParcel.setDataPosition(outParcel.dataPosition()
							+ expectAvail);
				}
				return true;
			}

			Logger.warn(
					"RILDCallsResponse",
					"Not all call data readed, available=%s, isVideo=%s, isUusInfo=%s, isUnknownInts=%s, isMSMRilExtras=%s, isTrailingInts=%s",
					Integer.valueOf(avail), Boolean.valueOf(hasVideo),
					Boolean.valueOf(hasUusInfo),
					Boolean.valueOf(hasUnknownInts),
					Boolean.valueOf(hasMsmRilExtras),
					Boolean.valueOf(hasTrailingInts));
		} catch (Throwable ex) {
			Logger.warnWithException("RILDCallsResponse", "tryParseCallData()",
					ex);
		}

		return false;
	}

	/**
	 * Serialize calls to parcel.
	 * 
	 * @param outParcel
	 *            Parcel to write to.
	 */
	@Override
	protected final void writeToParcel(Parcel outParcel) {
		super.writeToParcel(outParcel);
		// Writes in the order CallData.read expects, using the same static flags, so fields under
		// a false flag are dropped. calls must not be null.
		outParcel.writeInt(calls.size());
		for (int i = 0, s = calls.size(); i < s; ++i) {
			CallData data = calls.get(i);
			outParcel.writeInt(data.state);
			outParcel.writeInt(data.index);
			outParcel.writeInt(data.toa);

			outParcel.writeInt(data.mptyFlag);
			outParcel.writeInt(data.mtFlag);
			outParcel.writeInt(data.alsMode);
			outParcel.writeInt(data.voiceFlag);

			if (hasVideo) {
				outParcel.writeInt(data.videoFlag);
			}

			if (hasMsmRilExtras) {
				outParcel.writeInt(data.msmCallIndex);
				outParcel.writeInt(data.msmCallFlags);
				outParcel.writeString(data.msmCsvData);
			}

			outParcel.writeInt(data.voicePrivacyFlag);

			outParcel.writeString(data.number);
			outParcel.writeInt(data.numberPresentation);
			if (hasUnknownInts) {
				outParcel.writeInt(data.extraInt1);
				outParcel.writeInt(data.extraInt2);
			}

			outParcel.writeString(data.name);
			outParcel.writeInt(data.namePresentation);

			if (hasUusInfo) {
				if (data.uusInfo != null && data.uusInfo.uusData != null) {
					outParcel.writeInt(1);
					outParcel.writeInt(data.uusInfo.uusType);
					outParcel.writeInt(data.uusInfo.uusDcs);
					outParcel.writeInt(data.uusInfo.uusLength);
					// The whole uusData parcel is appended, not uusLength bytes.
					data.uusInfo.uusData.setDataPosition(0);
					outParcel.appendFrom(data.uusInfo.uusData, 0,
							data.uusInfo.uusData.dataSize());
				} else {
					outParcel.writeInt(0);
				}
			}

			if (hasMsmEndRilExtras) {
				outParcel.writeInt(data.extraA);
				outParcel.writeString(data.extraString);
				outParcel.writeInt(data.extraB);
			}
		}

		if (hasTrailingInts) {
			// The trailing values are always written as 1, 0, 1, 0, not the values that were read.
			outParcel.writeInt(1);
			outParcel.writeInt(0);
			outParcel.writeInt(1);
			outParcel.writeInt(0);
		}
	}
}
