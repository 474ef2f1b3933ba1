/*
 * Turns an integer RIL message id into a readable label by looking it up in three fixed name
 * tables: a standard one, an MTK one and an MTK_2 one. Each table is a switch over literal ids.
 * The single static method runs the three lookups in that order, appends every name it finds to
 * one buffer with "/" between names, and falls back to a hexadecimal "RIL_UNKNOWN_ID" label when
 * no table knows the id. The lookups keep only local variables, so separate calls share no state
 * and can run in any order. The class cannot be instantiated from outside, and it also declares a
 * block of plain int and String fields at its end.
 */
package tiny.lib.phone.daemon.ril;

/**
 * Final with a private constructor, so no subclass can be declared and code outside the class
 * cannot create an instance; describe is reached statically.
 */
public final class RilMessageNames {
    /**
     * Private so that callers cannot construct the class. The body is empty because nothing needs
     * setting up beyond the field initializers at the end of the class, which Java runs as part of
     * any constructor call.
     */
    private RilMessageNames() {
    }

    /**
     * Names a RIL message id from the standard, MTK and MTK_2 tables; names from
     * several tables are joined with "/".
     */
    public static String describe(int msgId) {
        // Collects names in table order. Its length is the only record of whether an earlier table
        // matched: later steps check it before writing a "/", and the final step checks it to
        // choose between the joined names and the unknown-id label.
        StringBuilder sb = new StringBuilder();
        // Declared without a value. Every path of the first switch, its default included, assigns
        // it, and Java requires that before the null test after that switch can read it. The same
        // variable is then reused for the MTK lookup.
        String sz;
        // Starts as null because the MTK_2 lookup can finish without assigning it. The nested
        // switch in that lookup's default branch has no default of its own, so an id missing from
        // every MTK_2 case leaves this null and nothing is appended for that table.
        String strProto = null;

        // Standard table. Its ids fall into three groups: requests 1 through 110, unsolicited
        // messages 1000 through 1036, and the lone 11010. None of these ids is a case in the MTK
        // table or in the MTK_2 table, so a match here is always the only name in the result and
        // never gains a "/".
        switch (msgId) {
            // Requests run from 1 to 110 with no gaps, so any id in that range yields exactly one
            // "RIL_REQUEST_" name. For example, describe(1) returns "RIL_REQUEST_GET_SIM_STATUS"
            // and nothing more, because id 1 appears in no other table.
            case 1:
                // Standard names carry no table prefix, unlike the "MTK." and "MTK_2." names
                // further down. The prefix of each part of a result therefore shows which table
                // produced it, and an unprefixed part always comes first.
                sz = "RIL_REQUEST_GET_SIM_STATUS";
                break;
            case 2:
                sz = "RIL_REQUEST_ENTER_SIM_PIN";
                break;
            case 3:
                sz = "RIL_REQUEST_ENTER_SIM_PUK";
                break;
            case 4:
                sz = "RIL_REQUEST_ENTER_SIM_PIN2";
                break;
            case 5:
                sz = "RIL_REQUEST_ENTER_SIM_PUK2";
                break;
            case 6:
                sz = "RIL_REQUEST_CHANGE_SIM_PIN";
                break;
            case 7:
                sz = "RIL_REQUEST_CHANGE_SIM_PIN2";
                break;
            case 8:
                sz = "RIL_REQUEST_ENTER_NETWORK_DEPERSONALIZATION";
                break;
            case 9:
                sz = "RIL_REQUEST_GET_CURRENT_CALLS";
                break;
            case 10:
                sz = "RIL_REQUEST_DIAL";
                break;
            case 11:
                sz = "RIL_REQUEST_GET_IMSI";
                break;
            case 12:
                sz = "RIL_REQUEST_HANGUP";
                break;
            case 13:
                sz = "RIL_REQUEST_HANGUP_WAITING_OR_BACKGROUND";
                break;
            case 14:
                sz = "RIL_REQUEST_HANGUP_FOREGROUND_RESUME_BACKGROUND";
                break;
            case 15:
                sz = "RIL_REQUEST_SWITCH_WAITING_OR_HOLDING_AND_ACTIVE";
                break;
            case 16:
                sz = "RIL_REQUEST_CONFERENCE";
                break;
            case 17:
                sz = "RIL_REQUEST_UDUB";
                break;
            case 18:
                sz = "RIL_REQUEST_LAST_CALL_FAIL_CAUSE";
                break;
            case 19:
                sz = "RIL_REQUEST_SIGNAL_STRENGTH";
                break;
            case 20:
                sz = "RIL_REQUEST_VOICE_REGISTRATION_STATE";
                break;
            case 21:
                sz = "RIL_REQUEST_DATA_REGISTRATION_STATE";
                break;
            case 22:
                sz = "RIL_REQUEST_OPERATOR";
                break;
            case 23:
                sz = "RIL_REQUEST_RADIO_POWER";
                break;
            case 24:
                sz = "RIL_REQUEST_DTMF";
                break;
            case 25:
                sz = "RIL_REQUEST_SEND_SMS";
                break;
            case 26:
                sz = "RIL_REQUEST_SEND_SMS_EXPECT_MORE";
                break;
            case 27:
                sz = "RIL_REQUEST_SETUP_DATA_CALL";
                break;
            case 28:
                sz = "RIL_REQUEST_SIM_IO";
                break;
            case 29:
                sz = "RIL_REQUEST_SEND_USSD";
                break;
            case 30:
                sz = "RIL_REQUEST_CANCEL_USSD";
                break;
            case 31:
                sz = "RIL_REQUEST_GET_CLIR";
                break;
            case 32:
                sz = "RIL_REQUEST_SET_CLIR";
                break;
            case 33:
                sz = "RIL_REQUEST_QUERY_CALL_FORWARD_STATUS";
                break;
            case 34:
                sz = "RIL_REQUEST_SET_CALL_FORWARD";
                break;
            case 35:
                sz = "RIL_REQUEST_QUERY_CALL_WAITING";
                break;
            case 36:
                sz = "RIL_REQUEST_SET_CALL_WAITING";
                break;
            case 37:
                sz = "RIL_REQUEST_SMS_ACKNOWLEDGE";
                break;
            case 38:
                sz = "RIL_REQUEST_GET_IMEI";
                break;
            case 39:
                sz = "RIL_REQUEST_GET_IMEISV";
                break;
            case 40:
                sz = "RIL_REQUEST_ANSWER";
                break;
            case 41:
                sz = "RIL_REQUEST_DEACTIVATE_DATA_CALL";
                break;
            case 42:
                sz = "RIL_REQUEST_QUERY_FACILITY_LOCK";
                break;
            case 43:
                sz = "RIL_REQUEST_SET_FACILITY_LOCK";
                break;
            case 44:
                sz = "RIL_REQUEST_CHANGE_BARRING_PASSWORD";
                break;
            case 45:
                sz = "RIL_REQUEST_QUERY_NETWORK_SELECTION_MODE";
                break;
            case 46:
                sz = "RIL_REQUEST_SET_NETWORK_SELECTION_AUTOMATIC";
                break;
            case 47:
                sz = "RIL_REQUEST_SET_NETWORK_SELECTION_MANUAL";
                break;
            case 48:
                sz = "RIL_REQUEST_QUERY_AVAILABLE_NETWORKS";
                break;
            case 49:
                sz = "RIL_REQUEST_DTMF_START";
                break;
            case 50:
                sz = "RIL_REQUEST_DTMF_STOP";
                break;
            case 51:
                sz = "RIL_REQUEST_BASEBAND_VERSION";
                break;
            case 52:
                sz = "RIL_REQUEST_SEPARATE_CONNECTION";
                break;
            case 53:
                sz = "RIL_REQUEST_SET_MUTE";
                break;
            case 54:
                sz = "RIL_REQUEST_GET_MUTE";
                break;
            case 55:
                sz = "RIL_REQUEST_QUERY_CLIP";
                break;
            case 56:
                sz = "RIL_REQUEST_LAST_DATA_CALL_FAIL_CAUSE";
                break;
            case 57:
                sz = "RIL_REQUEST_DATA_CALL_LIST";
                break;
            case 58:
                sz = "RIL_REQUEST_RESET_RADIO";
                break;
            case 59:
                sz = "RIL_REQUEST_OEM_HOOK_RAW";
                break;
            case 60:
                sz = "RIL_REQUEST_OEM_HOOK_STRINGS";
                break;
            case 61:
                sz = "RIL_REQUEST_SCREEN_STATE";
                break;
            case 62:
                sz = "RIL_REQUEST_SET_SUPP_SVC_NOTIFICATION";
                break;
            case 63:
                sz = "RIL_REQUEST_WRITE_SMS_TO_SIM";
                break;
            case 64:
                sz = "RIL_REQUEST_DELETE_SMS_ON_SIM";
                break;
            case 65:
                sz = "RIL_REQUEST_SET_BAND_MODE";
                break;
            case 66:
                sz = "RIL_REQUEST_QUERY_AVAILABLE_BAND_MODE";
                break;
            case 67:
                sz = "RIL_REQUEST_STK_GET_PROFILE";
                break;
            case 68:
                sz = "RIL_REQUEST_STK_SET_PROFILE";
                break;
            case 69:
                sz = "RIL_REQUEST_STK_SEND_ENVELOPE_COMMAND";
                break;
            case 70:
                sz = "RIL_REQUEST_STK_SEND_TERMINAL_RESPONSE";
                break;
            case 71:
                sz = "RIL_REQUEST_STK_HANDLE_CALL_SETUP_REQUESTED_FROM_SIM";
                break;
            case 72:
                sz = "RIL_REQUEST_EXPLICIT_CALL_TRANSFER";
                break;
            case 73:
                sz = "RIL_REQUEST_SET_PREFERRED_NETWORK_TYPE";
                break;
            case 74:
                sz = "RIL_REQUEST_GET_PREFERRED_NETWORK_TYPE";
                break;
            case 75:
                sz = "RIL_REQUEST_GET_NEIGHBORING_CELL_IDS";
                break;
            case 76:
                sz = "RIL_REQUEST_SET_LOCATION_UPDATES";
                break;
            case 77:
                sz = "RIL_REQUEST_CDMA_SET_SUBSCRIPTION_SOURCE";
                break;
            case 78:
                sz = "RIL_REQUEST_CDMA_SET_ROAMING_PREFERENCE";
                break;
            case 79:
                sz = "RIL_REQUEST_CDMA_QUERY_ROAMING_PREFERENCE";
                break;
            case 80:
                sz = "RIL_REQUEST_SET_TTY_MODE";
                break;
            case 81:
                sz = "RIL_REQUEST_QUERY_TTY_MODE";
                break;
            case 82:
                sz = "RIL_REQUEST_CDMA_SET_PREFERRED_VOICE_PRIVACY_MODE";
                break;
            case 83:
                sz = "RIL_REQUEST_CDMA_QUERY_PREFERRED_VOICE_PRIVACY_MODE";
                break;
            case 84:
                sz = "RIL_REQUEST_CDMA_FLASH";
                break;
            case 85:
                sz = "RIL_REQUEST_CDMA_BURST_DTMF";
                break;
            case 86:
                sz = "RIL_REQUEST_CDMA_VALIDATE_AND_WRITE_AKEY";
                break;
            case 87:
                sz = "RIL_REQUEST_CDMA_SEND_SMS";
                break;
            case 88:
                sz = "RIL_REQUEST_CDMA_SMS_ACKNOWLEDGE";
                break;
            case 89:
                sz = "RIL_REQUEST_GSM_GET_BROADCAST_CONFIG";
                break;
            case 90:
                sz = "RIL_REQUEST_GSM_SET_BROADCAST_CONFIG";
                break;
            case 91:
                sz = "RIL_REQUEST_GSM_BROADCAST_ACTIVATION";
                break;
            case 92:
                sz = "RIL_REQUEST_CDMA_GET_BROADCAST_CONFIG";
                break;
            case 93:
                sz = "RIL_REQUEST_CDMA_SET_BROADCAST_CONFIG";
                break;
            case 94:
                sz = "RIL_REQUEST_CDMA_BROADCAST_ACTIVATION";
                break;
            case 95:
                sz = "RIL_REQUEST_CDMA_SUBSCRIPTION";
                break;
            case 96:
                sz = "RIL_REQUEST_CDMA_WRITE_SMS_TO_RUIM";
                break;
            case 97:
                sz = "RIL_REQUEST_CDMA_DELETE_SMS_ON_RUIM";
                break;
            case 98:
                sz = "RIL_REQUEST_DEVICE_IDENTITY";
                break;
            case 99:
                sz = "RIL_REQUEST_EXIT_EMERGENCY_CALLBACK_MODE";
                break;
            case 100:
                sz = "RIL_REQUEST_GET_SMSC_ADDRESS";
                break;
            case 101:
                sz = "RIL_REQUEST_SET_SMSC_ADDRESS";
                break;
            case 102:
                sz = "RIL_REQUEST_REPORT_SMS_MEMORY_STATUS";
                break;
            case 103:
                sz = "RIL_REQUEST_REPORT_STK_SERVICE_IS_RUNNING";
                break;
            case 104:
                sz = "RIL_REQUEST_CDMA_GET_SUBSCRIPTION_SOURCE";
                break;
            case 105:
                sz = "RIL_REQUEST_ISIM_AUTHENTICATION";
                break;
            case 106:
                sz = "RIL_REQUEST_ACKNOWLEDGE_INCOMING_GSM_SMS_WITH_PDU";
                break;
            case 107:
                sz = "RIL_REQUEST_STK_SEND_ENVELOPE_WITH_STATUS";
                break;
            case 108:
                sz = "RIL_REQUEST_VOICE_RADIO_TECH";
                break;
            case 109:
                sz = "RIL_REQUEST_GET_CELL_INFO_LIST";
                break;
            // 110 is the last standard request id. Ids 111 through 129 match no table, and 130 and
            // 131 are named only by MTK_2. So describe(111) returns "RIL_UNKNOWN_ID(0x0000006f)",
            // while describe(130) returns "MTK_2.RIL_REQUEST_GET_PHONE_RAT_FAMILY".
            case 110:
                sz = "RIL_REQUEST_SET_UNSOL_CELL_INFO_LIST_RATE";
                break;
            // Unsolicited ids start at 1000 and run without gaps to 1036. Ids 1037 to 1041 match
            // nothing in any table, and 1042 is named only by MTK_2, so describe(1042) returns
            // "MTK_2.RIL_UNSOL_SET_PHONE_RAT_FAMILY_COMPLETE" with no separator.
            case 1000:
                sz = "RIL_UNSOL_RESPONSE_RADIO_STATE_CHANGED";
                break;
            case 1001:
                sz = "RIL_UNSOL_RESPONSE_CALL_STATE_CHANGED";
                break;
            case 1002:
                sz = "RIL_UNSOL_RESPONSE_VOICE_NETWORK_STATE_CHANGED";
                break;
            case 1003:
                sz = "RIL_UNSOL_RESPONSE_NEW_SMS";
                break;
            case 1004:
                sz = "RIL_UNSOL_RESPONSE_NEW_SMS_STATUS_REPORT";
                break;
            case 1005:
                sz = "RIL_UNSOL_RESPONSE_NEW_SMS_ON_SIM";
                break;
            case 1006:
                sz = "RIL_UNSOL_ON_USSD";
                break;
            case 1007:
                sz = "RIL_UNSOL_ON_USSD_REQUEST";
                break;
            case 1008:
                sz = "RIL_UNSOL_NITZ_TIME_RECEIVED";
                break;
            case 1009:
                sz = "RIL_UNSOL_SIGNAL_STRENGTH";
                break;
            case 1010:
                sz = "RIL_UNSOL_DATA_CALL_LIST_CHANGED";
                break;
            case 1011:
                sz = "RIL_UNSOL_SUPP_SVC_NOTIFICATION";
                break;
            case 1012:
                sz = "RIL_UNSOL_STK_SESSION_END";
                break;
            case 1013:
                sz = "RIL_UNSOL_STK_PROACTIVE_COMMAND";
                break;
            case 1014:
                sz = "RIL_UNSOL_STK_EVENT_NOTIFY";
                break;
            case 1015:
                sz = "RIL_UNSOL_STK_CALL_SETUP";
                break;
            case 1016:
                sz = "RIL_UNSOL_SIM_SMS_STORAGE_FULL";
                break;
            case 1017:
                sz = "RIL_UNSOL_SIM_REFRESH";
                break;
            case 1018:
                sz = "RIL_UNSOL_CALL_RING";
                break;
            case 1019:
                sz = "RIL_UNSOL_RESPONSE_SIM_STATUS_CHANGED";
                break;
            case 1020:
                sz = "RIL_UNSOL_RESPONSE_CDMA_NEW_SMS";
                break;
            case 1021:
                sz = "RIL_UNSOL_RESPONSE_NEW_BROADCAST_SMS";
                break;
            case 1022:
                sz = "RIL_UNSOL_CDMA_RUIM_SMS_STORAGE_FULL";
                break;
            case 1023:
                sz = "RIL_UNSOL_RESTRICTED_STATE_CHANGED";
                break;
            case 1024:
                sz = "RIL_UNSOL_ENTER_EMERGENCY_CALLBACK_MODE";
                break;
            case 1025:
                sz = "RIL_UNSOL_CDMA_CALL_WAITING";
                break;
            case 1026:
                sz = "RIL_UNSOL_CDMA_OTA_PROVISION_STATUS";
                break;
            case 1027:
                sz = "RIL_UNSOL_CDMA_INFO_REC";
                break;
            case 1028:
                sz = "RIL_UNSOL_OEM_HOOK_RAW";
                break;
            case 1029:
                sz = "RIL_UNSOL_RINGBACK_TONE";
                break;
            case 1030:
                sz = "RIL_UNSOL_RESEND_INCALL_MUTE";
                break;
            case 1031:
                sz = "RIL_UNSOL_CDMA_SUBSCRIPTION_SOURCE_CHANGED";
                break;
            case 1032:
                sz = "RIL_UNSOl_CDMA_PRL_CHANGED";
                break;
            case 1033:
                sz = "RIL_UNSOL_EXIT_EMERGENCY_CALLBACK_MODE";
                break;
            case 1034:
                sz = "RIL_UNSOL_RIL_CONNECTED";
                break;
            case 1035:
                sz = "RIL_UNSOL_VOICE_RADIO_TECH_CHANGED";
                break;
            case 1036:
                sz = "RIL_UNSOL_CELL_INFO_LIST";
                break;
            // The only id above 5007 in any of the three tables, and it is checked only here.
            // describe(11010) therefore returns "RIL_UNSOL_SAMSUNG_AM" alone, while a neighbour
            // such as 11009 falls through to the unknown-id label.
            case 11010:
                sz = "RIL_UNSOL_SAMSUNG_AM";
                break;
            // The explicit null is required. Without it sz would be unassigned for unmatched ids,
            // and the null test that follows would not compile.
            default:
                sz = null;
                break;
        }

        // The name is appended without a separator because the buffer is always empty at this
        // point; this is the first possible write.
        if (sz != null) {
            sb.append(sz);
        }

        // MTK table, reusing sz. Requests run from 2000 to 2075 and unsolicited messages from 3000
        // to 3029, both without gaps. Every one of these ids is also a case in the MTK_2 table, so
        // an MTK match is always followed by an MTK_2 name, joined by "/".
        switch (msgId) {
            // The same number can mean different messages in the two vendor tables. Here 2000 is
            // HANGUP_ALL, but in MTK_2 it is GET_COLP, so describe(2000) returns
            // "MTK.RIL_REQUEST_HANGUP_ALL/MTK_2.RIL_REQUEST_GET_COLP". The MTK_2 name HANGUP_ALL
            // sits at 2084, where the result is just "MTK_2.RIL_REQUEST_HANGUP_ALL".
            case 2000:
                sz = "MTK.RIL_REQUEST_HANGUP_ALL";
                break;
            // GET_COLP is 2001 here but 2000 in MTK_2, so names that match between the two tables
            // sit one id apart in this stretch. For example, describe(2001) returns
            // "MTK.RIL_REQUEST_GET_COLP/MTK_2.RIL_REQUEST_SET_COLP".
            case 2001:
                sz = "MTK.RIL_REQUEST_GET_COLP";
                break;
            case 2002:
                sz = "MTK.RIL_REQUEST_SET_COLP";
                break;
            case 2003:
                sz = "MTK.RIL_REQUEST_GET_COLR";
                break;
            case 2004:
                sz = "MTK.RIL_REQUEST_GET_CCM";
                break;
            case 2005:
                sz = "MTK.RIL_REQUEST_GET_ACM";
                break;
            case 2006:
                sz = "MTK.RIL_REQUEST_GET_ACMMAX";
                break;
            case 2007:
                sz = "MTK.RIL_REQUEST_GET_PPU_AND_CURRENCY";
                break;
            case 2008:
                sz = "MTK.RIL_REQUEST_SET_ACMMAX";
                break;
            case 2009:
                sz = "MTK.RIL_REQUEST_RESET_ACM";
                break;
            case 2010:
                sz = "MTK.RIL_REQUEST_SET_PPU_AND_CURRENCY";
                break;
            // The one-id shift continues here: DUAL_SIM_MODE_SWITCH is 2012 in this table and 2011
            // in MTK_2. So describe(2011) returns
            // "MTK.RIL_REQUEST_RADIO_POWEROFF/MTK_2.RIL_REQUEST_DUAL_SIM_MODE_SWITCH", and
            // describe(2010) pairs SET_PPU_AND_CURRENCY with MODEM_POWEROFF.
            case 2011:
                sz = "MTK.RIL_REQUEST_RADIO_POWEROFF";
                break;
            case 2012:
                sz = "MTK.RIL_REQUEST_DUAL_SIM_MODE_SWITCH";
                break;
            case 2013:
                sz = "MTK.RIL_REQUEST_QUERY_PHB_STORAGE_INFO";
                break;
            case 2014:
                sz = "MTK.RIL_REQUEST_WRITE_PHB_ENTRY";
                break;
            case 2015:
                sz = "MTK.RIL_REQUEST_READ_PHB_ENTRY";
                break;
            case 2016:
                sz = "MTK.RIL_REQUEST_SET_GPRS_CONNECT_TYPE";
                break;
            case 2017:
                sz = "MTK.RIL_REQUEST_SET_GPRS_TRANSFER_TYPE";
                break;
            case 2018:
                sz = "MTK.RIL_REQUEST_MOBILEREVISION_AND_IMEI";
                break;
            case 2019:
                sz = "MTK.RIL_REQUEST_QUERY_SIM_NETWORK_LOCK";
                break;
            case 2020:
                sz = "MTK.RIL_REQUEST_SET_SIM_NETWORK_LOCK";
                break;
            case 2021:
                sz = "MTK.RIL_REQUEST_SET_SCRI";
                break;
            // No MTK_2 case carries this name, so the gap between the two tables grows to two ids
            // after it. BTSIM_CONNECT is 2023 here and 2021 in MTK_2, and describe(2022) returns
            // "MTK.RIL_REQUEST_VT_DIAL/MTK_2.RIL_REQUEST_BTSIM_DISCONNECT_OR_POWEROFF".
            case 2022:
                sz = "MTK.RIL_REQUEST_VT_DIAL";
                break;
            case 2023:
                sz = "MTK.RIL_REQUEST_BTSIM_CONNECT";
                break;
            case 2024:
                sz = "MTK.RIL_REQUEST_BTSIM_DISCONNECT_OR_POWEROFF";
                break;
            case 2025:
                sz = "MTK.RIL_REQUEST_BTSIM_POWERON_OR_RESETSIM";
                break;
            case 2026:
                sz = "MTK.RIL_REQUEST_BTSIM_TRANSFERAPDU";
                break;
            // EMERGENCY_DIAL has a namesake in MTK_2 only at 2087, far from this id.
            // describe(2027) returns
            // "MTK.RIL_REQUEST_EMERGENCY_DIAL/MTK_2.RIL_REQUEST_USIM_AUTHENTICATION", and
            // describe(2087) returns only the MTK_2 emergency name.
            case 2027:
                sz = "MTK.RIL_REQUEST_EMERGENCY_DIAL";
                break;
            case 2028:
                sz = "MTK.RIL_REQUEST_SET_NETWORK_SELECTION_MANUAL_WITH_ACT";
                break;
            case 2029:
                sz = "MTK.RIL_REQUEST_QUERY_ICCID";
                break;
            case 2030:
                sz = "MTK.RIL_REQUEST_SIM_AUTHENTICATION";
                break;
            // USIM_AUTHENTICATION is 2031 here and 2027 in MTK_2. The same name can therefore turn
            // up twice in one result set only across different ids, never twice for the same id:
            // describe(2031) gives
            // "MTK.RIL_REQUEST_USIM_AUTHENTICATION/MTK_2.RIL_REQUEST_GET_PHONE_CAPABILITY".
            case 2031:
                sz = "MTK.RIL_REQUEST_USIM_AUTHENTICATION";
                break;
            case 2032:
                sz = "MTK.RIL_REQUEST_VOICE_ACCEPT";
                break;
            case 2033:
                sz = "MTK.RIL_REQUEST_RADIO_POWERON";
                break;
            case 2034:
                sz = "MTK.RIL_REQUEST_GET_SMS_SIM_MEM_STATUS";
                break;
            case 2035:
                sz = "MTK.RIL_REQUEST_FORCE_RELEASE_CALL";
                break;
            case 2036:
                sz = "MTK.RIL_REQUEST_SET_CALL_INDICATION";
                break;
            case 2037:
                sz = "MTK.RIL_REQUEST_REPLACE_VT_CALL";
                break;
            case 2038:
                sz = "MTK.RIL_REQUEST_GET_3G_CAPABILITY";
                break;
            case 2039:
                sz = "MTK.RIL_REQUEST_SET_3G_CAPABILITY";
                break;
            case 2040:
                sz = "MTK.RIL_REQUEST_GET_POL_CAPABILITY";
                break;
            case 2041:
                sz = "MTK.RIL_REQUEST_GET_POL_LIST";
                break;
            case 2042:
                sz = "MTK.RIL_REQUEST_SET_POL_ENTRY";
                break;
            case 2043:
                sz = "MTK.RIL_REQUEST_QUERY_UPB_CAPABILITY";
                break;
            case 2044:
                sz = "MTK.RIL_REQUEST_EDIT_UPB_ENTRY";
                break;
            case 2045:
                sz = "MTK.RIL_REQUEST_DELETE_UPB_ENTRY";
                break;
            case 2046:
                sz = "MTK.RIL_REQUEST_READ_UPB_GAS_LIST";
                break;
            case 2047:
                sz = "MTK.RIL_REQUEST_READ_UPB_GRP";
                break;
            case 2048:
                sz = "MTK.RIL_REQUEST_WRITE_UPB_GRP";
                break;
            case 2049:
                sz = "MTK.RIL_REQUEST_DISABLE_VT_CAPABILITY";
                break;
            case 2050:
                sz = "MTK.RIL_REQUEST_HANGUP_ALL_EX";
                break;
            // From SET_SIM_RECOVERY_ON through SIM_TRANSMIT_BASIC, each name here has an id
            // exactly ten above its MTK_2 namesake. For example, 2051 here is 2041 there, and 2063
            // here is 2053 there. describe(2051) therefore returns
            // "MTK.RIL_REQUEST_SET_SIM_RECOVERY_ON/MTK_2.RIL_REQUEST_GET_SMS_PARAMS".
            case 2051:
                sz = "MTK.RIL_REQUEST_SET_SIM_RECOVERY_ON";
                break;
            case 2052:
                sz = "MTK.RIL_REQUEST_GET_SIM_RECOVERY_ON";
                break;
            case 2053:
                sz = "MTK.RIL_REQUEST_SET_TRM";
                break;
            case 2054:
                sz = "MTK.RIL_REQUEST_DETECT_SIM_MISSING";
                break;
            case 2055:
                sz = "MTK.RIL_REQUEST_GET_CALIBRATION_DATA";
                break;
            case 2056:
                sz = "MTK.RIL_REQUEST_GET_PHB_STRING_LENGTH";
                break;
            case 2057:
                sz = "MTK.RIL_REQUEST_GET_PHB_MEM_STORAGE";
                break;
            case 2058:
                sz = "MTK.RIL_REQUEST_SET_PHB_MEM_STORAGE";
                break;
            case 2059:
                sz = "MTK.RIL_REQUEST_READ_PHB_ENTRY_EXT";
                break;
            case 2060:
                sz = "MTK.RIL_REQUEST_WRITE_PHB_ENTRY_EXT";
                break;
            case 2061:
                sz = "MTK.RIL_REQUEST_GET_SMS_PARAMS";
                break;
            case 2062:
                sz = "MTK.RIL_REQUEST_SET_SMS_PARAMS";
                break;
            case 2063:
                sz = "MTK.RIL_REQUEST_SIM_TRANSMIT_BASIC";
                break;
            // SIM_OPEN_CHANNEL and SIM_CLOSE_CHANNEL have no case of the same name in MTK_2, and
            // past them the gap widens to twelve. SIM_TRANSMIT_CHANNEL is 2066 here and 2054
            // there, and DETACH_PS is 2074 here and 2062 there.
            case 2064:
                sz = "MTK.RIL_REQUEST_SIM_OPEN_CHANNEL";
                break;
            case 2065:
                sz = "MTK.RIL_REQUEST_SIM_CLOSE_CHANNEL";
                break;
            case 2066:
                sz = "MTK.RIL_REQUEST_SIM_TRANSMIT_CHANNEL";
                break;
            case 2067:
                sz = "MTK.RIL_REQUEST_SIM_GET_ATR";
                break;
            case 2068:
                sz = "MTK.RIL_REQUEST_SET_CB_CHANNEL_CONFIG_INFO";
                break;
            case 2069:
                sz = "MTK.RIL_REQUEST_SET_CB_LANGUAGE_CONFIG_INFO";
                break;
            case 2070:
                sz = "MTK.RIL_REQUEST_GET_CB_CONFIG_INFO";
                break;
            case 2071:
                sz = "MTK.RIL_REQUEST_SET_ALL_CB_LANGUAGE_ON";
                break;
            case 2072:
                sz = "MTK.RIL_REQUEST_SET_ETWS";
                break;
            case 2073:
                sz = "MTK.RIL_REQUEST_SET_FD_MODE";
                break;
            case 2074:
                sz = "MTK.RIL_REQUEST_DETACH_PS";
                break;
            case 2075:
                sz = "MTK.RIL_REQUEST_SIM_OPEN_CHANNEL_WITH_SW";
                break;
            // Unsolicited MTK ids restart at 3000. describe(3000) returns
            // "MTK.RIL_UNSOL_NEIGHBORING_CELL_INFO/MTK_2.RIL_UNSOL_NEIGHBORING_CELL_INFO", where
            // both vendor names agree, as they also do at 3001. By contrast, 3002 gives
            // "MTK.RIL_UNSOL_CALL_FORWARDING/MTK_2.RIL_UNSOL_PHB_READY_NOTIFICATION".
            case 3000:
                sz = "MTK.RIL_UNSOL_NEIGHBORING_CELL_INFO";
                break;
            case 3001:
                sz = "MTK.RIL_UNSOL_NETWORK_INFO";
                break;
            case 3002:
                sz = "MTK.RIL_UNSOL_CALL_FORWARDING";
                break;
            case 3003:
                sz = "MTK.RIL_UNSOL_CRSS_NOTIFICATION";
                break;
            case 3004:
                sz = "MTK.RIL_UNSOL_CALL_PROGRESS_INFO";
                break;
            case 3005:
                sz = "MTK.RIL_UNSOL_PHB_READY_NOTIFICATION";
                break;
            case 3006:
                sz = "MTK.RIL_UNSOL_SPEECH_INFO";
                break;
            case 3007:
                sz = "MTK.RIL_UNSOL_SIM_INSERTED_STATUS";
                break;
            case 3008:
                sz = "MTK.RIL_UNSOL_RADIO_TEMPORARILY_UNAVAILABLE";
                break;
            case 3009:
                sz = "MTK.RIL_UNSOL_ME_SMS_STORAGE_FULL";
                break;
            case 3010:
                sz = "MTK.RIL_UNSOL_SMS_READY_NOTIFICATION";
                break;
            case 3011:
                sz = "MTK.RIL_UNSOL_SCRI_RESULT";
                break;
            case 3012:
                sz = "MTK.RIL_UNSOL_VT_STATUS_INFO";
                break;
            case 3013:
                sz = "MTK.RIL_UNSOL_VT_RING_INFO";
                break;
            case 3014:
                sz = "MTK.RIL_UNSOL_INCOMING_CALL_INDICATION";
                break;
            case 3015:
                sz = "MTK.RIL_UNSOL_SIM_MISSING";
                break;
            case 3016:
                sz = "MTK.RIL_UNSOL_GPRS_DETACH";
                break;
            case 3017:
                sz = "MTK.RIL_UNSOL_ATCI_RESPONSE";
                break;
            case 3018:
                sz = "MTK.RIL_UNSOL_SIM_RECOVERY";
                break;
            case 3019:
                sz = "MTK.RIL_UNSOL_VIRTUAL_SIM_ON";
                break;
            case 3020:
                sz = "MTK.RIL_UNSOL_VIRTUAL_SIM_OFF";
                break;
            case 3021:
                sz = "MTK.RIL_UNSOL_INVALID_SIM";
                break;
            case 3022:
                sz = "MTK.RIL_UNSOL_RESPONSE_PS_NETWORK_STATE_CHANGED";
                break;
            case 3023:
                sz = "MTK.RIL_UNSOL_RESPONSE_ACMT";
                break;
            case 3024:
                sz = "MTK.RIL_UNSOL_EF_CSP_PLMN_MODE_BIT";
                break;
            case 3025:
                sz = "MTK.RIL_UNSOL_IMEI_LOCK";
                break;
            case 3026:
                sz = "MTK.RIL_UNSOL_RESPONSE_MMRR_STATUS_CHANGED";
                break;
            case 3027:
                sz = "MTK.RIL_UNSOL_SIM_PLUG_OUT";
                break;
            case 3028:
                sz = "MTK.RIL_UNSOL_SIM_PLUG_IN";
                break;
            // The last MTK id. Its name is at 3022 in MTK_2, so describe(3029) returns
            // "MTK.RIL_UNSOL_RESPONSE_ETWS_NOTIFICATION/MTK_2.RIL_UNSOL_APPLICATION_SESSION_ID_CHANGED".
            // Meanwhile describe(3022) returns
            // "MTK.RIL_UNSOL_RESPONSE_PS_NETWORK_STATE_CHANGED/MTK_2.RIL_UNSOL_RESPONSE_ETWS_NOTIFICATION".
            case 3029:
                sz = "MTK.RIL_UNSOL_RESPONSE_ETWS_NOTIFICATION";
                break;
            // Resetting to null matters because sz still holds the standard name for ids such as
            // 1. Without this reset, describe(1) would append that name a second time and return
            // "RIL_REQUEST_GET_SIM_STATUS/RIL_REQUEST_GET_SIM_STATUS".
            default:
                sz = null;
                break;
        }

        // Thanks to the reset in the default branch above, only a name found by this MTK lookup
        // can reach the buffer here.
        if (sz != null) {
            // A separator is written only when an earlier name is already in the buffer, so the
            // result never starts with "/" and never has two separators in a row.
            if (sb.length() > 0) {
                sb.append("/");
            }

            sb.append(sz);
        }

        // MTK_2 table, written into its own variable. Its cases are split across two switches. The
        // outer one holds 130, 131, 1042 and the requests 2000 through 2113. Every other id goes
        // to its default branch, where a nested switch holds the unsolicited ids 3000 to 3057, the
        // requests 4000 to 4019 and the unsolicited ids 5000 to 5007.
        switch (msgId) {
            // This id, 131 and 1042 below sit in the gaps after the standard request and
            // unsolicited ranges. For 130 the buffer is therefore still empty, and the result is
            // "MTK_2.RIL_REQUEST_GET_PHONE_RAT_FAMILY" with no separator.
            case 130:
                strProto = "MTK_2.RIL_REQUEST_GET_PHONE_RAT_FAMILY";
                break;
            case 131:
                strProto = "MTK_2.RIL_REQUEST_SET_PHONE_RAT_FAMILY";
                break;
            case 1042:
                strProto = "MTK_2.RIL_UNSOL_SET_PHONE_RAT_FAMILY_COMPLETE";
                break;
            // Requests from here run without gaps to 2113. Ids 2000 through 2075 overlap the MTK
            // table, so for those this name lands after a "/". Ids 2076 through 2113 return the
            // MTK_2 name alone; for example, describe(2100) gives
            // "MTK_2.RIL_REQUEST_MODIFY_DATA_CALL".
            case 2000:
                strProto = "MTK_2.RIL_REQUEST_GET_COLP";
                break;
            case 2001:
                strProto = "MTK_2.RIL_REQUEST_SET_COLP";
                break;
            case 2002:
                strProto = "MTK_2.RIL_REQUEST_GET_COLR";
                break;
            case 2003:
                strProto = "MTK_2.RIL_REQUEST_GET_CCM";
                break;
            case 2004:
                strProto = "MTK_2.RIL_REQUEST_GET_ACM";
                break;
            case 2005:
                strProto = "MTK_2.RIL_REQUEST_GET_ACMMAX";
                break;
            case 2006:
                strProto = "MTK_2.RIL_REQUEST_GET_PPU_AND_CURRENCY";
                break;
            case 2007:
                strProto = "MTK_2.RIL_REQUEST_SET_ACMMAX";
                break;
            case 2008:
                strProto = "MTK_2.RIL_REQUEST_RESET_ACM";
                break;
            case 2009:
                strProto = "MTK_2.RIL_REQUEST_SET_PPU_AND_CURRENCY";
                break;
            // Same id, unrelated meanings: describe(2010) yields
            // "MTK.RIL_REQUEST_SET_PPU_AND_CURRENCY/MTK_2.RIL_REQUEST_MODEM_POWEROFF". The MTK
            // name RADIO_POWEROFF sits one id higher, at 2011.
            case 2010:
                strProto = "MTK_2.RIL_REQUEST_MODEM_POWEROFF";
                break;
            case 2011:
                strProto = "MTK_2.RIL_REQUEST_DUAL_SIM_MODE_SWITCH";
                break;
            case 2012:
                strProto = "MTK_2.RIL_REQUEST_QUERY_PHB_STORAGE_INFO";
                break;
            case 2013:
                strProto = "MTK_2.RIL_REQUEST_WRITE_PHB_ENTRY";
                break;
            case 2014:
                strProto = "MTK_2.RIL_REQUEST_READ_PHB_ENTRY";
                break;
            case 2015:
                strProto = "MTK_2.RIL_REQUEST_SET_GPRS_CONNECT_TYPE";
                break;
            case 2016:
                strProto = "MTK_2.RIL_REQUEST_SET_GPRS_TRANSFER_TYPE";
                break;
            case 2017:
                strProto = "MTK_2.RIL_REQUEST_MOBILEREVISION_AND_IMEI";
                break;
            case 2018:
                strProto = "MTK_2.RIL_REQUEST_QUERY_SIM_NETWORK_LOCK";
                break;
            case 2019:
                strProto = "MTK_2.RIL_REQUEST_SET_SIM_NETWORK_LOCK";
                break;
            case 2020:
                strProto = "MTK_2.RIL_REQUEST_SET_SCRI";
                break;
            case 2021:
                strProto = "MTK_2.RIL_REQUEST_BTSIM_CONNECT";
                break;
            case 2022:
                strProto = "MTK_2.RIL_REQUEST_BTSIM_DISCONNECT_OR_POWEROFF";
                break;
            case 2023:
                strProto = "MTK_2.RIL_REQUEST_BTSIM_POWERON_OR_RESETSIM";
                break;
            case 2024:
                strProto = "MTK_2.RIL_REQUEST_BTSIM_TRANSFERAPDU";
                break;
            case 2025:
                strProto = "MTK_2.RIL_REQUEST_SET_NETWORK_SELECTION_MANUAL_WITH_ACT";
                break;
            case 2026:
                strProto = "MTK_2.RIL_REQUEST_QUERY_ICCID";
                break;
            case 2027:
                strProto = "MTK_2.RIL_REQUEST_USIM_AUTHENTICATION";
                break;
            case 2028:
                strProto = "MTK_2.RIL_REQUEST_MODEM_POWERON";
                break;
            case 2029:
                strProto = "MTK_2.RIL_REQUEST_GET_SMS_SIM_MEM_STATUS";
                break;
            case 2030:
                strProto = "MTK_2.RIL_REQUEST_GET_PHONE_CAPABILITY";
                break;
            case 2031:
                strProto = "MTK_2.RIL_REQUEST_SET_PHONE_CAPABILITY";
                break;
            case 2032:
                strProto = "MTK_2.RIL_REQUEST_GET_POL_CAPABILITY";
                break;
            case 2033:
                strProto = "MTK_2.RIL_REQUEST_GET_POL_LIST";
                break;
            case 2034:
                strProto = "MTK_2.RIL_REQUEST_SET_POL_ENTRY";
                break;
            case 2035:
                strProto = "MTK_2.RIL_REQUEST_QUERY_UPB_CAPABILITY";
                break;
            case 2036:
                strProto = "MTK_2.RIL_REQUEST_EDIT_UPB_ENTRY";
                break;
            case 2037:
                strProto = "MTK_2.RIL_REQUEST_DELETE_UPB_ENTRY";
                break;
            case 2038:
                strProto = "MTK_2.RIL_REQUEST_READ_UPB_GAS_LIST";
                break;
            case 2039:
                strProto = "MTK_2.RIL_REQUEST_READ_UPB_GRP";
                break;
            case 2040:
                strProto = "MTK_2.RIL_REQUEST_WRITE_UPB_GRP";
                break;
            case 2041:
                strProto = "MTK_2.RIL_REQUEST_SET_SIM_RECOVERY_ON";
                break;
            case 2042:
                strProto = "MTK_2.RIL_REQUEST_GET_SIM_RECOVERY_ON";
                break;
            case 2043:
                strProto = "MTK_2.RIL_REQUEST_SET_TRM";
                break;
            case 2044:
                strProto = "MTK_2.RIL_REQUEST_DETECT_SIM_MISSING";
                break;
            case 2045:
                strProto = "MTK_2.RIL_REQUEST_GET_CALIBRATION_DATA";
                break;
            case 2046:
                strProto = "MTK_2.RIL_REQUEST_GET_PHB_STRING_LENGTH";
                break;
            case 2047:
                strProto = "MTK_2.RIL_REQUEST_GET_PHB_MEM_STORAGE";
                break;
            case 2048:
                strProto = "MTK_2.RIL_REQUEST_SET_PHB_MEM_STORAGE";
                break;
            case 2049:
                strProto = "MTK_2.RIL_REQUEST_READ_PHB_ENTRY_EXT";
                break;
            case 2050:
                strProto = "MTK_2.RIL_REQUEST_WRITE_PHB_ENTRY_EXT";
                break;
            case 2051:
                strProto = "MTK_2.RIL_REQUEST_GET_SMS_PARAMS";
                break;
            case 2052:
                strProto = "MTK_2.RIL_REQUEST_SET_SMS_PARAMS";
                break;
            case 2053:
                strProto = "MTK_2.RIL_REQUEST_SIM_TRANSMIT_BASIC";
                break;
            case 2054:
                strProto = "MTK_2.RIL_REQUEST_SIM_TRANSMIT_CHANNEL";
                break;
            case 2055:
                strProto = "MTK_2.RIL_REQUEST_SIM_GET_ATR";
                break;
            case 2056:
                strProto = "MTK_2.RIL_REQUEST_SET_CB_CHANNEL_CONFIG_INFO";
                break;
            case 2057:
                strProto = "MTK_2.RIL_REQUEST_SET_CB_LANGUAGE_CONFIG_INFO";
                break;
            case 2058:
                strProto = "MTK_2.RIL_REQUEST_GET_CB_CONFIG_INFO";
                break;
            case 2059:
                strProto = "MTK_2.RIL_REQUEST_SET_ALL_CB_LANGUAGE_ON";
                break;
            case 2060:
                strProto = "MTK_2.RIL_REQUEST_SET_ETWS";
                break;
            case 2061:
                strProto = "MTK_2.RIL_REQUEST_SET_FD_MODE";
                break;
            case 2062:
                strProto = "MTK_2.RIL_REQUEST_DETACH_PS";
                break;
            case 2063:
                strProto = "MTK_2.RIL_REQUEST_SIM_OPEN_CHANNEL_WITH_SW";
                break;
            case 2064:
                strProto = "MTK_2.RIL_REQUEST_SET_REG_SUSPEND_ENABLED";
                break;
            case 2065:
                strProto = "MTK_2.RIL_REQUEST_RESUME_REGISTRATION";
                break;
            case 2066:
                strProto = "MTK_2.RIL_REQUEST_STORE_MODEM_TYPE";
                break;
            case 2067:
                strProto = "MTK_2.RIL_REQUEST_QUERY_MODEM_TYPE";
                break;
            case 2068:
                strProto = "MTK_2.RIL_REQUEST_SIM_INTERFACE_SWITCH";
                break;
            case 2069:
                strProto = "MTK_2.RIL_REQUEST_UICC_SELECT_APPLICATION";
                break;
            case 2070:
                strProto = "MTK_2.RIL_REQUEST_UICC_DEACTIVATE_APPLICATION";
                break;
            case 2071:
                strProto = "MTK_2.RIL_REQUEST_UICC_APPLICATION_IO";
                break;
            case 2072:
                strProto = "MTK_2.RIL_REQUEST_UICC_AKA_AUTHENTICATE";
                break;
            case 2073:
                strProto = "MTK_2.RIL_REQUEST_UICC_GBA_AUTHENTICATE_BOOTSTRAP";
                break;
            case 2074:
                strProto = "MTK_2.RIL_REQUEST_UICC_GBA_AUTHENTICATE_NAF";
                break;
            // 2075 is the highest id shared with the MTK request range, where it names
            // SIM_OPEN_CHANNEL_WITH_SW. That name is 2063 in this table, so describe(2075) gives
            // "MTK.RIL_REQUEST_SIM_OPEN_CHANNEL_WITH_SW/MTK_2.RIL_REQUEST_STK_EVDL_CALL_BY_AP".
            case 2075:
                strProto = "MTK_2.RIL_REQUEST_STK_EVDL_CALL_BY_AP";
                break;
            case 2076:
                strProto = "MTK_2.RIL_REQUEST_GET_FEMTOCELL_LIST";
                break;
            case 2077:
                strProto = "MTK_2.RIL_REQUEST_ABORT_FEMTOCELL_LIST";
                break;
            case 2078:
                strProto = "MTK_2.RIL_REQUEST_SELECT_FEMTOCELL";
                break;
            case 2079:
                strProto = "MTK_2.RIL_REQUEST_SEND_OPLMN";
                break;
            case 2080:
                strProto = "MTK_2.RIL_REQUEST_GET_OPLMN_VERSION";
                break;
            case 2081:
                strProto = "MTK_2.RIL_REQUEST_ABORT_QUERY_AVAILABLE_NETWORKS";
                break;
            case 2082:
                strProto = "MTK_2.RIL_REQUEST_DIAL_UP_CSD";
                break;
            case 2083:
                strProto = "MTK_2.RIL_REQUEST_SET_TELEPHONY_MODE";
                break;
            case 2084:
                strProto = "MTK_2.RIL_REQUEST_HANGUP_ALL";
                break;
            case 2085:
                strProto = "MTK_2.RIL_REQUEST_FORCE_RELEASE_CALL";
                break;
            case 2086:
                strProto = "MTK_2.RIL_REQUEST_SET_CALL_INDICATION";
                break;
            case 2087:
                strProto = "MTK_2.RIL_REQUEST_EMERGENCY_DIAL";
                break;
            case 2088:
                strProto = "MTK_2.RIL_REQUEST_SET_ECC_SERVICE_CATEGORY";
                break;
            case 2089:
                strProto = "MTK_2.RIL_REQUEST_SET_ECC_LIST";
                break;
            case 2090:
                strProto = "MTK_2.RIL_REQUEST_GENERAL_SIM_AUTH";
                break;
            case 2091:
                strProto = "MTK_2.RIL_REQUEST_OPEN_ICC_APPLICATION";
                break;
            case 2092:
                strProto = "MTK_2.RIL_REQUEST_GET_ICC_APPLICATION_STATUS";
                break;
            case 2093:
                strProto = "MTK_2.RIL_REQUEST_SIM_IO_EX";
                break;
            case 2094:
                strProto = "MTK_2.RIL_REQUEST_SET_IMS_ENABLE";
                break;
            case 2095:
                strProto = "MTK_2.RIL_REQUEST_QUERY_AVAILABLE_NETWORKS_WITH_ACT";
                break;
            case 2096:
                strProto = "MTK_2.RIL_REQUEST_SEND_CNAP";
                break;
            case 2097:
                strProto = "MTK_2.RIL_REQUEST_SET_CLIP";
                break;
            case 2098:
                strProto = "MTK_2.RIL_REQUEST_SETUP_DEDICATE_DATA_CALL";
                break;
            case 2099:
                strProto = "MTK_2.RIL_REQUEST_DEACTIVATE_DEDICATE_DATA_CALL";
                break;
            case 2100:
                strProto = "MTK_2.RIL_REQUEST_MODIFY_DATA_CALL";
                break;
            case 2101:
                strProto = "MTK_2.RIL_REQUEST_ABORT_SETUP_DATA_CALL";
                break;
            case 2102:
                strProto = "MTK_2.RIL_REQUEST_PCSCF_DISCOVERY_PCO";
                break;
            case 2103:
                strProto = "MTK_2.RIL_REQUEST_CLEAR_DATA_BEARER";
                break;
            case 2104:
                strProto = "MTK_2.RIL_REQUEST_REMOVE_CB_MESSAGE";
                break;
            case 2105:
                strProto = "MTK_2.RIL_REQUEST_SET_DATA_CENTRIC";
                break;
            case 2106:
                strProto = "MTK_2.RIL_REQUEST_ADD_IMS_CONFERENCE_CALL_MEMBER";
                break;
            case 2107:
                strProto = "MTK_2.RIL_REQUEST_REMOVE_IMS_CONFERENCE_CALL_MEMBER";
                break;
            case 2108:
                strProto = "MTK_2.RIL_REQUEST_DIAL_WITH_SIP_URI";
                break;
            case 2109:
                strProto = "MTK_2.RIL_REQUEST_RETRIEVE_HELD_CALL";
                break;
            case 2110:
                strProto = "MTK_2.RIL_REQUEST_SET_SPEECH_CODEC_INFO";
                break;
            case 2111:
                strProto = "MTK_2.RIL_REQUEST_SET_DATA_ON_TO_MD";
                break;
            case 2112:
                strProto = "MTK_2.RIL_REQUEST_SET_REMOVE_RESTRICT_EUTRAN_MODE";
                break;
            // 2113 is the highest request id in the outer switch. Ids 2114 to 2999 match no case
            // in any table, so describe(2114) returns "RIL_UNKNOWN_ID(0x00000842)".
            case 2113:
                strProto = "MTK_2.RIL_REQUEST_SET_IMS_CALL_STATUS";
                break;
            // Instead of more cases, this default branch holds a second switch. The result matches
            // one flat switch because the outer and inner case lists share no id, so every id
            // reaches at most one branch that assigns strProto.
            default:
            {
                // This switch has no default, so an id absent from these cases leaves strProto at
                // its initial null and the append step below is skipped.
                switch (msgId) {
                    // The first thirty ids here, 3000 to 3029, are the same numbers as the MTK
                    // unsolicited range, so each of them produces two names joined by "/". Ids
                    // 3030 to 3057 produce only this table's name; for example, describe(3031)
                    // returns "MTK_2.RIL_UNSOL_IMS_ENABLE_DONE".
                    case 3000:
                        strProto = "MTK_2.RIL_UNSOL_NEIGHBORING_CELL_INFO";
                        break;
                    case 3001:
                        strProto = "MTK_2.RIL_UNSOL_NETWORK_INFO";
                        break;
                    case 3002:
                        strProto = "MTK_2.RIL_UNSOL_PHB_READY_NOTIFICATION";
                        break;
                    case 3003:
                        strProto = "MTK_2.RIL_UNSOL_SIM_INSERTED_STATUS";
                        break;
                    case 3004:
                        strProto = "MTK_2.RIL_UNSOL_RADIO_TEMPORARILY_UNAVAILABLE";
                        break;
                    case 3005:
                        strProto = "MTK_2.RIL_UNSOL_ME_SMS_STORAGE_FULL";
                        break;
                    case 3006:
                        strProto = "MTK_2.RIL_UNSOL_SMS_READY_NOTIFICATION";
                        break;
                    case 3007:
                        strProto = "MTK_2.RIL_UNSOL_SCRI_RESULT";
                        break;
                    case 3008:
                        strProto = "MTK_2.RIL_UNSOL_SIM_MISSING";
                        break;
                    case 3009:
                        strProto = "MTK_2.RIL_UNSOL_GPRS_DETACH";
                        break;
                    case 3010:
                        strProto = "MTK_2.RIL_UNSOL_ATCI_RESPONSE";
                        break;
                    case 3011:
                        strProto = "MTK_2.RIL_UNSOL_SIM_RECOVERY";
                        break;
                    case 3012:
                        strProto = "MTK_2.RIL_UNSOL_VIRTUAL_SIM_ON";
                        break;
                    case 3013:
                        strProto = "MTK_2.RIL_UNSOL_VIRTUAL_SIM_OFF";
                        break;
                    case 3014:
                        strProto = "MTK_2.RIL_UNSOL_INVALID_SIM";
                        break;
                    case 3015:
                        strProto = "MTK_2.RIL_UNSOL_RESPONSE_PS_NETWORK_STATE_CHANGED";
                        break;
                    case 3016:
                        strProto = "MTK_2.RIL_UNSOL_RESPONSE_ACMT";
                        break;
                    case 3017:
                        strProto = "MTK_2.RIL_UNSOL_EF_CSP_PLMN_MODE_BIT";
                        break;
                    case 3018:
                        strProto = "MTK_2.RIL_UNSOL_IMEI_LOCK";
                        break;
                    case 3019:
                        strProto = "MTK_2.RIL_UNSOL_RESPONSE_MMRR_STATUS_CHANGED";
                        break;
                    case 3020:
                        strProto = "MTK_2.RIL_UNSOL_SIM_PLUG_OUT";
                        break;
                    case 3021:
                        strProto = "MTK_2.RIL_UNSOL_SIM_PLUG_IN";
                        break;
                    case 3022:
                        strProto = "MTK_2.RIL_UNSOL_RESPONSE_ETWS_NOTIFICATION";
                        break;
                    case 3023:
                        strProto = "MTK_2.RIL_UNSOL_RESPONSE_PLMN_CHANGED";
                        break;
                    case 3024:
                        strProto = "MTK_2.RIL_UNSOL_RESPONSE_REGISTRATION_SUSPENDED";
                        break;
                    case 3025:
                        strProto = "MTK_2.RIL_UNSOL_STK_EVDL_CALL";
                        break;
                    case 3026:
                        strProto = "MTK_2.RIL_UNSOL_DATA_PACKETS_FLUSH";
                        break;
                    case 3027:
                        strProto = "MTK_2.RIL_UNSOL_FEMTOCELL_INFO";
                        break;
                    case 3028:
                        strProto = "MTK_2.RIL_UNSOL_STK_SETUP_MENU_RESET";
                        break;
                    case 3029:
                        strProto = "MTK_2.RIL_UNSOL_APPLICATION_SESSION_ID_CHANGED";
                        break;
                    case 3030:
                        strProto = "MTK_2.RIL_UNSOL_ECONF_SRVCC_INDICATION";
                        break;
                    case 3031:
                        strProto = "MTK_2.RIL_UNSOL_IMS_ENABLE_DONE";
                        break;
                    case 3032:
                        strProto = "MTK_2.RIL_UNSOL_IMS_DISABLE_DONE";
                        break;
                    case 3033:
                        strProto = "MTK_2.RIL_UNSOL_IMS_REGISTRATION_INFO";
                        break;
                    case 3034:
                        strProto = "MTK_2.RIL_UNSOL_DEDICATE_BEARER_ACTIVATED";
                        break;
                    case 3035:
                        strProto = "MTK_2.RIL_UNSOL_DEDICATE_BEARER_MODIFIED";
                        break;
                    case 3036:
                        strProto = "MTK_2.RIL_UNSOL_DEDICATE_BEARER_DEACTIVATED";
                        break;
                    case 3037:
                        strProto = "MTK_2.RIL_UNSOL_RAC_UPDATE";
                        break;
                    case 3038:
                        strProto = "MTK_2.RIL_UNSOL_ECONF_RESULT_INDICATION";
                        break;
                    case 3039:
                        strProto = "MTK_2.RIL_UNSOL_MELOCK_NOTIFICATION";
                        break;
                    // CALL_FORWARDING is at 3002 in the MTK table but at 3040 here, so a name
                    // alone does not fix its id. describe(3040) returns only
                    // "MTK_2.RIL_UNSOL_CALL_FORWARDING".
                    case 3040:
                        strProto = "MTK_2.RIL_UNSOL_CALL_FORWARDING";
                        break;
                    case 3041:
                        strProto = "MTK_2.RIL_UNSOL_CRSS_NOTIFICATION";
                        break;
                    case 3042:
                        strProto = "MTK_2.RIL_UNSOL_INCOMING_CALL_INDICATION";
                        break;
                    case 3043:
                        strProto = "MTK_2.RIL_UNSOL_CIPHER_INDICATION";
                        break;
                    case 3044:
                        strProto = "MTK_2.RIL_UNSOL_CNAP";
                        break;
                    case 3045:
                        strProto = "MTK_2.RIL_UNSOL_SIM_COMMON_SLOT_NO_CHANGED";
                        break;
                    case 3046:
                        strProto = "MTK_2.RIL_UNSOL_DATA_ALLOWED";
                        break;
                    case 3047:
                        strProto = "MTK_2.RIL_UNSOL_STK_CALL_CTRL";
                        break;
                    case 3048:
                        strProto = "MTK_2.RIL_UNSOL_VOLTE_EPS_NETWORK_FEATURE_SUPPORT";
                        break;
                    case 3049:
                        strProto = "MTK_2.RIL_UNSOL_CALL_INFO_INDICATION";
                        break;
                    case 3050:
                        strProto = "MTK_2.RIL_UNSOL_VOLTE_EPS_NETWORK_FEATURE_INFO";
                        break;
                    case 3051:
                        strProto = "MTK_2.RIL_UNSOL_SRVCC_HANDOVER_INFO_INDICATION";
                        break;
                    case 3052:
                        strProto = "MTK_2.RIL_UNSOL_SPEECH_CODEC_INFO";
                        break;
                    case 3053:
                        strProto = "MTK_2.RIL_UNSOL_MD_STATE_CHANGE";
                        break;
                    case 3054:
                        strProto = "MTK_2.RIL_UNSOL_REMOVE_RESTRICT_EUTRAN";
                        break;
                    case 3055:
                        strProto = "MTK_2.RIL_UNSOL_MO_DATA_BARRING_INFO";
                        break;
                    case 3056:
                        strProto = "MTK_2.RIL_UNSOL_SSAC_BARRING_INFO";
                        break;
                    // 3057 closes the unsolicited block of this table. Ids 3058 through 3999 match
                    // no table at all and end in the unknown-id label.
                    case 3057:
                        strProto = "MTK_2.RIL_UNSOL_RESPONSE_MO_CALL_STATE_CHANGED";
                        break;
                    // A separate request block from 4000 to 4019. Between 3058 and 11009, this
                    // table is the only one with any cases, so describe(4000) returns
                    // "MTK_2.RIL_REQUEST_GET_NITZ_TIME" with no separator.
                    case 4000:
                        strProto = "MTK_2.RIL_REQUEST_GET_NITZ_TIME";
                        break;
                    case 4001:
                        strProto = "MTK_2.RIL_REQUEST_QUERY_UIM_INSERTED";
                        break;
                    case 4002:
                        strProto = "MTK_2.RIL_REQUEST_SWITCH_HPF";
                        break;
                    case 4003:
                        strProto = "MTK_2.RIL_REQUEST_SET_AVOID_SYS";
                        break;
                    case 4004:
                        strProto = "MTK_2.RIL_REQUEST_QUERY_AVOID_SYS";
                        break;
                    case 4005:
                        strProto = "MTK_2.RIL_REQUEST_QUERY_CDMA_NETWORK_INFO";
                        break;
                    case 4006:
                        strProto = "MTK_2.RIL_REQUEST_GET_LOCAL_INFO";
                        break;
                    case 4007:
                        strProto = "MTK_2.RIL_REQUEST_UTK_REFRESH";
                        break;
                    case 4008:
                        strProto = "MTK_2.RIL_REQUEST_QUERY_SMS_AND_PHONEBOOK_STATUS";
                        break;
                    case 4009:
                        strProto = "MTK_2.RIL_REQUEST_QUERY_NETWORK_REGISTRATION";
                        break;
                    case 4010:
                        strProto = "MTK_2.RIL_REQUEST_AGPS_TCP_CONNIND";
                        break;
                    case 4011:
                        strProto = "MTK_2.RIL_REQUEST_AGPS_SET_MPC_IPPORT";
                        break;
                    case 4012:
                        strProto = "MTK_2.RIL_REQUEST_AGPS_GET_MPC_IPPORT";
                        break;
                    case 4013:
                        strProto = "MTK_2.RIL_REQUEST_SET_MEID";
                        break;
                    case 4014:
                        strProto = "MTK_2.RIL_REQUEST_SET_REG_RESUME";
                        break;
                    case 4015:
                        strProto = "MTK_2.RIL_REQUEST_ENABLE_REG_PAUSE";
                        break;
                    case 4016:
                        strProto = "MTK_2.RIL_REQUEST_SET_ETS_DEV";
                        break;
                    case 4017:
                        strProto = "MTK_2.RIL_REQUEST_WRITE_MDN";
                        break;
                    case 4018:
                        strProto = "MTK_2.RIL_REQUEST_SET_VIA_TRM";
                        break;
                    case 4019:
                        strProto = "MTK_2.RIL_REQUEST_SET_ARSI_THRESHOLD";
                        break;
                    // Unsolicited ids 5000 to 5007 end the table. Ids 5008 and above match nothing
                    // here, and beyond them only 11010 is known, to the standard table.
                    case 5000:
                        strProto = "MTK_2.RIL_UNSOL_CDMA_CALL_ACCEPTED";
                        break;
                    case 5001:
                        strProto = "MTK_2.RIL_UNSOL_UTK_SESSION_END";
                        break;
                    case 5002:
                        strProto = "MTK_2.RIL_UNSOL_UTK_PROACTIVE_COMMAND";
                        break;
                    case 5003:
                        strProto = "MTK_2.RIL_UNSOL_UTK_EVENT_NOTIFY";
                        break;
                    case 5004:
                        strProto = "MTK_2.RIL_UNSOL_VIA_GPS_EVENT";
                        break;
                    case 5005:
                        strProto = "MTK_2.RIL_UNSOL_VIA_NETWORK_TYPE_CHANGE";
                        break;
                    case 5006:
                        strProto = "MTK_2.RIL_UNSOL_VIA_PLMN_CHANGE_REG_PAUSE";
                        break;
                    case 5007:
                        strProto = "MTK_2.RIL_UNSOL_VIA_INVALID_SIM_DETECTED";
                        break;
                }
                // This break leaves the outer switch. The inner switch's own breaks only leave the
                // inner one, so this line is reached both after any inner case and after an
                // unmatched id.
                break;
            }
        }

        // Same joining rule as the MTK step: a "/" goes in only when the buffer already holds a
        // name. With these tables that earlier name can only come from MTK, the one table whose
        // ids this one shares.
        if (strProto != null) {
            if (sb.length() > 0) {
                sb.append("/");
            }

            sb.append(strProto);
        }

        // A non-empty buffer means at least one table matched. The joined names keep lookup order:
        // standard first, then MTK, then MTK_2.
        if (sb.length() > 0) {
            return sb.toString();
        } else {
            // Fallback for ids no table knows. %08x prints the int as lowercase hex padded with
            // zeros to eight digits, and a negative int prints in 32-bit two's complement. So 500
            // gives "RIL_UNKNOWN_ID(0x000001f4)" and -1 gives "RIL_UNKNOWN_ID(0xffffffff)", and
            // the method never returns null or an empty string.
            return String.format("RIL_UNKNOWN_ID(0x%08x)", msgId);
        }
    }

