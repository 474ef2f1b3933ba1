/*
 * Holds integer identifiers for Android resources, sorted by kind into nested final holder
 * classes: attribute tables, styles, strings, XML files, layouts, view ids, drawables and
 * attributes. None of the holders can be instantiated, and none has methods or mutable fields of
 * its own. Styleable is the one part with internal links. Each of its int arrays lists attribute
 * ids taken from AttrRes or android.R.attr, and companion index constants name the positions in
 * that array. Callers read these values only as static fields, so the sole ordering concern is
 * Java class initialization. Styleable's arrays copy AttrRes values when Styleable is first
 * initialized.
 */
package tiny.lib.ui;

/**
 * Members are reached as qualified names such as ResourceIds.StringRes.ok. Every plain int field
 * here is a compile-time constant, so javac copies its value into each class that reads it. After
 * a value changes, every dependent class must be recompiled, or it keeps the old number. The int[]
 * fields are not constants in that sense and are read at run time.
 */
public final class ResourceIds
{
    /**
     * Every member is static, so an instance would carry nothing. Making the constructor private
     * keeps code outside this class from creating one.
     */
    private ResourceIds()
    { }

    /**
     * Pairs each int[] of attribute ids with index constants named Array_attribute. The invariant
     * is that each index constant equals the position of its attribute in its own array. When an
     * array is passed to Context.obtainStyledAttributes, the returned TypedArray is indexed in
     * that same order. Inserting, removing or reordering an element without renumbering every
     * later constant would make reads return a different attribute's value. Nothing in Java checks
     * the pairing.
     */
    public static final class Styleable
    {
        private Styleable()
        { }

        /**
         * Six consecutive AttrRes values, 2130903202 through 2130903207, in ascending order. Valid
         * indexes are 0 to 5. The final modifier binds only the array reference, so the elements
         * are shared by every user and must be treated as read-only.
         */
        public static final int[] FontFamily = new int[]{
                AttrRes.fontProviderAuthority,
                AttrRes.fontProviderCerts,
                AttrRes.fontProviderFetchStrategy,
                AttrRes.fontProviderFetchTimeout,
                AttrRes.fontProviderPackage,
                AttrRes.fontProviderQuery};
        /**
         * Index constants are written in hex but are ordinary ints. 0x00000000 is 0, so
         * FontFamily[FontFamily_fontProviderAuthority] is AttrRes.fontProviderAuthority. Because
         * they are compile-time constants, they can also serve as case labels in a switch over
         * TypedArray.getIndex results.
         */
        public static final int FontFamily_fontProviderAuthority = 0x00000000;
        public static final int FontFamily_fontProviderCerts = 0x00000001;
        public static final int FontFamily_fontProviderFetchStrategy = 0x00000002;
        public static final int FontFamily_fontProviderFetchTimeout = 0x00000003;
        public static final int FontFamily_fontProviderPackage = 0x00000004;
        /**
         * Highest valid index for FontFamily. The array has six elements, so an index of 6 would
         * throw ArrayIndexOutOfBoundsException on the array itself.
         */
        public static final int FontFamily_fontProviderQuery = 0x00000005;

        /**
         * Mixes three platform attributes with three app attributes whose names match, but the two
         * trios are ordered differently. The platform trio runs font, fontWeight, fontStyle. The
         * app trio follows its AttrRes values 2130903200, 2130903208 and 2130903209: font,
         * fontStyle, fontWeight.
         */
        public static final int[] FontFamilyFont = new int[]{
                android.R.attr.font,
                android.R.attr.fontWeight,
                android.R.attr.fontStyle,
                AttrRes.font,
                AttrRes.fontStyle,
                AttrRes.fontWeight};
        public static final int FontFamilyFont_android_font = 0x00000000;
        /**
         * Worked contrast: FontFamilyFont_android_fontWeight is 1, but FontFamilyFont_fontWeight
         * is 5. Reading the platform weight with the app constant would fetch AttrRes.fontWeight
         * instead, so the android_ prefix in these names must not be dropped.
         */
        public static final int FontFamilyFont_android_fontWeight = 0x00000001;
        public static final int FontFamilyFont_android_fontStyle = 0x00000002;
        /**
         * First app entry, at position 3 right after the three platform attributes. Positions 3, 4
         * and 5 hold values 2130903200, 2130903208 and 2130903209, which keeps the app part
         * ascending.
         */
        public static final int FontFamilyFont_font = 0x00000003;
        public static final int FontFamilyFont_fontStyle = 0x00000004;
        public static final int FontFamilyFont_fontWeight = 0x00000005;

        /**
         * Two platform attributes only, with no AttrRes entry. Valid indexes are 0 and 1.
         */
        public static final int[] MetaListPreference = new int[]{
                android.R.attr.entries,
                android.R.attr.entryValues};
        public static final int MetaListPreference_android_entries = 0x00000000;
        /**
         * Index 1 holds android.R.attr.entryValues, the second element. Entries and entryValues
         * sit at adjacent positions 0 and 1, so swapping the array elements would silently swap
         * what the two index names return.
         */
        public static final int MetaListPreference_android_entryValues = 0x00000001;

        /**
         * Three platform attributes in the order title, summary, defaultValue. The index constants
         * below follow that order: 0, 1 and 2.
         */
        public static final int[] MetaPreference = new int[]{
                android.R.attr.title,
                android.R.attr.summary,
                android.R.attr.defaultValue};
        public static final int MetaPreference_android_title = 0x00000000;
        public static final int MetaPreference_android_summary = 0x00000001;
        public static final int MetaPreference_android_defaultValue = 0x00000002;

        /**
         * One-element array, so 0 is its only valid index.
         */
        public static final int[] MetaPreferenceGroup = new int[]{
                android.R.attr.title};
        /**
         * Shares the value 0 with MetaPreference_android_title, yet each constant is meaningful
         * only against its own array. MetaPreferenceGroup has length 1, so
         * MetaPreference_android_summary (1) used against it would be out of range.
         */
        public static final int MetaPreferenceGroup_android_title = 0x00000000;

        /**
         * App attributes in ascending value order: default_value 2130903180, max_value 2130903251,
         * min_value 2130903254, widget_prefix 2130903386, widget_suffix 2130903387. This places
         * max before min by position, though the names suggest the reverse.
         */
        public static final int[] SliderPreference = new int[]{
                AttrRes.default_value,
                AttrRes.max_value,
                AttrRes.min_value,
                AttrRes.widget_prefix,
                AttrRes.widget_suffix};
        public static final int SliderPreference_default_value = 0x00000000;
        /**
         * max_value is 1 and min_value is 2, following the value order shown above rather than
         * low-to-high meaning. Reading by these named constants instead of bare numbers avoids
         * swapping the two bounds.
         */
        public static final int SliderPreference_max_value = 0x00000001;
        public static final int SliderPreference_min_value = 0x00000002;
        public static final int SliderPreference_widget_prefix = 0x00000003;
        /**
         * Last index of a five-element array, valid range 0 to 4.
         */
        public static final int SliderPreference_widget_suffix = 0x00000004;

        /**
         * Nineteen entries: seventeen platform list-view attributes at positions 0 to 16, then two
         * app attributes at 17 and 18. Their AttrRes values, 2130903212 and 2130903226, keep the
         * app part ascending.
         */
        public static final int[] StickyListHeadersListView = new int[]{
                android.R.attr.scrollbarStyle,
                android.R.attr.padding,
                android.R.attr.paddingLeft,
                android.R.attr.paddingTop,
                android.R.attr.paddingRight,
                android.R.attr.paddingBottom,
                android.R.attr.fadingEdgeLength,
                android.R.attr.clipToPadding,
                android.R.attr.listSelector,
                android.R.attr.drawSelectorOnTop,
                android.R.attr.scrollingCache,
                android.R.attr.cacheColorHint,
                android.R.attr.divider,
                android.R.attr.dividerHeight,
                android.R.attr.choiceMode,
                android.R.attr.fastScrollEnabled,
                android.R.attr.requiresFadingEdge,
                AttrRes.hasStickyHeaders,
                AttrRes.isDrawingListUnderStickyHeader};
        public static final int StickyListHeadersListView_android_scrollbarStyle = 0x00000000;
        /**
         * The general padding comes first at 1. The four sides follow at 2 through 5 in left, top,
         * right, bottom order, matching the array positions.
         */
        public static final int StickyListHeadersListView_android_padding = 0x00000001;
        public static final int StickyListHeadersListView_android_paddingLeft = 0x00000002;
        public static final int StickyListHeadersListView_android_paddingTop = 0x00000003;
        public static final int StickyListHeadersListView_android_paddingRight = 0x00000004;
        public static final int StickyListHeadersListView_android_paddingBottom = 0x00000005;
        public static final int StickyListHeadersListView_android_fadingEdgeLength = 0x00000006;
        public static final int StickyListHeadersListView_android_clipToPadding = 0x00000007;
        public static final int StickyListHeadersListView_android_listSelector = 0x00000008;
        public static final int StickyListHeadersListView_android_drawSelectorOnTop = 0x00000009;
        /**
         * Hex 0x0000000a is 10. Counting from 0, the eleventh element of StickyListHeadersListView
         * is android.R.attr.scrollingCache.
         */
        public static final int StickyListHeadersListView_android_scrollingCache = 0x0000000a;
        public static final int StickyListHeadersListView_android_cacheColorHint = 0x0000000b;
        public static final int StickyListHeadersListView_android_divider = 0x0000000c;
        public static final int StickyListHeadersListView_android_dividerHeight = 0x0000000d;
        public static final int StickyListHeadersListView_android_choiceMode = 0x0000000e;
        public static final int StickyListHeadersListView_android_fastScrollEnabled = 0x0000000f;
        /**
         * 0x00000010 is 16, the last platform attribute in this array.
         */
        public static final int StickyListHeadersListView_android_requiresFadingEdge = 0x00000010;
        /**
         * 0x00000011 is 17, the first app attribute. Any new platform attribute inserted before it
         * would push this index and the next one up by one.
         */
        public static final int StickyListHeadersListView_hasStickyHeaders = 0x00000011;
        /**
         * 0x00000012 is 18, the highest valid index, since the array holds 19 elements.
         */
        public static final int StickyListHeadersListView_isDrawingListUnderStickyHeader = 0x00000012;

