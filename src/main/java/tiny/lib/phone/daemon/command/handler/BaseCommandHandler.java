/*
 * Shared plumbing for per-slot command handlers. It keeps a map from action strings to subscriber
 * intents and notifies a subscriber by copying its intent, adding the data bundle and slot number,
 * and starting it as a service. Outgoing requests and responses are forwarded to the RilHandler
 * given at construction. Subclasses supply handleResponse, handleRequest and handleCommand, and an
 * action reports a subscriber only after setSubscriber has stored an intent for it.
 */
package tiny.lib.phone.daemon.command.handler;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import tiny.lib.phone.daemon.command.Response;
import tiny.lib.phone.daemon.command.RilMessage;
import tiny.lib.phone.daemon.logging.DaemonUtils;
import tiny.lib.phone.daemon.logging.Logger;
import tiny.lib.phone.daemon.ril.RilHandler;

public abstract class BaseCommandHandler implements CommandHandler {
    protected final RilHandler phone;
    protected final int slotId;
    /**
     * Public and mutable, but the constructor always replaces the default with the given prefix
     * plus the phone's slot; for example, "Calls" and slot 1 give "Calls1". It serves as the
     * logging tag.
     */
    public String name = "BaseCommandHandler";
    /**
     * Holds at most one intent per action, because a later setSubscriber for the same action
     * replaces the earlier entry.
     */
    private Map<String, Intent> subscribers;

    public BaseCommandHandler(final String defaultName, final RilHandler phone, final int slotId) {
        // The suffix comes from phone.slot, not from the slotId argument, so the name and
        // getSlotId can differ.
        this.name = defaultName + phone.slot;
        this.subscribers = new HashMap<>();
        this.phone = phone;
        this.slotId = slotId;
    }

    @Override
    public final int getSlotId() {
        return this.slotId;
    }

    @Override
    public final void setSubscriber(final String action, final Intent intent) {
        Logger.verboseTagged(this.name, "setSubscriber(%s,%s)", action, intent);
        // A null intent removes the action instead of storing null, so a stored value is never
        // null.
        if (intent == null) {
            this.subscribers.remove(action);
        } else {
            this.subscribers.put(action, intent);
        }
    }

    @Override
    public final boolean notifySubscriber(final String action, final Bundle data) {
        final Intent intent = this.subscribers.get(action);
        if (intent != null) {
            Logger.verboseTagged(this.name, "Notifying subscriber %s", intent);
            // Works on a copy so the stored template never gains the extras of an earlier
            // notification.
            final Intent extras =
                    new Intent(intent)
                            .putExtras(data)
                            .putExtra("e_slot_number", this.phone.slot);
            return DaemonUtils.startService(extras);
        }

        Logger.verboseTagged(this.name, "No intent found to handle action '%s'!", action);
        return false;
    }

    public final boolean hasSubscribers() {
        return !this.subscribers.isEmpty();
    }

    /**
     * Because null is never stored, this is true exactly when the action has been subscribed.
     */
    public final boolean hasSubscriber(final String broadcastSmsAction) {
        return this.subscribers.get(broadcastSmsAction) != null;
    }

    @Override
    public final RilHandler getPhone() {
        return this.phone;
    }

    @Override
    public final void sendMessage(final RilMessage message, final boolean freeFlag) {
        this.phone.postRequest(message, this, freeFlag);
    }

    @Override
    public final void dispatchResponse(final Response message) {
        // Responses are always posted with the flag set to true, whereas sendMessage lets the
        // caller choose it.
        this.phone.postResponse(message, this, true);
    }
}
