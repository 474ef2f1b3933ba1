package tiny.lib.phone.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fennevio.apps.security.firewall.db.FirewallDbConfig;
import fennevio.apps.security.firewall.phone.UpdateService;
import tiny.lib.phone.daemon.calls.CallManager;
import tiny.lib.phone.daemon.command.CallListResponse;
import tiny.lib.phone.daemon.command.handler.CommandHandler;
import tiny.lib.phone.daemon.service.PhoneDaemonInterface;
import tiny.lib.phone.message.EventSide;
import tiny.lib.phone.message.EventType;
import tiny.lib.phone.sms.MultipartSms;
import tiny.lib.phone.sms.SmsWrapper;
import tiny.lib.root.ServiceManagerRef;
import tiny.lib.sorm.SormTest;

/**
 * The events the app gets from the daemon: an incoming SMS as the daemon hands it over ("b" and
 * the PDU in hex) to one message, and a call's bundle to a PhoneEvent whose verdict goes back to
 * the daemon.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneEventTest {

    @Before
    public void openDatabase() throws Exception {
        SormTest.openFresh(FirewallDbConfig.class);
    }

    /** A GSM SMS-DELIVER from +15550001234 in UCS-2; a count above 1 adds a concatenation header. */
    static String deliver(String text, int ref, int count, int seq) {
        StringBuilder pdu = new StringBuilder("00").append(count > 1 ? "44" : "04")
                .append("0B915155001032F4").append("0008").append("62101291000000");
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        String udh = count > 1 ? String.format("050003%02X%02X%02X", ref, count, seq) : "";
        pdu.append(String.format("%02X", udh.length() / 2 + body.length)).append(udh);
        for (byte b : body) {
            pdu.append(String.format("%02X", b));
        }
        return "b" + pdu;
    }

    private static MultipartSms receive(String data) {
        return MultipartSms.create(SmsWrapper.create(true, false, false, 1, data));
    }

    @Test
    public void singleAndTwoPartSmsBecomeOneMessage() {
        MultipartSms single = receive(deliver("Hi there", 0, 1, 1));
        assertEquals("+15550001234", single.address);
        assertEquals("Hi there", single.body);

        for (String second : new String[]{"world", "again"}) {
            assertNull(second, receive(deliver("Hello ", 7, 2, 1)));
            MultipartSms joined = receive(deliver(second, 7, 2, 2));
            assertEquals(2, joined.parts.size());
            PhoneEvent event = PhoneEvent.fromMms(null, joined, false);
            assertEquals(EventType.Sms, event.type);
            assertEquals(EventSide.Incoming, event.side);
            assertEquals("+15550001234", event.number);
            assertEquals("Hello " + second, event.body);
            assertEquals(1769022000000L, event.dateTime); // the PDU's 2026-01-21 19:00:00 UTC
            assertEquals(1, event.getSlotNumber());
        }
    }

    /** An object of the interface whose named method hands its arguments to calls and answers with result. */
    @SuppressWarnings("unchecked")
    private static <T> T recorder(Class<T> type, final String method, final List<Object[]> calls, final Object result) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method m, Object[] args) {
                if (!m.getName().equals(method)) {
                    return m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? 0 : null;
                }
                calls.add(args);
                return result;
            }
        });
    }

    @Test
    public void callBundleToEventAndVerdictBackToTheDaemon() throws Exception {
        // The daemon's side: a slot's call manager posts a new incoming call to its subscriber.
        List<Object[]> posted = new ArrayList<>();
        CallManager calls = new CallManager(recorder(CommandHandler.class, "notifySubscriber", posted, true), "test");
        CallListResponse.CallData ringing = new CallListResponse.CallData();
        ringing.state = 4;
        ringing.index = 1;
        ringing.number = "+15550001234";
        calls.processCallList(new ArrayList<>(Collections.singletonList(ringing)));
        Bundle bundle = (Bundle) posted.get(posted.size() - 1)[1];
        bundle.putInt("e_slot_number", 1);

        // The daemon's binder, where the verdict arrives.
        List<Object[]> started = new ArrayList<>();
        final Binder binder = new Binder();
        PhoneDaemonInterface daemon = recorder(PhoneDaemonInterface.class, "startServiceIntent", started, null);
        binder.attachInterface(daemon, "tiny.lib.phone.daemon.service.IPhoneDaemon");
        ServiceManagerRef.addService("user.kjrnlfb", binder);
        try {
            CallInfo info = CallInfo.fromBundle(bundle);
            assertEquals(CallState.Incoming, info.state);
            PhoneEvent event = PhoneEvent.fromCallInfo(new UpdateService(), info);
            assertEquals(EventType.Call, event.type);
            assertEquals(EventSide.Incoming, event.side);
            assertEquals("+15550001234", event.number);

            event.updateAction(CallAction.Hangup);
        } finally {
            Field registered = ServiceManagerRef.class.getDeclaredField("registered");
            registered.setAccessible(true);
            ((Map<?, ?>) registered.get(null)).remove("user.kjrnlfb");
        }
        assertEquals(1, started.size());
        Intent verdict = (Intent) started.get(0)[0];
        assertEquals("BaseCallHandler.ACTION_APPLY_CALL_ACTION", verdict.getAction());
        assertEquals(calls.activeCalls.keySet().iterator().next(), verdict.getStringExtra("key"));
        assertEquals(CallAction.Hangup.code, verdict.getIntExtra("action", -1));
        assertEquals(1, started.get(0)[2]);
    }
}