        /**
         * Fifteen entries: eight platform text attributes at 0 to 7, then seven sw_ attributes at
         * 8 to 14. The sw_ attributes have the consecutive AttrRes values 2130903317 through
         * 2130903323 in listing order.
         */
        public static final int[] Switch = new int[]{
                android.R.attr.textSize,
                android.R.attr.typeface,
                android.R.attr.textStyle,
                android.R.attr.textColor,
                android.R.attr.textColorHighlight,
                android.R.attr.textColorHint,
                android.R.attr.textColorLink,
                android.R.attr.fontFamily,
                AttrRes.sw_switchMinWidth,
                AttrRes.sw_switchPadding,
                AttrRes.sw_textOff,
                AttrRes.sw_textOn,
                AttrRes.sw_thumb,
                AttrRes.sw_thumbTextPadding,
                AttrRes.sw_track};
        public static final int Switch_android_textSize = 0x00000000;
        public static final int Switch_android_typeface = 0x00000001;
        public static final int Switch_android_textStyle = 0x00000002;
        public static final int Switch_android_textColor = 0x00000003;
        public static final int Switch_android_textColorHighlight = 0x00000004;
        public static final int Switch_android_textColorHint = 0x00000005;
        public static final int Switch_android_textColorLink = 0x00000006;
        /**
         * Position 7 closes the platform block. Any later index is an sw_ attribute.
         */
        public static final int Switch_android_fontFamily = 0x00000007;
        /**
         * First app attribute. Its index 8 equals the count of platform attributes listed before
         * it.
         */
        public static final int Switch_sw_switchMinWidth = 0x00000008;
        public static final int Switch_sw_switchPadding = 0x00000009;
        public static final int Switch_sw_textOff = 0x0000000a;
        /**
         * 0x0000000b is 11: Switch[11] is AttrRes.sw_textOn, value 2130903320. sw_textOff sits one
         * earlier at index 10, value 2130903319, so the off text precedes the on text by position.
         */
        public static final int Switch_sw_textOn = 0x0000000b;
        public static final int Switch_sw_thumb = 0x0000000c;
        public static final int Switch_sw_thumbTextPadding = 0x0000000d;
        /**
         * 0x0000000e is 14, the highest valid index for a 15-element array.
         */
        public static final int Switch_sw_track = 0x0000000e;

        /**
         * App attributes only, ascending by value. allowSpaceInTag is 2130903106, then the six
         * tags attributes run from 2130903328 to 2130903333. Valid indexes are 0 to 6.
         */
        public static final int[] TagsEditText = new int[]{
                AttrRes.allowSpaceInTag,
                AttrRes.tagsBackground,
                AttrRes.tagsCloseImageLeft,
                AttrRes.tagsCloseImagePadding,
                AttrRes.tagsCloseImageRight,
                AttrRes.tagsTextColor,
                AttrRes.tagsTextSize};
        /**
         * allowSpaceInTag comes first because its value is far below the tags run, not because of
         * its name.
         */
        public static final int TagsEditText_allowSpaceInTag = 0x00000000;
        public static final int TagsEditText_tagsBackground = 0x00000001;
        public static final int TagsEditText_tagsCloseImageLeft = 0x00000002;
        public static final int TagsEditText_tagsCloseImagePadding = 0x00000003;
        public static final int TagsEditText_tagsCloseImageRight = 0x00000004;
        public static final int TagsEditText_tagsTextColor = 0x00000005;
        /**
         * Index 6 is the last position. Adding an attribute after tagsTextSize would need the next
         * index, 7.
         */
        public static final int TagsEditText_tagsTextSize = 0x00000006;
    }

    /**
     * Style identifiers are listed by name rather than by value. Several entries appear out of
     * numeric order, so position in this class says nothing about the value. Callers pass these to
     * APIs that take a style or theme id; mixing one up with an id from another holder still
     * compiles, because all are plain int.
     */
    public static final class Style
    {
        private Style()
        { }

