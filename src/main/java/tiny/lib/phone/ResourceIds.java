/*
 * Re-exposes drawable resource identifiers from the generated R class as named int constants,
 * grouped under a nested holder class. Neither class can be instantiated, so callers only read the
 * static fields.
 */
package tiny.lib.phone;

/**
 * Outer holder for resource id groups; the private constructor keeps it purely static.
 */
public final class ResourceIds {
    private ResourceIds() {}

    /**
     * Each constant copies the matching R.drawable id under the same name, so other code can refer
     * to these drawables through this class instead of R directly.
     */
    public static final class DrawableIds {

        /**
         * Entries ending in _holo_dark and _holo_light are separate resources with separate ids,
         * one per variant, not one id shared by both.
         */
        public static final int ic_action_content_save_holo_dark = R.drawable.ic_action_content_save_holo_dark;
        public static final int ic_action_content_save_holo_light = R.drawable.ic_action_content_save_holo_light;
        public static final int ic_contact_picture_180_holo_dark = R.drawable.ic_contact_picture_180_holo_dark;
        public static final int ic_contact_picture_180_holo_light = R.drawable.ic_contact_picture_180_holo_light;
        public static final int ic_contact_picture_holo_dark = R.drawable.ic_contact_picture_holo_dark;
        public static final int ic_contact_picture_holo_light = R.drawable.ic_contact_picture_holo_light;
        /**
         * The notification_* constants map one-for-one to R names; renaming a drawable means
         * updating both the R reference and the constant name here.
         */
        public static final int notification_action_background = R.drawable.notification_action_background;
        public static final int notification_bg = R.drawable.notification_bg;
        public static final int notification_bg_low = R.drawable.notification_bg_low;
        public static final int notification_bg_low_normal = R.drawable.notification_bg_low_normal;
        public static final int notification_bg_low_pressed = R.drawable.notification_bg_low_pressed;
        public static final int notification_bg_normal = R.drawable.notification_bg_normal;
        public static final int notification_bg_normal_pressed = R.drawable.notification_bg_normal_pressed;
        public static final int notification_icon_background = R.drawable.notification_icon_background;
        public static final int notification_template_icon_bg = R.drawable.notification_template_icon_bg;
        public static final int notification_template_icon_low_bg = R.drawable.notification_template_icon_low_bg;
        public static final int notification_tile_bg = R.drawable.notification_tile_bg;
        public static final int notify_panel_notification_icon_bg = R.drawable.notify_panel_notification_icon_bg;

        private DrawableIds() {
        }

    }
}
