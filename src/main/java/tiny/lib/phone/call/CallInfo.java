/*
 * Holds a snapshot of one call's state, built from a Bundle whose "type" marks a call event or
 * from a Parcel. writeToParcel and CREATOR must keep the same field order, because parcel values
 * carry no names. toString masks the key and number before they reach a log.
 */
package tiny.lib.phone.call;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import tiny.lib.phone.contacts.NumberUtils;
import tiny.lib.phone.message.EventType;

public final class CallInfo implements Parcelable {

    public String key;
    public boolean isNew;
    public String translatedNumber;

    public int callId;

    public int sequence;
    public CallAction action;
    public CallState state;
    public CallState previousState;
    public boolean alive;

    public int slotNumber;

    private CallInfo(){

    }

    /**
     * Returns null unless the bundle's "type" int equals EventType.Call.code; a bundle with no
     * "type" entry reads 0 from getInt, which matches Call's code of 0. callId and sequence stay 0
     * because no bundle keys are read for them.
     */
    public static CallInfo fromBundle(Bundle b) {
        if (EventType.Call.code == b.getInt("type")) {
            final CallInfo info = new CallInfo();
            info.alive = b.getBoolean("callAlive");
            info.key = b.getString("key");
            info.isNew = b.getBoolean("isNew");
            info.translatedNumber = b.getString("numberTranslated");
            // Unknown state codes map to CallState.Unknown and unknown action codes to
            // CallAction.None, so these enum fields are never null after parsing.
            info.state = CallState.fromCode(b.getInt("currState"));
            info.previousState = CallState.fromCode(b.getInt("prevState"));
            info.action = CallAction.fromCode(b.getInt("action"));
            // A missing slot key reads as 0.
            info.slotNumber = b.getInt("e_slot_number");
            return info;
        }

        return null;
    }

    @Override
    public String toString() {
        return new StringBuilder().append(super.toString())
                .append(" {key=").append(NumberUtils.maskText(key))
                .append(" new=").append(isNew)
                .append(" number=").append(NumberUtils.maskText(translatedNumber))
                .append(", state=").append(state)
                .append(" alive=").append(alive)
                .append(" action=").append(action)
                .append("}").toString();
    }
    
    // region Parcelable

    public static final Creator<CallInfo> CREATOR = new Creator<CallInfo>() {
        @Override
        public CallInfo[] newArray(int i) {
            return new CallInfo[i];
        }

        @Override
        public CallInfo createFromParcel(Parcel parcel) {
            // Reads fields in exactly the order writeToParcel writes them: alive, isNew, key,
            // number, callId, state, sequence, previousState, action, slot.
            final CallInfo ci = new CallInfo();
            // Booleans travel as ints, and any nonzero value reads as true.
            ci.alive = parcel.readInt() != 0;
            ci.isNew = parcel.readInt() != 0;
            ci.key = parcel.readString();
            ci.translatedNumber = parcel.readString();
            ci.callId = parcel.readInt();
            ci.state = CallState.fromCode(parcel.readInt());
            ci.sequence= parcel.readInt();
            ci.previousState = CallState.fromCode(parcel.readInt());
            ci.action = CallAction.fromCode(parcel.readInt());
            ci.slotNumber = parcel.readInt();
            return ci;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(alive ? 1 : 0);
        dest.writeInt(isNew ? 1 : 0);
        String k = key;
        dest.writeString(k);
        dest.writeString(translatedNumber);
        dest.writeInt(callId);
        // A null enum is written as the Unknown or None code, so the reader's fromCode calls
        // always receive a valid code.
        dest.writeInt((state != null ? state : CallState.Unknown).code );
        dest.writeInt(sequence);
        dest.writeInt((previousState != null ? previousState : CallState.Unknown).code);
        dest.writeInt((action != null ? action : CallAction.None).code);
        dest.writeInt(slotNumber);
    }

    // endregion

}
