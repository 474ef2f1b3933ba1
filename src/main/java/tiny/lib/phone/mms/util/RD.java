/*
 * Holds resource ids as static int fields grouped by resource type, and fills each group by name
 * when it is first used. Every nested class calls resolveResources from its static initializer.
 * Java runs that initializer on first access to one of the class's static fields, so reading
 * RD.string.yes first fills all of string. drawable, color and string carry a Default name that is
 * used for any missing entry. array and id have none, so their missing entries stay zero.
 */
package tiny.lib.phone.mms.util;

public final class RD extends DynamicResourceHelper {

    /**
     * Null, so resource names equal field names with no prefix added.
     */
    public static final String PREFIX = null;

    /**
     * No Default here: a missing array name leaves its field at zero.
     */
    public static final class array {

        static {
            // Runs before any field here can be read; the fields below have no initializers,
            // because one would run after this block and overwrite the resolved id.
            resolveResources(array.class, PREFIX);
        }

        public static int default_smiley_names;

        public static int default_smiley_texts;
    }

    /**
     * For example, emo_im_angel is looked up as drawable emo_im_angel; if that returns zero it
     * gets the id of default_img, and it stays zero only if both are missing.
     */
    @Default("default_img")
    public static final class drawable {

        static {
            resolveResources(drawable.class, PREFIX);
        }

        public static int emo_im_angel;
        public static int emo_im_cool;
        public static int emo_im_crying;
        public static int emo_im_embarrassed;
        public static int emo_im_foot_in_mouth;
        public static int emo_im_happy;
        public static int emo_im_heart;
        public static int emo_im_kissing;
        public static int emo_im_laughing;
        public static int emo_im_lips_are_sealed;
        public static int emo_im_mad;
        public static int emo_im_money_mouth;
        public static int emo_im_sad;
        public static int emo_im_surprised;
        public static int emo_im_tongue_sticking_out;
        public static int emo_im_undecided;
        public static int emo_im_winking;
        public static int emo_im_wtf;
        public static int emo_im_yelling;
        public static int emo_im_smirk;
        public static int emo_im_pokerface;

        public static int ic_contact_picture;
        public static int ic_list_alert_sms_failed;
        public static int ic_sms_mms_delivered;
        public static int ic_sms_mms_details;
        public static int ic_sms_mms_not_delivered;
        public static int ic_mms_drm_protected;
        public static int ic_missing_thumbnail_picture;
        public static int ic_missing_thumbnail_video;

        public static int msg_bubble_left;
        public static int msg_bubble_right;

        public static int ic_lock_message_sms;
    }

    /**
     * A missing color such as timestamp_color takes the id of color_default.
     */
    @Default("color_default")
    public static final class color {

        static {
            resolveResources(color.class, PREFIX);
        }

        public static int timestamp_color;

    }

    /**
     * Every missing string name resolves to str_not_implemented instead, so text lookups get that
     * id rather than zero when it exists.
     */
    @Default("str_not_implemented")
    public static final class string {

        static {
            resolveResources(string.class, PREFIX);
        }

        public static int message_type_label;
        public static int subject_label;
        public static int from_label;
        public static int to_address_label;
        public static int bcc_label;
        public static int message_size_label;
        public static int priority_label;
        public static int priority_high;
        public static int priority_normal;
        public static int priority_low;
        public static int sent_label;
        public static int received_label;
        public static int error_code_label;
        public static int sending_message;
        public static int multimedia_message;
        public static int mms_save;
        public static int mms_save_as;
        public static int saved_label;
        public static int select_link_title;
        public static int save_mms_text;
        public static int save_mms_title;
        public static int text_message;

        public static int kilobyte;
        public static int cannot_get_details;

        public static int drm_protected_text;

        public static int yes;
        public static int no;

        public static int select_audio;

        public static int inline_subject;

        public static int hidden_sender_address;
        public static int multimedia_notification;
        public static int message_class_label;
        public static int discard_message_reason;
        public static int expire_on;
        public static int discard_message;

        public static int compressing;

        public static int messagelist_sender_self;

    }

    /**
     * View ids have no Default, so callers get zero for any id name the app lacks.
     */
    public static final class id {

        static {
            resolveResources(id.class, PREFIX);
        }

        public static int avatar;

        public static int btn_download_msg;

        public static int date_view;

        public static int delivered_indicator;
        public static int details_indicator;
        public static int video_thumbnail;
        public static int play_slideshow_button;
        public static int text_view;
        public static int image_view;
        public static int save_image_button;
        public static int label_downloading;

        public static int locked_indicator;
        public static int message_block;

        public static int mms_downloading_view_stub;
        public static int mms_view;
        public static int mms_layout_view_stub;

    }
}