        /**
         * The ten TextAppearance_Compat_Notification entries have the consecutive values
         * 2131689715 through 2131689724, in listing order.
         */
        public static final int TextAppearance_Compat_Notification = 2131689715;
        public static final int TextAppearance_Compat_Notification_Info = 2131689716;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131689717;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689718;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131689719;
        public static final int TextAppearance_Compat_Notification_Media = 2131689720;
        public static final int TextAppearance_Compat_Notification_Time = 2131689721;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131689722;
        public static final int TextAppearance_Compat_Notification_Title = 2131689723;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131689724;
        /**
         * Tiny starts a run in which each name extends the one before it, from 2131689770 upward.
         * Through Tiny_Internal_Compat_TextAppearance_Widget_TextView at 2131689785, the values
         * climb by one per line.
         */
        public static final int Tiny = 2131689770;
        public static final int Tiny_Internal = 2131689771;
        public static final int Tiny_Internal_Compat = 2131689772;
        public static final int Tiny_Internal_Compat_TextAppearance = 2131689773;
        public static final int Tiny_Internal_Compat_TextAppearance_Inverse = 2131689774;
        public static final int Tiny_Internal_Compat_TextAppearance_Large = 2131689775;
        public static final int Tiny_Internal_Compat_TextAppearance_Large_Inverse = 2131689776;
        public static final int Tiny_Internal_Compat_TextAppearance_Medium = 2131689777;
        public static final int Tiny_Internal_Compat_TextAppearance_Medium_Inverse = 2131689778;
        public static final int Tiny_Internal_Compat_TextAppearance_Small = 2131689779;
        public static final int Tiny_Internal_Compat_TextAppearance_Small_Inverse = 2131689780;
        public static final int Tiny_Internal_Compat_TextAppearance_Widget = 2131689781;
        public static final int Tiny_Internal_Compat_TextAppearance_Widget_Button = 2131689782;
        public static final int Tiny_Internal_Compat_TextAppearance_Widget_EditText = 2131689783;
        public static final int Tiny_Internal_Compat_TextAppearance_Widget_EditText_Light = 2131689784;
        public static final int Tiny_Internal_Compat_TextAppearance_Widget_TextView = 2131689785;
        /**
         * The Compat theme group pairs Black and Light variants. Each family lists Dialog,
         * Dialog_NoActionBar, FullScreen, NoDisplay, Translucent and Wallpaper in the same order,
         * so Black_Wallpaper (2131689793) and Light_Wallpaper (2131689800) sit seven apart.
         */
        public static final int Tiny_Internal_Compat_Theme = 2131689786;
        public static final int Tiny_Internal_Compat_Theme_Black = 2131689787;
        public static final int Tiny_Internal_Compat_Theme_Black_Dialog = 2131689788;
        public static final int Tiny_Internal_Compat_Theme_Black_Dialog_NoActionBar = 2131689789;
        public static final int Tiny_Internal_Compat_Theme_Black_FullScreen = 2131689790;
        public static final int Tiny_Internal_Compat_Theme_Black_NoDisplay = 2131689791;
        public static final int Tiny_Internal_Compat_Theme_Black_Translucent = 2131689792;
        public static final int Tiny_Internal_Compat_Theme_Black_Wallpaper = 2131689793;
        public static final int Tiny_Internal_Compat_Theme_Light = 2131689794;
        public static final int Tiny_Internal_Compat_Theme_Light_Dialog = 2131689795;
        public static final int Tiny_Internal_Compat_Theme_Light_Dialog_NoActionBar = 2131689796;
        public static final int Tiny_Internal_Compat_Theme_Light_FullScreen = 2131689797;
        public static final int Tiny_Internal_Compat_Theme_Light_NoDisplay = 2131689798;
        public static final int Tiny_Internal_Compat_Theme_Light_Translucent = 2131689799;
        public static final int Tiny_Internal_Compat_Theme_Light_Wallpaper = 2131689800;
        /**
         * Most Compat widget styles come in threes: a base name, then _Dark and _Light one and two
         * above it. For example, Button is 2131689808, Button_Dark 2131689809 and Button_Light
         * 2131689810.
         */
        public static final int Tiny_Internal_Compat_Widget = 2131689801;
        public static final int Tiny_Internal_Compat_Widget_AlertDialog = 2131689802;
        public static final int Tiny_Internal_Compat_Widget_AlertDialog_Dark = 2131689803;
        public static final int Tiny_Internal_Compat_Widget_AlertDialog_Light = 2131689804;
        public static final int Tiny_Internal_Compat_Widget_AutoCompleteTextView = 2131689805;
        public static final int Tiny_Internal_Compat_Widget_AutoCompleteTextView_Dark = 2131689806;
        public static final int Tiny_Internal_Compat_Widget_AutoCompleteTextView_Light = 2131689807;
        public static final int Tiny_Internal_Compat_Widget_Button = 2131689808;
        public static final int Tiny_Internal_Compat_Widget_Button_Dark = 2131689809;
        public static final int Tiny_Internal_Compat_Widget_Button_Light = 2131689810;
        public static final int Tiny_Internal_Compat_Widget_Button_Toggle = 2131689811;
        public static final int Tiny_Internal_Compat_Widget_Button_Toggle_Dark = 2131689812;
        public static final int Tiny_Internal_Compat_Widget_Button_Toggle_Light = 2131689813;
        public static final int Tiny_Internal_Compat_Widget_CheckBox = 2131689814;
        public static final int Tiny_Internal_Compat_Widget_CheckBox_Dark = 2131689815;
        public static final int Tiny_Internal_Compat_Widget_CheckBox_Light = 2131689816;
        public static final int Tiny_Internal_Compat_Widget_DropDownItem = 2131689817;
        public static final int Tiny_Internal_Compat_Widget_DropDownItem_Dark = 2131689818;
        public static final int Tiny_Internal_Compat_Widget_DropDownItem_Light = 2131689819;
        public static final int Tiny_Internal_Compat_Widget_EditText = 2131689820;
        public static final int Tiny_Internal_Compat_Widget_EditText_Dark = 2131689821;
        public static final int Tiny_Internal_Compat_Widget_EditText_Light = 2131689822;
        public static final int Tiny_Internal_Compat_Widget_ListView = 2131689823;
        public static final int Tiny_Internal_Compat_Widget_ListView_Dark = 2131689824;
        public static final int Tiny_Internal_Compat_Widget_ListView_Light = 2131689825;
        public static final int Tiny_Internal_Compat_Widget_ProgressBar = 2131689826;
        public static final int Tiny_Internal_Compat_Widget_ProgressBar_Horizontal = 2131689827;
        public static final int Tiny_Internal_Compat_Widget_ProgressBar_Horizontal_Dark = 2131689828;
        public static final int Tiny_Internal_Compat_Widget_ProgressBar_Horizontal_Light = 2131689829;
        public static final int Tiny_Internal_Compat_Widget_ProgressBar_Large = 2131689830;
        public static final int Tiny_Internal_Compat_Widget_ProgressBar_Large_Dark = 2131689831;
        public static final int Tiny_Internal_Compat_Widget_ProgressBar_Large_Light = 2131689832;
        public static final int Tiny_Internal_Compat_Widget_ProgressBar_Small = 2131689833;
        public static final int Tiny_Internal_Compat_Widget_ProgressBar_Small_Dark = 2131689834;
        public static final int Tiny_Internal_Compat_Widget_ProgressBar_Small_Light = 2131689835;
        public static final int Tiny_Internal_Compat_Widget_Radio = 2131689836;
        public static final int Tiny_Internal_Compat_Widget_Radio_Dark = 2131689837;
        public static final int Tiny_Internal_Compat_Widget_Radio_Light = 2131689838;
        public static final int Tiny_Internal_Compat_Widget_RatingBar = 2131689839;
        public static final int Tiny_Internal_Compat_Widget_RatingBar_Dark = 2131689840;
        public static final int Tiny_Internal_Compat_Widget_RatingBar_Indicator = 2131689841;
        public static final int Tiny_Internal_Compat_Widget_RatingBar_Indicator_Dark = 2131689842;
        public static final int Tiny_Internal_Compat_Widget_RatingBar_Indicator_Light = 2131689843;
        public static final int Tiny_Internal_Compat_Widget_RatingBar_Light = 2131689844;
        public static final int Tiny_Internal_Compat_Widget_RatingBar_Small = 2131689845;
        public static final int Tiny_Internal_Compat_Widget_RatingBar_Small_Dark = 2131689846;
        public static final int Tiny_Internal_Compat_Widget_RatingBar_Small_Light = 2131689847;
        public static final int Tiny_Internal_Compat_Widget_SeekBar = 2131689848;
        public static final int Tiny_Internal_Compat_Widget_SeekBar_Dark = 2131689849;
        public static final int Tiny_Internal_Compat_Widget_SeekBar_Light = 2131689850;
        /**
         * Spinner is 2131689851, but the next three listed lines carry larger values than the two
         * Spinner variants listed after them. Spinner_Dark is 2131689852 and Spinner_Light is
         * 2131689853, while SpinnerItem starts at 2131689854.
         */
        public static final int Tiny_Internal_Compat_Widget_Spinner = 2131689851;
        public static final int Tiny_Internal_Compat_Widget_SpinnerItem = 2131689854;
        public static final int Tiny_Internal_Compat_Widget_SpinnerItem_Dark = 2131689855;
        public static final int Tiny_Internal_Compat_Widget_SpinnerItem_Light = 2131689856;
        /**
         * Listed after SpinnerItem_Light (2131689856) but holds the smaller value 2131689852. Any
         * code that relied on declaration order would misplace it.
         */
        public static final int Tiny_Internal_Compat_Widget_Spinner_Dark = 2131689852;
        public static final int Tiny_Internal_Compat_Widget_Spinner_Light = 2131689853;
        public static final int Tiny_Internal_Compat_Widget_TextView = 2131689857;
        public static final int Tiny_Internal_Compat_Widget_TextView_Dark = 2131689858;
        public static final int Tiny_Internal_Compat_Widget_TextView_Light = 2131689859;
        public static final int Tiny_Internal_Compat_Widget_TextView_ListSeparator = 2131689860;
        public static final int Tiny_Internal_Compat_Widget_TextView_ListSeparator_Dark = 2131689861;
        public static final int Tiny_Internal_Compat_Widget_TextView_ListSeparator_Light = 2131689862;
        /**
         * The Misc styles run from 2131689863 to 2131689868. Tiny_Internal_Widget then follows at
         * 2131689869.
         */
        public static final int Tiny_Internal_Misc = 2131689863;
        public static final int Tiny_Internal_Misc_AlertDialog = 2131689864;
        public static final int Tiny_Internal_Misc_AlertDialogTitleText = 2131689865;
        public static final int Tiny_Internal_Misc_Dialog = 2131689866;
        public static final int Tiny_Internal_Misc_TextAppearance_ToolTip = 2131689867;
        public static final int Tiny_Internal_Misc_TextAppearanceColorText = 2131689868;
        public static final int Tiny_Internal_Widget = 2131689869;
        /**
         * Tiny_Ui opens the public theme and widget families at 2131689870, one above
         * Tiny_Internal_Widget.
         */
        public static final int Tiny_Ui = 2131689870;
        public static final int Tiny_Ui_Theme = 2131689871;
        public static final int Tiny_Ui_Theme_Black = 2131689872;
        public static final int Tiny_Ui_Theme_Dialog = 2131689873;
        public static final int Tiny_Ui_Theme_Dialog_Black = 2131689874;
        public static final int Tiny_Ui_Theme_Dialog_Black_NoActionBar = 2131689875;
        public static final int Tiny_Ui_Theme_Dialog_Light = 2131689876;
        public static final int Tiny_Ui_Theme_Dialog_Light_NoActionBar = 2131689877;
        public static final int Tiny_Ui_Theme_Dialog_TitleBar = 2131689878;
        public static final int Tiny_Ui_Theme_Dialog_TitleBar_Black = 2131689879;
        public static final int Tiny_Ui_Theme_Dialog_TitleBar_Light = 2131689880;
        public static final int Tiny_Ui_Theme_FullScreen = 2131689881;
        public static final int Tiny_Ui_Theme_FullScreen_Black = 2131689882;
        public static final int Tiny_Ui_Theme_FullScreen_Light = 2131689883;
        public static final int Tiny_Ui_Theme_FullScreen_TitleBar = 2131689884;
        public static final int Tiny_Ui_Theme_FullScreen_TitleBar_Black = 2131689885;
        public static final int Tiny_Ui_Theme_FullScreen_TitleBar_Light = 2131689886;
        /**
         * Tiny_Ui_Theme_Light is 2131689887, but the next constant listed,
         * Tiny_Ui_Theme_NoDisplay, is 2131689890. The numbers are not contiguous, so no id should
         * be computed from another by adding an offset.
         */
        public static final int Tiny_Ui_Theme_Light = 2131689887;
        public static final int Tiny_Ui_Theme_NoDisplay = 2131689890;
        public static final int Tiny_Ui_Theme_NoDisplay_Black = 2131689891;
        public static final int Tiny_Ui_Theme_NoDisplay_Light = 2131689892;
        public static final int Tiny_Ui_Theme_NoDisplay_TitleBar = 2131689893;
        public static final int Tiny_Ui_Theme_NoDisplay_TitleBar_Black = 2131689894;
        public static final int Tiny_Ui_Theme_NoDisplay_TitleBar_Light = 2131689895;
        /**
         * Each theme family here lists a base name, then _Black and _Light. TitleBar runs
         * 2131689896 to 2131689898.
         */
        public static final int Tiny_Ui_Theme_TitleBar = 2131689896;
        public static final int Tiny_Ui_Theme_TitleBar_Black = 2131689897;
        public static final int Tiny_Ui_Theme_TitleBar_Light = 2131689898;
        public static final int Tiny_Ui_Theme_Translucent = 2131689899;
        public static final int Tiny_Ui_Theme_Translucent_Black = 2131689900;
        public static final int Tiny_Ui_Theme_Translucent_Light = 2131689901;
        public static final int Tiny_Ui_Theme_Translucent_TitleBar = 2131689902;
        public static final int Tiny_Ui_Theme_Translucent_TitleBar_Black = 2131689903;
        public static final int Tiny_Ui_Theme_Translucent_TitleBar_Light = 2131689904;
        public static final int Tiny_Ui_Theme_Wallpaper = 2131689905;
        public static final int Tiny_Ui_Theme_Wallpaper_Black = 2131689906;
        public static final int Tiny_Ui_Theme_Wallpaper_Light = 2131689907;
        public static final int Tiny_Ui_Theme_Wallpaper_TitleBar = 2131689908;
        public static final int Tiny_Ui_Theme_Wallpaper_TitleBar_Black = 2131689909;
        public static final int Tiny_Ui_Theme_Wallpaper_TitleBar_Light = 2131689910;
        /**
         * The ActionBar widget styles follow the same triplet habit, but the listing interleaves
         * families. Names sort ahead of numbers.
         */
        public static final int Tiny_Ui_Widget = 2131689911;
        public static final int Tiny_Ui_Widget_ActionBar = 2131689912;
        public static final int Tiny_Ui_Widget_ActionBar_BackButton = 2131689913;
        public static final int Tiny_Ui_Widget_ActionBar_BackButton_Black = 2131689914;
        public static final int Tiny_Ui_Widget_ActionBar_BackButton_Light = 2131689915;
        public static final int Tiny_Ui_Widget_ActionBar_Black = 2131689916;
        public static final int Tiny_Ui_Widget_ActionBar_Button = 2131689917;
        /**
         * ButtonBar is 2131689921, yet it is listed before Button_Black (2131689918) and
         * Button_Light (2131689919). Names ending in _Black/_Light come after longer names that
         * share their prefix.
         */
        public static final int Tiny_Ui_Widget_ActionBar_ButtonBar = 2131689921;
        public static final int Tiny_Ui_Widget_ActionBar_ButtonBar_Black = 2131689922;
        public static final int Tiny_Ui_Widget_ActionBar_ButtonBar_Light = 2131689923;
        public static final int Tiny_Ui_Widget_ActionBar_Button_Black = 2131689918;
        public static final int Tiny_Ui_Widget_ActionBar_Button_Light = 2131689919;
        public static final int Tiny_Ui_Widget_ActionBar_Container = 2131689924;
        public static final int Tiny_Ui_Widget_ActionBar_Container_Black = 2131689925;
        public static final int Tiny_Ui_Widget_ActionBar_Container_Light = 2131689926;
        public static final int Tiny_Ui_Widget_ActionBar_IconText = 2131689927;
        public static final int Tiny_Ui_Widget_ActionBar_IconText_Black = 2131689928;
        public static final int Tiny_Ui_Widget_ActionBar_IconText_Light = 2131689929;
        public static final int Tiny_Ui_Widget_ActionBar_Light = 2131689931;
        public static final int Tiny_Ui_Widget_ActionBar_PopupMenu = 2131689932;
        /**
         * PopupMenuButton (2131689935) is listed ahead of PopupMenu_Black (2131689933) and
         * PopupMenu_Light (2131689934), for the same naming reason as ButtonBar above.
         */
        public static final int Tiny_Ui_Widget_ActionBar_PopupMenuButton = 2131689935;
        public static final int Tiny_Ui_Widget_ActionBar_PopupMenuButton_Black = 2131689936;
        public static final int Tiny_Ui_Widget_ActionBar_PopupMenuButton_Light = 2131689937;
        public static final int Tiny_Ui_Widget_ActionBar_PopupMenu_Black = 2131689933;
        public static final int Tiny_Ui_Widget_ActionBar_PopupMenu_Light = 2131689934;
        public static final int Tiny_Ui_Widget_ActionBar_ProgressBar = 2131689939;
        public static final int Tiny_Ui_Widget_ActionBar_ProgressBar_Black = 2131689940;
        public static final int Tiny_Ui_Widget_ActionBar_ProgressBar_Light = 2131689941;
        public static final int Tiny_Ui_Widget_ActionBar_ProgressItem = 2131689942;
        public static final int Tiny_Ui_Widget_ActionBar_ProgressItem_Black = 2131689943;
        public static final int Tiny_Ui_Widget_ActionBar_ProgressItem_Light = 2131689944;
        public static final int Tiny_Ui_Widget_ActionBar_Ruler = 2131689945;
        public static final int Tiny_Ui_Widget_ActionBar_Ruler_Black = 2131689946;
        public static final int Tiny_Ui_Widget_ActionBar_Ruler_Light = 2131689947;
        public static final int Tiny_Ui_Widget_ActionBar_Separator = 2131689948;
        public static final int Tiny_Ui_Widget_ActionBar_Separator_Black = 2131689949;
        public static final int Tiny_Ui_Widget_ActionBar_Separator_Light = 2131689950;
        public static final int Tiny_Ui_Widget_ActionBar_TabBar = 2131689952;
        public static final int Tiny_Ui_Widget_ActionBar_TabBar_Black = 2131689953;
        public static final int Tiny_Ui_Widget_ActionBar_TabBar_Light = 2131689954;
        public static final int Tiny_Ui_Widget_ActionBar_TabButton = 2131689955;
        public static final int Tiny_Ui_Widget_ActionBar_TabButton_Black = 2131689956;
        public static final int Tiny_Ui_Widget_ActionBar_TabButton_Light = 2131689957;
        /**
         * TitleBar is 2131689959, but its _Black and _Light variants, 2131689960 and 2131689961,
         * appear only after every TitleBarIcon, TitleBarSpinner, TitleBarSubText and TitleBarText
         * entry.
         */
        public static final int Tiny_Ui_Widget_ActionBar_TitleBar = 2131689959;
        public static final int Tiny_Ui_Widget_ActionBar_TitleBarIcon = 2131689962;
        public static final int Tiny_Ui_Widget_ActionBar_TitleBarIconFrame = 2131689966;
        public static final int Tiny_Ui_Widget_ActionBar_TitleBarIconFrame_Black = 2131689967;
        public static final int Tiny_Ui_Widget_ActionBar_TitleBarIconFrame_Light = 2131689968;
        public static final int Tiny_Ui_Widget_ActionBar_TitleBarIcon_Black = 2131689963;
        public static final int Tiny_Ui_Widget_ActionBar_TitleBarIcon_Light = 2131689964;
        public static final int Tiny_Ui_Widget_ActionBar_TitleBarSpinner = 2131689970;
        public static final int Tiny_Ui_Widget_ActionBar_TitleBarSpinnerSubText = 2131689973;
        public static final int Tiny_Ui_Widget_ActionBar_TitleBarSpinnerSubText_Black = 2131689974;
        public static final int Tiny_Ui_Widget_ActionBar_TitleBarSpinnerSubText_Light = 2131689975;
        public static final int Tiny_Ui_Widget_ActionBar_TitleBarSpinnerText = 2131689976;
        public static final int Tiny_Ui_Widget_ActionBar_TitleBarSpinnerText_Black = 2131689977;
        public static final int Tiny_Ui_Widget_ActionBar_TitleBarSpinnerText_Light = 2131689978;
        public static final int Tiny_Ui_Widget_ActionBar_TitleBarSpinner_Black = 2131689971;
        public static final int Tiny_Ui_Widget_ActionBar_TitleBarSpinner_Light = 2131689972;
        public static final int Tiny_Ui_Widget_ActionBar_TitleBarSubText = 2131689979;
        public static final int Tiny_Ui_Widget_ActionBar_TitleBarSubText_Black = 2131689980;
        public static final int Tiny_Ui_Widget_ActionBar_TitleBarSubText_Light = 2131689981;
        public static final int Tiny_Ui_Widget_ActionBar_TitleBarText = 2131689982;
        public static final int Tiny_Ui_Widget_ActionBar_TitleBarText_Black = 2131689983;
        public static final int Tiny_Ui_Widget_ActionBar_TitleBarText_Light = 2131689984;
        /**
         * Numerically right after Tiny_Ui_Widget_ActionBar_TitleBar, despite sitting over twenty
         * lines below it.
         */
        public static final int Tiny_Ui_Widget_ActionBar_TitleBar_Black = 2131689960;
        public static final int Tiny_Ui_Widget_ActionBar_TitleBar_Light = 2131689961;
        /**
         * ActionScreen styles run 2131689986 to 2131689997. The Column, Item and Row triplets come
         * first, then the bare _Black and _Light variants.
         */
        public static final int Tiny_Ui_Widget_ActionScreen = 2131689986;
        public static final int Tiny_Ui_Widget_ActionScreen_ActionScreenColumn = 2131689987;
        public static final int Tiny_Ui_Widget_ActionScreen_ActionScreenColumn_Black = 2131689988;
        public static final int Tiny_Ui_Widget_ActionScreen_ActionScreenColumn_Light = 2131689989;
        public static final int Tiny_Ui_Widget_ActionScreen_ActionScreenItem = 2131689990;
        public static final int Tiny_Ui_Widget_ActionScreen_ActionScreenItem_Black = 2131689991;
        public static final int Tiny_Ui_Widget_ActionScreen_ActionScreenItem_Light = 2131689992;
        public static final int Tiny_Ui_Widget_ActionScreen_ActionScreenRow = 2131689993;
        public static final int Tiny_Ui_Widget_ActionScreen_ActionScreenRow_Black = 2131689994;
        public static final int Tiny_Ui_Widget_ActionScreen_ActionScreenRow_Light = 2131689995;
        public static final int Tiny_Ui_Widget_ActionScreen_Black = 2131689996;
        public static final int Tiny_Ui_Widget_ActionScreen_Light = 2131689997;
        public static final int Tiny_Ui_Widget_ButtonBar = 2131689998;
        /**
         * Divider has two levels of variant: Black and Light each split into Horizontal and
         * Vertical. This gives seven constants from 2131689999 to 2131690005.
         */
        public static final int Tiny_Ui_Widget_Divider = 2131689999;
        public static final int Tiny_Ui_Widget_Divider_Black = 2131690000;
        public static final int Tiny_Ui_Widget_Divider_Black_Horizontal = 2131690001;
        public static final int Tiny_Ui_Widget_Divider_Black_Vertical = 2131690002;
        public static final int Tiny_Ui_Widget_Divider_Light = 2131690003;
        public static final int Tiny_Ui_Widget_Divider_Light_Horizontal = 2131690004;
        public static final int Tiny_Ui_Widget_Divider_Light_Vertical = 2131690005;
        public static final int Tiny_Ui_Widget_DropDownItem_Black = 2131690006;
        public static final int Tiny_Ui_Widget_DropDownItem_Light = 2131690007;
        /**
         * Switch uses _Dark rather than _Black for its dark variant, unlike the other Tiny_Ui
         * widgets. The constant name must be spelled as listed.
         */
        public static final int Tiny_Ui_Widget_Switch = 2131690008;
        public static final int Tiny_Ui_Widget_Switch_Dark = 2131690009;
        public static final int Tiny_Ui_Widget_Switch_Light = 2131690010;
        /**
         * The two Widget_Compat notification styles, 2131690084 and 2131690085, sit well above
         * Tiny_Ui_Widget_Switch_Light (2131690010), the constant listed before them.
         */
        public static final int Widget_Compat_NotificationActionContainer = 2131690084;
        public static final int Widget_Compat_NotificationActionText = 2131690085;
    }