    /**
     * Each VALUE_n field holds n, from 0 through 12, so the name and the stored number always
     * agree.
     */
    int VALUE_0 = 0;
    int VALUE_1 = 1;
    int VALUE_2 = 2;
    int VALUE_3 = 3;
    int VALUE_4 = 4;
    int VALUE_5 = 5;
    int VALUE_6 = 6;
    int VALUE_7 = 7;
    int VALUE_8 = 8;
    int VALUE_9 = 9;
    int VALUE_10 = 10;
    int VALUE_11 = 11;
    int VALUE_12 = 12;
    /**
     * Field initializers run in textual order, so VALUE_0 already holds 0 when this line reads it,
     * and DEFAULT_VALUE becomes 0. Placing this declaration above VALUE_0 would be an illegal
     * forward reference and would not compile. The value is copied once, so a later assignment to
     * VALUE_0 would leave DEFAULT_VALUE unchanged.
     */
    int DEFAULT_VALUE = VALUE_0;
    /**
     * Two-state presence flag: 1 for present, 0 for absent. Zero is also held by UNSET, IDLE, OFF,
     * NO_CHANGE, NOT_SET, AUTH_NONE, ROAMING_OFF, VALUE_0 and DEFAULT_VALUE, so a stored 0 alone
     * cannot show which group it came from.
     */
    int PRESENT = 1;
    int ABSENT = 0;
    /**
     * Four-step status with values 0 through 3 in declaration order: UNSET, SET, SUSPENDED,
     * FINISHED. A numeric comparison such as value >= SUSPENDED therefore picks out the last two.
     */
    int UNSET = 0;
    int SET = 1;
    int SUSPENDED = 2;
    int FINISHED = 3;
    /**
     * The only negative value among these fields, so it cannot be equal to any other field
     * declared here.
     */
    int INVALID = -1;
    /**
     * Two-state activity flag: 0 for idle and 1 for busy.
     */
    int IDLE = 0;
    int BUSY = 1;
    /**
     * Two-state switch: 0 for off and 1 for on.
     */
    int OFF = 0;
    int ON = 1;
    /**
     * Selection mode starting at 1 rather than 0: AUTO is 1, MANUAL is 2 and FORCED is 3. No name
     * in this group holds 0, so a 0 value matches none of the three.
     */
    int AUTO = 1;
    int MANUAL = 2;
    int FORCED = 3;
    /**
     * Change flag: 0 for no change and 1 for changed.
     */
    int NO_CHANGE = 0;
    int CHANGED = 1;
    /**
     * Set flag: 0 for not set and 1 for set, the same numbers as UNSET and SET above.
     */
    int NOT_SET = 0;
    int IS_SET = 1;
    /**
     * These hold 2 and 3, the same numbers as VALUE_2 and VALUE_3, MANUAL and FORCED, and
     * SUSPENDED and FINISHED.
     */
    int CODE_TWO = 2;
    int CODE_THREE = 3;
    /**
     * Protocol names held as strings, so they must be compared with equals. All three begin with
     * "IP" and the last two begin with "IPV", so a prefix test cannot tell them apart.
     */
    String PROTOCOL_IP = "IP";
    String PROTOCOL_IPV6 = "IPV6";
    String PROTOCOL_IPV4V6 = "IPV4V6";
    /**
     * Authentication type codes from 0 to 2: none, PAP and CHAP.
     */
    int AUTH_NONE = 0;
    int AUTH_PAP = 1;
    int AUTH_CHAP = 2;
    /**
     * Roaming setting from 0 to 2: off, on and partner.
     */
    int ROAMING_OFF = 0;
    int ROAMING_ON = 1;
    int ROAMING_PARTNER = 2;
    /**
     * Powers of two, bits 2 and 4, so they can be combined with | and tested with &. For example,
     * FLAG_4 | FLAG_16 is 20, and 20 & FLAG_16 is 16, which is nonzero, while 20 & 1 is 0.
     */
    int FLAG_4 = 4;
    int FLAG_16 = 16;
}
