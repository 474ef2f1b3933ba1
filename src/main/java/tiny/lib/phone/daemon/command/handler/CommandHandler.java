/*
 * Contract between the radio layer and per-slot handlers. Requests and responses pass through
 * handleRequest and handleResponse, client intents arrive at handleCommand, and subscribers
 * registered per action receive bundles through notifySubscriber.
 */
package tiny.lib.phone.daemon.command.handler;

import android.content.Intent;
import android.os.Bundle;

import tiny.lib.phone.daemon.command.Response;
import tiny.lib.phone.daemon.command.RilMessage;
import tiny.lib.phone.daemon.ril.RilHandler;

public interface CommandHandler {
    int getSlotId();

    Response handleResponse(Response data);

    RilMessage handleRequest(RilMessage message);

    void handleCommand(Intent intent);

    void setSubscriber(String action, Intent intent);

    void sendMessage(RilMessage message, boolean freeFlag);

    boolean notifySubscriber(String action, Bundle data);

    void dispatchResponse(Response response);

    RilHandler getPhone();
}