    /**
     * String identifiers. Several names here reuse names from other holders with different values.
     * StringRes.library_btn_reset is 2131624169, while IdRes.library_btn_reset is 2131230916. The
     * holder class, not the name, decides which one a call gets.
     */
    public static final class StringRes
    {
        private StringRes()
        { }

        public static final int bottom = 2131623974;
        public static final int bracket_close = 2131623975;
        public static final int bracket_open = 2131623976;
        public static final int cancel = 2131623978;
        public static final int center = 2131623979;
        public static final int close = 2131623984;
        /**
         * Four time-format strings run consecutively from 2131624112 to 2131624115: hour_dec,
         * hour_frac, minute, second.
         */
        public static final int fmt_time_hour_dec = 2131624112;
        public static final int fmt_time_hour_frac = 2131624113;
        public static final int fmt_time_minute = 2131624114;
        public static final int fmt_time_second = 2131624115;
        public static final int help_browser_title = 2131624132;
        public static final int hex = 2131624133;
        public static final int horizontal = 2131624135;
        public static final int label_more = 2131624141;
        public static final int left = 2131624145;
        public static final int left_arrow = 2131624148;
        /**
         * The lib_log strings run from 2131624153 to 2131624168 without a gap. The library_ and
         * license_ entries continue the run up to 2131624172.
         */
        public static final int lib_log_appcrash_default_email = 2131624153;
        public static final int lib_log_appcrash_email_chooser_title = 2131624154;
        public static final int lib_log_appcrash_mail_subj_text = 2131624155;
        public static final int lib_log_appcrash_text_wtf = 2131624156;
        public static final int lib_log_crashdialog_button_close = 2131624157;
        public static final int lib_log_crashdialog_button_send_report = 2131624158;
        public static final int lib_log_crashdialog_button_view_report = 2131624159;
        public static final int lib_log_crashdialog_collecting_message = 2131624160;
        public static final int lib_log_crashdialog_description_hint = 2131624161;
        public static final int lib_log_crashdialog_description_missing = 2131624162;
        public static final int lib_log_crashdialog_message_appcrash = 2131624163;
        public static final int lib_log_crashdialog_message_appcrash_non_fatal = 2131624164;
        public static final int lib_log_crashdialog_title_appcrash = 2131624165;
        public static final int lib_log_crashdialog_title_appcrash_non_fatal = 2131624166;
        public static final int lib_log_notify_content_message = 2131624167;
        public static final int lib_log_notify_ticker_message = 2131624168;
        /**
         * Same name as IdRes.library_btn_reset, but a different value. Passing this one where a
         * view id is expected compiles and then finds nothing, or the wrong view.
         */
        public static final int library_btn_reset = 2131624169;
        public static final int library_preview_of_color = 2131624170;
        public static final int license_company_name = 2131624171;
        public static final int license_privacy_url = 2131624172;
        /**
         * Decrement (2131624308) and increment (2131624309) are adjacent values, listed in name
         * order.
         */
        public static final int number_picker_decrement = 2131624308;
        public static final int number_picker_increment = 2131624309;
        public static final int off = 2131624313;
        public static final int ok = 2131624314;
        public static final int original = 2131624315;
        public static final int pattern = 2131624317;
        public static final int pick_color = 2131624322;
        public static final int preview = 2131624373;
        public static final int regexp_editor = 2131624383;
        public static final int replace = 2131624387;
        public static final int result = 2131624392;
        public static final int right = 2131624394;
        public static final int right_arrow = 2131624397;
        /**
         * The size-unit strings run 2131624405 to 2131624410 in name order, so s_filesize sits
         * between s_byte and s_gbyte. s_byte + 1 is s_filesize, not a kilobyte label, so units
         * must be picked by name.
         */
        public static final int s_byte = 2131624405;
        public static final int s_filesize = 2131624406;
        public static final int s_gbyte = 2131624407;
        public static final int s_kbyte = 2131624408;
        public static final int s_mbyte = 2131624409;
        public static final int s_tbyte = 2131624410;
        public static final int select_alignment = 2131624429;
        /**
         * Shares its name with IdRes.show_source (2131231146), but this string value is
         * 2131624431.
         */
        public static final int show_source = 2131624431;
        public static final int status_bar_notification_info_overflow = 2131624448;
        public static final int textOff = 2131624482;
        public static final int textOn = 2131624483;
        /**
         * Hours, minutes and seconds labels take three consecutive values, 2131624488 to
         * 2131624490.
         */
        public static final int time_picker_hours = 2131624488;
        public static final int time_picker_minutes = 2131624489;
        public static final int time_picker_seconds = 2131624490;
        public static final int top = 2131624544;
        public static final int vertical = 2131624555;
        /**
         * The vibrate_type strings fill 2131624556 to 2131624561. The three length and count
         * labels match the seek_ and text_ view ids in IdRes by suffix, not by value.
         */
        public static final int vibrate_type_display_format = 2131624556;
        public static final int vibrate_type_label_enable = 2131624557;
        public static final int vibrate_type_label_pause_length = 2131624558;
        public static final int vibrate_type_label_pulse_length = 2131624559;
        public static final int vibrate_type_label_repeat_count = 2131624560;
        public static final int vibrate_type_none = 2131624561;
    }

