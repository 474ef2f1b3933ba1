package tiny.lib.phone.daemon.calls;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import tiny.lib.phone.contacts.NumberUtils;
import tiny.lib.phone.daemon.command.RawMessage;
import tiny.lib.phone.daemon.command.Response;
import tiny.lib.phone.daemon.command.StringMessage;
import tiny.lib.phone.daemon.command.handler.CommandHandler;
import tiny.lib.phone.daemon.logging.Logger;
import tiny.lib.phone.daemon.logging.SmsEncoder;
import tiny.lib.phone.sms.SmsWrapper;

/**
 * Holds incoming SMS back from RILJ while the subscriber decides: each one is posted as an SMS
 * event and kept under its DATA until the decision drops it or hands it on to RILJ.
 */
public final class SmsManager2 {
    public final CommandHandler dispatcher;
    public final String tag;

    private final Map<String, Response> heldSms = new HashMap<>();
    /** DATA of the SMS dropped at the subscriber's word. */
    private final Set<String> keptSms = new HashSet<>();

    public SmsManager2(final CommandHandler dispatcher, final String tag) {
        this.dispatcher = dispatcher;
        this.tag = tag;
    }

    /**
     * Takes a new SMS (1003), a status report (1004) or a CDMA SMS (1020). Returns null when the
     * subscriber took it, else the response unchanged.
     */
    public Response filterIncomingSms(final Response response) {
        final boolean cdma = response.messageId == 1020;
        final boolean report = response.messageId == 1004;
        final Parcel payload = response.getPayloadParcel();
        final String data;
        try {
            data = cdma ? SmsEncoder.encode(payload.marshall()) : "b" + payload.readString();
        } finally {
            payload.recycle();
        }
        Logger.info(tag, "New incoming SMS: '%s'", NumberUtils.maskText(data));

        synchronized (heldSms) {
            heldSms.put(data, response);
        }
        if (dispatcher.notifySubscriber("BaseCallHandler.ACTION_SMS_EVENT", buildSmsBundle(data, cdma, report, false))) {
            return null;
        }
        synchronized (heldSms) {
            heldSms.remove(data);
        }
        return response;
    }

    /**
     * Applies the subscriber's decision on a held SMS: "block" drops it, otherwise it goes on to
     * RILJ. A dropped SMS is remembered: the subscriber keeps the parts of a multipart SMS until all
     * came, and then lets each through, which injects it to RILJ from its DATA.
     */
    public void applySmsAction(final Intent intent) {
        final String data = intent.getStringExtra("DATA");
        final boolean block = intent.getBooleanExtra("block", false);
        final Response held;
        final boolean kept;
        synchronized (heldSms) {
            held = data != null ? heldSms.remove(data) : null;
            kept = held == null && !block && keptSms.remove(data);
            if (held != null && block) {
                keptSms.add(data);
            }
        }
        if (kept) {
            Logger.info(tag, "Injecting SMS '%s'", NumberUtils.maskText(data));
            dispatcher.dispatchResponse(intent.getBooleanExtra("ISCDMA", false) ? new RawMessage(SmsWrapper.decodeHex(data))
                    : new StringMessage(intent.getBooleanExtra("ISREPORT", false) ? 1004 : 1003, data.substring(1)));
        }
        if (held == null) {
            return;
        }
        if (block) {
            Logger.info(tag, "Dropping SMS '%s'", NumberUtils.maskText(data));
        } else {
            Logger.info(tag, "Passing SMS '%s' on", NumberUtils.maskText(data));
            dispatcher.dispatchResponse(held);
        }
    }

    public static Bundle buildSmsBundle(final String data, final boolean isCdma, final boolean isReport, final boolean outgoing) {
        final Bundle b = new Bundle();
        b.putString("DATA", data);
        b.putBoolean("ISCDMA", isCdma);
        b.putBoolean("ISREPORT", isReport);
        b.putBoolean("outgoing", outgoing);
        return b;
    }
}
