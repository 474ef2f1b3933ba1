/*
 * Turns a rule position and an event type code into a notification id by adding a fixed offset per
 * type, in two groups, so one rule can own two separate ids.
 */
package fennevio.apps.security.firewall.notifications;

import tiny.lib.phone.message.EventType;

/**
 * Define notification ids for notification types
 */
public final class NotificationIds
{
    /**
     * Calls get 0x40000000 and sms or mms 0x50000000, and any other type falls back to the call
     * offset; rule 5 for an sms gives 0x50000005.
     */
    private static int offsetGroupA(int rulePos, EventType type)
    {
        switch (type)
        {
            case Call:
                return  rulePos + 0x40000000;
            case Sms:
            case Mms:
                return rulePos + 0x50000000;
        }
        return  rulePos + 0x40000000;
    }

    public static int offsetGroupA(int rulePos, int entryType)
    {
        return offsetGroupA(rulePos, EventType.fromCode(entryType));
    }

    /**
     * Same scheme with 0x20000000 and 0x30000000, so the four ranges stay apart while rulePos is
     * below 0x10000000.
     */
    private static int offsetGroupB(int rulePos, EventType type)
    {
        switch (type)
        {
            case Call:
                return  rulePos + 0x20000000;
            case Sms:
            case Mms:
                return rulePos + 0x30000000;
        }
        return  rulePos + 0x20000000;
    }

    public static int offsetGroupB(int rulePos, int entryType)
    {
        return offsetGroupB(rulePos, EventType.fromCode(entryType));
    }

}