    /**
     * Five XML resource ids with consecutive values, 2131558400 through 2131558404, in listing
     * order.
     */
    public static final class XmlRes
    {
        private XmlRes()
        { }

        public static final int about = 2131558400;
        public static final int head_appendix = 2131558401;
        public static final int help_not_found = 2131558402;
        public static final int license_text = 2131558403;
        public static final int privacy_policy = 2131558404;
    }

    /**
     * Layout identifiers. Listing follows names and values rise with it here, but gaps between
     * groups mean no layout id can be derived from another.
     */
    public static final class LayoutRes
    {
        private LayoutRes()
        { }

        public static final int action_bar_switch = 2131361820;
        public static final int alert_dialog = 2131361822;
        public static final int base_grouped_meta_pref = 2131361824;
        public static final int base_meta_pref = 2131361825;
        public static final int base_switch_meta_pref = 2131361826;
        public static final int help_activity = 2131361848;
        /**
         * The six list_item_2 layouts take 2131361852 to 2131361857. The base comes first, then
         * the image variants, then the plain multi- and single-choice variants.
         */
        public static final int list_item_2 = 2131361852;
        public static final int list_item_2_image = 2131361853;
        public static final int list_item_2_image_multi_choice = 2131361854;
        public static final int list_item_2_image_single_choice = 2131361855;
        public static final int list_item_2_multi_choice = 2131361856;
        public static final int list_item_2_single_choice = 2131361857;
        public static final int meta_image_widget = 2131361884;
        public static final int meta_list_preference_widget = 2131361885;
        public static final int meta_separator_horizontal = 2131361887;
        /**
         * The notification layouts run without a gap from 2131361891 to 2131361905.
         */
        public static final int notification_action = 2131361891;
        public static final int notification_action_tombstone = 2131361892;
        public static final int notification_media_action = 2131361893;
        public static final int notification_media_cancel_action = 2131361894;
        public static final int notification_template_big_media = 2131361895;
        public static final int notification_template_big_media_custom = 2131361896;
        public static final int notification_template_big_media_narrow = 2131361897;
        public static final int notification_template_big_media_narrow_custom = 2131361898;
        public static final int notification_template_custom_big = 2131361899;
        public static final int notification_template_icon_group = 2131361900;
        public static final int notification_template_lines_media = 2131361901;
        public static final int notification_template_media = 2131361902;
        public static final int notification_template_media_custom = 2131361903;
        public static final int notification_template_part_chronometer = 2131361904;
        public static final int notification_template_part_time = 2131361905;
        /**
         * The preference_ layouts run without a gap from 2131361909 to 2131361922, and
         * progress_dialog continues at 2131361923.
         */
        public static final int preference_color_picker_dialog = 2131361909;
        public static final int preference_color_picker_widget = 2131361910;
        public static final int preference_gravity_board = 2131361911;
        public static final int preference_gravity_dialog = 2131361912;
        public static final int preference_gravity_widget = 2131361913;
        public static final int preference_image_widget = 2131361914;
        public static final int preference_regex_dialog = 2131361915;
        public static final int preference_regex_dialog_item = 2131361916;
        public static final int preference_regex_editor = 2131361917;
        public static final int preference_simple_color_picker_dialog = 2131361918;
        public static final int preference_slider_dialog = 2131361919;
        public static final int preference_slider_widget = 2131361920;
        public static final int preference_time_picker_dialog = 2131361921;
        public static final int preference_vibratetype2_dialog = 2131361922;
        public static final int progress_dialog = 2131361923;
        public static final int title_spinner_item = 2131361939;
        public static final int title_spinner_item_dropdown = 2131361940;
        public static final int vibratetype_settings = 2131361945;
        /**
         * wmsg_dialog, at 2131361956, is the highest layout value in this holder.
         */
        public static final int wmsg_dialog = 2131361956;
    }

    /**
     * View identifiers for locating views inside inflated layouts. dialogTitle (2131230848) and
     * dialog_title (2131230857) differ only in naming style but are distinct ids, so both
     * spellings must be kept apart.
     */
    public static final class IdRes
    {
        private IdRes()
        { }

