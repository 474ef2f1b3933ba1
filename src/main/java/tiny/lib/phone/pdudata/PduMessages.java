/*
 * Holds a raw PDU with its address, type, flags, user data and headers, and turns rawPdu into a
 * GenericPdu only on the first getPdu call, then caches the result.
 */
package tiny.lib.phone.pdudata;

import android.support.annotation.Nullable;

import java.util.HashMap;

import tiny.lib.phone.mms.pdu.GenericPdu;
import tiny.lib.phone.mms.pdu.PduParser;

public final class PduMessages {

    /**
     * Raw Pdu meta/info
     */
    public final static class PduEntry {
        public final byte[] rawPdu;
        public final byte[] userData;
        public final String address;
        public final int pduType;
        public final int pduFlags;
        public final HashMap<String, String> headers;

        private GenericPdu pdu;
        /**
         * Records that parsing was attempted, even when it failed, so a PDU that cannot be parsed
         * is not parsed again and pdu stays null.
         */
        private boolean parsed;

        public PduEntry(String address, int pduType, int pduFlags, byte[] userData, byte[] rawPdu, HashMap<String, String> headers) {
            this.address = address;
            this.pduType = pduType;
            this.pduFlags = pduFlags;
            this.userData = userData;
            this.rawPdu = rawPdu;
            this.headers = headers;
        }

        @SuppressWarnings({"RedundantIfStatement", "RedundantSuppression"})
        private boolean parsePdu() {
            if (!parsed) {
                // Parses first with the parser's content-disposition setting; if that gives null,
                // parses again with content-disposition support turned off.
                pdu = new PduParser(rawPdu, PduParser.getContentDispositionSupport()).parse();
                if (pdu == null) {
                    pdu = new PduParser(rawPdu, false).parse();
                }
                parsed = true;
            }
            if (pdu == null) {
                return false;
            }
            return true;
        }

        @Nullable
        public final GenericPdu getPdu() {
            // Returns null when both parse attempts fail.
            if (!parsed) {
                parsePdu();
            }
            return pdu;
        }
    }
}