        public static final int action0 = 2131230726;
        public static final int action_container = 2131230735;
        public static final int action_divider = 2131230737;
        public static final int action_image = 2131230738;
        public static final int action_text = 2131230744;
        public static final int actions = 2131230745;
        public static final int alpha_color_picker = 2131230755;
        public static final int async = 2131230758;
        public static final int blocking = 2131230768;
        public static final int button_edit_left = 2131230783;
        public static final int button_edit_right = 2131230784;
        public static final int button_insert_pattern = 2131230785;
        public static final int button_insert_replace = 2131230786;
        public static final int button_replace_left = 2131230787;
        public static final int button_replace_right = 2131230788;
        public static final int cancel_action = 2131230793;
        public static final int check = 2131230797;
        public static final int check_box = 2131230798;
        public static final int check_enable = 2131230799;
        public static final int chronometer = 2131230801;
        public static final int content = 2131230830;
        public static final int customTimePicker = 2131230836;
        public static final int dialogText = 2131230847;
        public static final int dialogTitle = 2131230848;
        /**
         * The dialog ids, from dialogText (2131230847) to dialog_top_separator (2131230860), form
         * one unbroken run.
         */
        public static final int dialog_bottom_separator = 2131230849;
        public static final int dialog_button_bar = 2131230850;
        public static final int dialog_button_negative = 2131230851;
        public static final int dialog_button_neutral = 2131230852;
        public static final int dialog_button_positive = 2131230853;
        public static final int dialog_content = 2131230854;
        public static final int dialog_layout = 2131230855;
        public static final int dialog_message = 2131230856;
        public static final int dialog_title = 2131230857;
        public static final int dialog_title_icon = 2131230858;
        public static final int dialog_title_text = 2131230859;
        public static final int dialog_top_separator = 2131230860;
        public static final int end_padder = 2131230878;
        public static final int forever = 2131230890;
        public static final int gravity_board = 2131230892;
        public static final int icon = 2131230899;
        public static final int icon_group = 2131230900;
        public static final int image = 2131230903;
        public static final int imageLeft = 2131230904;
        public static final int imageRight = 2131230905;
        public static final int info = 2131230907;
        public static final int italic = 2131230908;
        /**
         * The library_ ids run without a gap from 2131230916 to 2131230942, twenty-seven
         * constants.
         */
        public static final int library_btn_reset = 2131230916;
        public static final int library_color_hex = 2131230917;
        public static final int library_color_hsv_alpha = 2131230918;
        public static final int library_color_hsv_hue = 2131230919;
        public static final int library_color_hsv_value = 2131230920;
        public static final int library_color_value = 2131230921;
        public static final int library_edit_value = 2131230922;
        /**
         * The gravity dialog ids take 2131230923 to 2131230932. The six buttons come first, then
         * the group and panel ids for each axis.
         */
        public static final int library_gravity_dialog_btn_horz_center = 2131230923;
        public static final int library_gravity_dialog_btn_horz_left = 2131230924;
        public static final int library_gravity_dialog_btn_horz_right = 2131230925;
        public static final int library_gravity_dialog_btn_vert_bottom = 2131230926;
        public static final int library_gravity_dialog_btn_vert_center = 2131230927;
        public static final int library_gravity_dialog_btn_vert_top = 2131230928;
        public static final int library_gravity_dialog_horz_group = 2131230929;
        public static final int library_gravity_dialog_horz_panel = 2131230930;
        public static final int library_gravity_dialog_vert_group = 2131230931;
        public static final int library_gravity_dialog_vert_panel = 2131230932;
        public static final int library_image_res = 2131230933;
        public static final int library_image_res_disable = 2131230934;
        public static final int library_seek_value = 2131230935;
        public static final int library_widget_frame_inner = 2131230936;
        public static final int library_widget_frame_outer = 2131230937;
        public static final int library_widget_gravity_board = 2131230938;
        public static final int library_widget_gravity_board_disabler = 2131230939;
        public static final int library_widget_prefix = 2131230940;
        public static final int library_widget_suffix = 2131230941;
        public static final int library_widget_value = 2131230942;
        public static final int line1 = 2131230944;
        public static final int line3 = 2131230945;
        public static final int media_actions = 2131230960;
        public static final int meta_settings_button = 2131230987;
        public static final int meta_widget_image = 2131230988;
        /**
         * Listed after meta_widget_image (2131230988), but its value, 2131230979, is smaller.
         * Order in this holder follows names only loosely.
         */
        public static final int message = 2131230979;
        public static final int normal = 2131231002;
        public static final int notification_background = 2131231003;
        public static final int notification_main_column = 2131231004;
        public static final int notification_main_column_container = 2131231005;
        public static final int original_text = 2131231009;
        public static final int pattern_edit_text = 2131231015;
        public static final int pref_custom_view = 2131231100;
        public static final int preview_panel = 2131231101;
        public static final int preview_text = 2131231102;
        /**
         * prefView (2131231099) is listed after preview_text (2131231102), though its value is the
         * smallest of the nearby pref and preview ids.
         */
        public static final int prefView = 2131231099;
        public static final int progress = 2131231103;
        public static final int radio = 2131231107;
        public static final int regex_editor = 2131231108;
        public static final int replace_edit_text = 2131231110;
        public static final int right_icon = 2131231114;
        public static final int right_side = 2131231115;
        /**
         * The three seek_ ids (2131231132 to 2131231134) pair with the three text_ ids (2131231186
         * to 2131231188) by suffix. The offset between each pair is 54 here, but nothing keeps
         * that offset fixed.
         */
        public static final int seek_pause_length = 2131231132;
        public static final int seek_pulse_length = 2131231133;
        public static final int seek_repeat_count = 2131231134;
        public static final int seeks_group = 2131231135;
        public static final int settings_button = 2131231141;
        public static final int show_source = 2131231146;
        public static final int spinnerItemMainText = 2131231160;
        public static final int spinnerItemSubText = 2131231161;
        public static final int status_bar_latest_event_content = 2131231170;
        public static final int text = 2131231179;
        public static final int text2 = 2131231181;
        public static final int text_line = 2131231185;
        public static final int text_pause_length = 2131231186;
        public static final int text_pulse_length = 2131231187;
        public static final int text_repeat_count = 2131231188;
        public static final int time = 2131231190;
        public static final int title = 2131231191;
        public static final int tv_summary = 2131231196;
        /**
         * tv_title, at 2131231197, is the highest view id listed. tv_summary sits one below it.
         */
        public static final int tv_title = 2131231197;
    }

    /**
     * Drawable identifiers, mostly in _dark/_light pairs with adjacent values. Some states also
     * have an unsuffixed variant listed between its pair and the next state.
     */
    public static final class DrawableRes
    {
        private DrawableRes()
        { }

        public static final int ab_button_selector_dark = 2131165184;
        public static final int ab_button_selector_light = 2131165185;
        public static final int ab_tab_selector_dark = 2131165186;
        public static final int ab_tab_selector_light = 2131165187;
        public static final int ab_transparent_dark_holo = 2131165188;
        public static final int ab_transparent_light_holo = 2131165189;
        public static final int action_bar_ruler = 2131165273;
        public static final int background_holo_dark = 2131165280;
        public static final int background_holo_light = 2131165281;
        public static final int bg_color_picker_preference = 2131165283;
        public static final int bg_color_picker_preference_full = 2131165284;
        public static final int bg_tip_down_center = 2131165298;
        public static final int bg_tip_down_left = 2131165299;
        public static final int bg_tip_down_right = 2131165300;
        public static final int bg_tip_floating = 2131165301;
        public static final int bg_tip_up_center = 2131165302;
        public static final int bg_tip_up_left = 2131165303;
        public static final int bg_tip_up_right = 2131165304;
        public static final int bottom_bar = 2131165305;
        /**
         * In the checkbox run, each state pair takes consecutive values. off_disabled_focused is
         * 2131165318 for dark and 2131165319 for light.
         */
        public static final int btn_check_off_disabled_focused_holo_dark = 2131165318;
        public static final int btn_check_off_disabled_focused_holo_light = 2131165319;
        public static final int btn_check_off_disabled_holo_dark = 2131165320;
        public static final int btn_check_off_disabled_holo_light = 2131165321;
        public static final int btn_check_off_focused_holo_dark = 2131165322;
        public static final int btn_check_off_focused_holo_light = 2131165323;
        /**
         * The unsuffixed btn_check_off_holo (2131165324) sits between focused_light (2131165323)
         * and off_holo_dark (2131165325), so a dark/light pair is not always two steps after the
         * previous one.
         */
        public static final int btn_check_off_holo = 2131165324;
        public static final int btn_check_off_holo_dark = 2131165325;
        public static final int btn_check_off_holo_light = 2131165326;
        public static final int btn_check_off_pressed_holo_dark = 2131165327;
        public static final int btn_check_off_pressed_holo_light = 2131165328;
        public static final int btn_check_on_disabled_focused_holo_dark = 2131165329;
        public static final int btn_check_on_disabled_focused_holo_light = 2131165330;
        public static final int btn_check_on_disabled_holo_dark = 2131165331;
        public static final int btn_check_on_disabled_holo_light = 2131165332;
        public static final int btn_check_on_focused_holo_dark = 2131165333;
        public static final int btn_check_on_focused_holo_light = 2131165334;
        public static final int btn_check_on_holo = 2131165335;
        public static final int btn_check_on_holo_dark = 2131165336;
        public static final int btn_check_on_holo_light = 2131165337;
        public static final int btn_check_on_pressed_holo_dark = 2131165338;
        public static final int btn_check_on_pressed_holo_light = 2131165339;
        public static final int btn_checkbox_holo_dark = 2131165340;
        public static final int btn_checkbox_holo_light = 2131165341;
        public static final int btn_code_lock_default_holo = 2131165344;
        public static final int btn_code_lock_touched_holo = 2131165345;
        public static final int btn_default_disabled_focused_holo_dark = 2131165346;
        public static final int btn_default_disabled_focused_holo_light = 2131165347;
        public static final int btn_default_disabled_holo_dark = 2131165348;
        public static final int btn_default_disabled_holo_light = 2131165349;
        public static final int btn_default_focused_holo_dark = 2131165350;
        public static final int btn_default_focused_holo_light = 2131165351;
        public static final int btn_default_holo_dark = 2131165352;
        public static final int btn_default_holo_light = 2131165353;
        public static final int btn_default_normal_holo_dark = 2131165354;
        public static final int btn_default_normal_holo_light = 2131165355;
        public static final int btn_default_pressed_holo_dark = 2131165356;
        public static final int btn_default_pressed_holo_light = 2131165357;
        public static final int btn_radio_holo_dark = 2131165365;
        public static final int btn_radio_holo_light = 2131165366;
        public static final int btn_radio_off_disabled_focused_holo_dark = 2131165367;
        public static final int btn_radio_off_disabled_focused_holo_light = 2131165368;
        public static final int btn_radio_off_disabled_holo_dark = 2131165369;
        public static final int btn_radio_off_disabled_holo_light = 2131165370;
        public static final int btn_radio_off_focused_holo_dark = 2131165371;
        public static final int btn_radio_off_focused_holo_light = 2131165372;
        public static final int btn_radio_off_holo = 2131165373;
        public static final int btn_radio_off_holo_dark = 2131165374;
        public static final int btn_radio_off_holo_light = 2131165375;
        public static final int btn_radio_off_pressed_holo_dark = 2131165376;
        public static final int btn_radio_off_pressed_holo_light = 2131165377;
        public static final int btn_radio_on_disabled_focused_holo_dark = 2131165378;
        public static final int btn_radio_on_disabled_focused_holo_light = 2131165379;
        public static final int btn_radio_on_disabled_holo_dark = 2131165380;
        public static final int btn_radio_on_disabled_holo_light = 2131165381;
        public static final int btn_radio_on_focused_holo_dark = 2131165382;
        public static final int btn_radio_on_focused_holo_light = 2131165383;
        public static final int btn_radio_on_holo_dark = 2131165384;
        public static final int btn_radio_on_holo_light = 2131165385;
        public static final int btn_radio_on_pressed_holo_dark = 2131165386;
        public static final int btn_radio_on_pressed_holo_light = 2131165387;
        public static final int btn_rating_star_off_focused_holo_dark = 2131165388;
        public static final int btn_rating_star_off_focused_holo_light = 2131165389;
        public static final int btn_rating_star_off_normal_holo_dark = 2131165390;
        public static final int btn_rating_star_off_normal_holo_light = 2131165391;
        public static final int btn_rating_star_off_pressed_holo_dark = 2131165392;
        public static final int btn_rating_star_off_pressed_holo_light = 2131165393;
        public static final int btn_rating_star_on_focused_holo_dark = 2131165394;
        public static final int btn_rating_star_on_focused_holo_light = 2131165395;
        public static final int btn_rating_star_on_normal_holo_dark = 2131165396;
        public static final int btn_rating_star_on_normal_holo_light = 2131165397;
        public static final int btn_rating_star_on_pressed_holo_dark = 2131165398;
        public static final int btn_rating_star_on_pressed_holo_light = 2131165399;
        public static final int btn_toggle_holo_dark = 2131165404;
        public static final int btn_toggle_holo_light = 2131165405;
        public static final int btn_toggle_off_disabled_focused_holo_dark = 2131165406;
        public static final int btn_toggle_off_disabled_focused_holo_light = 2131165407;
        public static final int btn_toggle_off_disabled_holo_dark = 2131165408;
        public static final int btn_toggle_off_disabled_holo_light = 2131165409;
        public static final int btn_toggle_off_focused_holo_dark = 2131165410;
        public static final int btn_toggle_off_focused_holo_light = 2131165411;
        public static final int btn_toggle_off_normal_holo_dark = 2131165412;
        public static final int btn_toggle_off_normal_holo_light = 2131165413;
        public static final int btn_toggle_off_pressed_holo_dark = 2131165414;
        public static final int btn_toggle_off_pressed_holo_light = 2131165415;
        public static final int btn_toggle_on_disabled_focused_holo_dark = 2131165416;
        public static final int btn_toggle_on_disabled_focused_holo_light = 2131165417;
        public static final int btn_toggle_on_disabled_holo_dark = 2131165418;
        public static final int btn_toggle_on_disabled_holo_light = 2131165419;
        public static final int btn_toggle_on_focused_holo_dark = 2131165420;
        public static final int btn_toggle_on_focused_holo_light = 2131165421;
        public static final int btn_toggle_on_normal_holo_dark = 2131165422;
        public static final int btn_toggle_on_normal_holo_light = 2131165423;
        public static final int btn_toggle_on_pressed_holo_dark = 2131165424;
        public static final int btn_toggle_on_pressed_holo_light = 2131165425;
        /**
         * The color picker drawables take 2131165432 to 2131165435.
         */
        public static final int color_hue = 2131165432;
        public static final int color_seekselector = 2131165433;
        public static final int color_seekselector_flip = 2131165434;
        public static final int color_selector = 2131165435;
        public static final int dialog_bottom_holo_dark = 2131165460;
        public static final int dialog_bottom_holo_light = 2131165461;
        public static final int dialog_full_holo_dark = 2131165462;
        public static final int dialog_full_holo_light = 2131165463;
        public static final int dialog_middle_holo = 2131165464;
        public static final int dialog_middle_holo_dark = 2131165465;
        public static final int dialog_middle_holo_light = 2131165466;
        public static final int dialog_top_holo_dark = 2131165467;
        public static final int dialog_top_holo_light = 2131165468;
        public static final int edit_text_holo_dark = 2131165469;
        public static final int edit_text_holo_light = 2131165470;
        public static final int frame_shape = 2131165492;
        public static final int frame_shape_disabled = 2131165493;
        public static final int ic_ab_back_holo_dark = 2131165497;
        public static final int ic_ab_back_holo_light = 2131165498;
        public static final int ic_ab_link_holo_light = 2131165499;
        public static final int ic_cab_done_holo_dark = 2131165523;
        public static final int ic_cab_done_holo_light = 2131165524;
        public static final int ic_dialog_info = 2131165532;
        public static final int ic_gravity_board = 2131165533;
        public static final int ic_gravity_board_horizontal = 2131165534;
        public static final int ic_gravity_board_vertical = 2131165535;
        public static final int ic_gravity_thumb = 2131165536;
        public static final int indicator_code_lock_drag_direction_green_up_holo = 2131165542;
        public static final int indicator_code_lock_drag_direction_red_up_holo = 2131165543;
        public static final int indicator_code_lock_point_area_answer_holo = 2131165544;
        public static final int indicator_code_lock_point_area_default_holo = 2131165545;
        public static final int list_divider_holo_dark = 2131165546;
        public static final int list_divider_holo_light = 2131165547;
        public static final int list_focused_holo = 2131165548;
        public static final int list_longpressed_holo = 2131165549;
        public static final int list_pressed_holo_dark = 2131165550;
        public static final int list_pressed_holo_light = 2131165551;
        public static final int list_section_header_holo_dark = 2131165552;
        public static final int list_section_header_holo_light = 2131165553;
        public static final int list_selector_background_transition_holo_dark = 2131165554;
        public static final int list_selector_background_transition_holo_light = 2131165555;
        public static final int list_selector_disabled_holo_dark = 2131165556;
        public static final int list_selector_disabled_holo_light = 2131165557;
        public static final int list_selector_holo_dark = 2131165558;
        public static final int list_selector_holo_light = 2131165559;
        public static final int menu_dropdown_panel_holo_dark = 2131165560;
        public static final int menu_dropdown_panel_holo_light = 2131165561;
        public static final int meta_preference_settings_dark = 2131165562;
        public static final int meta_preference_settings_disabled_dark = 2131165563;
        public static final int meta_preference_settings_disabled_light = 2131165564;
        public static final int meta_preference_settings_light = 2131165565;
        public static final int meta_preference_settings_normal_dark = 2131165566;
        public static final int meta_preference_settings_normal_light = 2131165567;
        public static final int notification_action_background = 2131165568;
        public static final int notification_bg = 2131165569;
        public static final int notification_bg_low = 2131165570;
        public static final int notification_bg_low_normal = 2131165571;
        public static final int notification_bg_low_pressed = 2131165572;
        public static final int notification_bg_normal = 2131165573;
        public static final int notification_bg_normal_pressed = 2131165574;
        public static final int notification_icon_background = 2131165575;
        public static final int notification_template_icon_bg = 2131165576;
        public static final int notification_template_icon_low_bg = 2131165577;
        public static final int notification_tile_bg = 2131165578;
        public static final int notify_panel_notification_icon_bg = 2131165579;
        public static final int oval = 2131165580;
        public static final int progress_bg_holo_dark = 2131165590;
        public static final int progress_bg_holo_light = 2131165591;
        public static final int progress_horizontal_holo_dark = 2131165592;
        public static final int progress_horizontal_holo_light = 2131165593;
        public static final int progress_indeterminate_horizontal_holo = 2131165594;
        public static final int progress_large_holo = 2131165595;
        public static final int progress_medium_holo = 2131165596;
        public static final int progress_primary_holo_dark = 2131165597;
        public static final int progress_primary_holo_light = 2131165598;
        public static final int progress_secondary_holo_dark = 2131165599;
        public static final int progress_secondary_holo_light = 2131165600;
        public static final int progress_small_holo = 2131165601;
        /**
         * The eight indeterminate frames run from 2131165602 to 2131165609, so frame n happens to
         * equal holo1 + n - 1. Nothing enforces that spacing, so frames should be referenced by
         * name.
         */
        public static final int progressbar_indeterminate_holo1 = 2131165602;
        public static final int progressbar_indeterminate_holo2 = 2131165603;
        public static final int progressbar_indeterminate_holo3 = 2131165604;
        public static final int progressbar_indeterminate_holo4 = 2131165605;
        public static final int progressbar_indeterminate_holo5 = 2131165606;
        public static final int progressbar_indeterminate_holo6 = 2131165607;
        public static final int progressbar_indeterminate_holo7 = 2131165608;
        public static final int progressbar_indeterminate_holo8 = 2131165609;
        public static final int rate_star_big_half_holo_dark = 2131165611;
        public static final int rate_star_big_half_holo_light = 2131165612;
        public static final int rate_star_big_off_holo_dark = 2131165613;
        public static final int rate_star_big_off_holo_light = 2131165614;
        public static final int rate_star_big_on_holo_dark = 2131165615;
        public static final int rate_star_big_on_holo_light = 2131165616;
        public static final int rate_star_small_half_holo_dark = 2131165617;
        public static final int rate_star_small_half_holo_light = 2131165618;
        public static final int rate_star_small_off_holo_dark = 2131165619;
        public static final int rate_star_small_off_holo_light = 2131165620;
        public static final int rate_star_small_on_holo_dark = 2131165621;
        public static final int rate_star_small_on_holo_light = 2131165622;
        public static final int ratingbar_full_empty_holo_dark = 2131165623;
        public static final int ratingbar_full_empty_holo_light = 2131165624;
        public static final int ratingbar_full_filled_holo_dark = 2131165625;
        public static final int ratingbar_full_filled_holo_light = 2131165626;
        public static final int ratingbar_full_holo_dark = 2131165627;
        public static final int ratingbar_full_holo_light = 2131165628;
        public static final int ratingbar_holo_dark = 2131165629;
        public static final int ratingbar_holo_light = 2131165630;
        public static final int ratingbar_small_holo_dark = 2131165631;
        public static final int ratingbar_small_holo_light = 2131165632;
        public static final int scrubber_control_disabled_holo = 2131165633;
        public static final int scrubber_control_focused_holo = 2131165634;
        public static final int scrubber_control_normal_holo = 2131165635;
        public static final int scrubber_control_pressed_holo = 2131165636;
        public static final int scrubber_control_selector_holo = 2131165637;
        public static final int scrubber_primary_holo = 2131165638;
        public static final int scrubber_progress_horizontal_holo_dark = 2131165639;
        public static final int scrubber_progress_horizontal_holo_light = 2131165640;
        public static final int scrubber_secondary_holo = 2131165641;
        public static final int scrubber_track_holo_dark = 2131165642;
        public static final int scrubber_track_holo_light = 2131165643;
        /**
         * The spinner_16, _48 and _76 drawables each pair an inner and an outer id, from
         * 2131165646 to 2131165651.
         */
        public static final int spinner_16_inner_holo = 2131165646;
        public static final int spinner_16_outer_holo = 2131165647;
        public static final int spinner_48_inner_holo = 2131165648;
        public static final int spinner_48_outer_holo = 2131165649;
        public static final int spinner_76_inner_holo = 2131165650;
        public static final int spinner_76_outer_holo = 2131165651;
        public static final int spinner_background_holo_dark = 2131165652;
        public static final int spinner_background_holo_light = 2131165653;
        public static final int spinner_default_holo_dark = 2131165654;
        public static final int spinner_default_holo_light = 2131165655;
        public static final int spinner_disabled_holo_dark = 2131165656;
        public static final int spinner_disabled_holo_light = 2131165657;
        public static final int spinner_focused_holo_dark = 2131165658;
        public static final int spinner_focused_holo_light = 2131165659;
        public static final int spinner_pressed_holo_dark = 2131165660;
        public static final int spinner_pressed_holo_light = 2131165661;
        public static final int switch_bg_disabled_holo_dark = 2131165666;
        public static final int switch_bg_disabled_holo_light = 2131165667;
        public static final int switch_bg_focused_holo_dark = 2131165668;
        public static final int switch_bg_focused_holo_light = 2131165669;
        public static final int switch_bg_holo_dark = 2131165670;
        public static final int switch_bg_holo_light = 2131165671;
        public static final int switch_inner_holo_dark = 2131165672;
        public static final int switch_inner_holo_light = 2131165673;
        public static final int switch_thumb_activated_holo_dark = 2131165674;
        public static final int switch_thumb_activated_holo_light = 2131165675;
        public static final int switch_thumb_disabled_holo_dark = 2131165676;
        public static final int switch_thumb_disabled_holo_light = 2131165677;
        public static final int switch_thumb_holo_dark = 2131165678;
        public static final int switch_thumb_holo_light = 2131165679;
        public static final int switch_thumb_pressed_holo_dark = 2131165680;
        public static final int switch_thumb_pressed_holo_light = 2131165681;
        public static final int switch_track_holo_dark = 2131165682;
        public static final int switch_track_holo_light = 2131165683;
        public static final int tag_close = 2131165684;
        public static final int textfield_activated_holo_dark = 2131165685;
        public static final int textfield_activated_holo_light = 2131165686;
        public static final int textfield_default = 2131165687;
        public static final int textfield_default_holo_dark = 2131165688;
        public static final int textfield_default_holo_light = 2131165689;
        public static final int textfield_disabled = 2131165690;
        public static final int textfield_disabled_focused_holo_dark = 2131165691;
        public static final int textfield_disabled_focused_holo_light = 2131165692;
        public static final int textfield_disabled_holo_dark = 2131165693;
        public static final int textfield_disabled_holo_light = 2131165694;
        public static final int textfield_focused_holo_dark = 2131165695;
        /**
         * textfield_focused_holo_light, at 2131165696, is the highest drawable value listed.
         */
        public static final int textfield_focused_holo_light = 2131165696;
    }

    /**
     * Attribute identifiers. Styleable's arrays read many of these when Styleable is initialized.
     * Changing a value here moves the matching array element with it, but not the order of the
     * array.
     */
    public static final class AttrRes
    {
        private AttrRes()
        { }

        /**
         * The actionBar style attributes are listed by name, and the gaps in their values, such as
         * 2130903043 to 2130903045, rule out computing one from another.
         */
        public static final int actionBarBackButtonStyle = 2130903040;
        public static final int actionBarButtonBarStyle = 2130903041;
        public static final int actionBarButtonStyle = 2130903042;
        public static final int actionBarContainerStyle = 2130903043;
        public static final int actionBarIconTextStyle = 2130903045;
        public static final int actionBarPopupMenuButtonStyle = 2130903047;
        public static final int actionBarPopupMenuStyle = 2130903048;
        public static final int actionBarProgressBarStyle = 2130903050;
        public static final int actionBarProgressItemStyle = 2130903051;
        public static final int actionBarRulerStyle = 2130903052;
        public static final int actionBarSeparatorStyle = 2130903053;
        public static final int actionBarStyle = 2130903056;
        public static final int actionBarSwitchStyle = 2130903057;
        public static final int actionBarTabBarStyle = 2130903058;
        public static final int actionBarTabButtonStyle = 2130903059;
        public static final int actionBarTitleBarIconContainerStyle = 2130903063;
        public static final int actionBarTitleBarIconStyle = 2130903064;
        public static final int actionBarTitleBarSpinnerStyle = 2130903065;
        public static final int actionBarTitleBarSpinnerSubTextStyle = 2130903066;
        public static final int actionBarTitleBarSpinnerTextStyle = 2130903067;
        public static final int actionBarTitleBarStyle = 2130903068;
        public static final int actionBarTitleBarSubTextStyle = 2130903069;
        public static final int actionBarTitleBarTextStyle = 2130903070;
        public static final int actionScreenRowColumnItemStyle = 2130903093;
        public static final int actionScreenRowColumnStyle = 2130903094;
        public static final int actionScreenRowStyle = 2130903095;
        public static final int actionScreenStyle = 2130903096;
        /**
         * Its value, 2130903106, is far below the tags run, so it occupies position 0 of
         * Styleable.TagsEditText.
         */
        public static final int allowSpaceInTag = 2130903106;
        public static final int defaultBackgroundPressed = 2130903176;
        public static final int defaultSelectorBackground = 2130903178;
        public static final int defaultSelectorBackgroundTransparent = 2130903179;
        /**
         * Element 0 of Styleable.SliderPreference. It is the smallest of that array's five values.
         */
        public static final int default_value = 2130903180;
        public static final int dividerHorizontal = 2130903186;
        public static final int dividerVertical = 2130903188;
        /**
         * Element 3 of Styleable.FontFamilyFont. It comes before fontStyle and fontWeight there
         * because 2130903200 is smaller than their values.
         */
        public static final int font = 2130903200;
        /**
         * The six fontProvider values, 2130903202 to 2130903207, fill Styleable.FontFamily at
         * positions 0 to 5 in exactly this order.
         */
        public static final int fontProviderAuthority = 2130903202;
        public static final int fontProviderCerts = 2130903203;
        public static final int fontProviderFetchStrategy = 2130903204;
        public static final int fontProviderFetchTimeout = 2130903205;
        public static final int fontProviderPackage = 2130903206;
        public static final int fontProviderQuery = 2130903207;
        public static final int fontStyle = 2130903208;
        public static final int fontWeight = 2130903209;
        /**
         * hasStickyHeaders (2130903212) and isDrawingListUnderStickyHeader (2130903226) fill
         * positions 17 and 18 of Styleable.StickyListHeadersListView.
         */
        public static final int hasStickyHeaders = 2130903212;
        public static final int isDrawingListUnderStickyHeader = 2130903226;
        /**
         * max_value (2130903251) is below min_value (2130903254), which is why
         * Styleable.SliderPreference holds max at index 1 and min at index 2.
         */
        public static final int max_value = 2130903251;
        public static final int metaPrefSettingsIcon = 2130903253;
        public static final int min_value = 2130903254;
        /**
         * The seven sw_ values, 2130903317 to 2130903323, fill Styleable.Switch positions 8 to 14
         * in this order.
         */
        public static final int sw_switchMinWidth = 2130903317;
        public static final int sw_switchPadding = 2130903318;
        public static final int sw_textOff = 2130903319;
        public static final int sw_textOn = 2130903320;
        public static final int sw_thumb = 2130903321;
        public static final int sw_thumbTextPadding = 2130903322;
        public static final int sw_track = 2130903323;
        public static final int switchStyle = 2130903326;
        /**
         * The six tags values, 2130903328 to 2130903333, fill Styleable.TagsEditText positions 1
         * to 6 after allowSpaceInTag.
         */
        public static final int tagsBackground = 2130903328;
        public static final int tagsCloseImageLeft = 2130903329;
        public static final int tagsCloseImagePadding = 2130903330;
        public static final int tagsCloseImageRight = 2130903331;
        public static final int tagsTextColor = 2130903332;
        public static final int tagsTextSize = 2130903333;
        /**
         * widget_prefix and widget_suffix, 2130903386 and 2130903387, are the largest values here.
         * They close Styleable.SliderPreference at indexes 3 and 4.
         */
        public static final int widget_prefix = 2130903386;
        public static final int widget_suffix = 2130903387;
    }
}
