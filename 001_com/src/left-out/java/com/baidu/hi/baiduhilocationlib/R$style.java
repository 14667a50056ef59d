/*
 * Holds 587 int constants, one for each named style, with no behaviour and no mutable state. Every
 * value shares the high half 0x7f0e and differs only in the low 16 bits, which run from 0x0001 up
 * to 0x02ad. Code in the same package reads the fields directly. Because each is a static final
 * primitive with a constant initializer, the compiler copies the value into every class that reads
 * it, so changing a number here reaches a caller only once that caller is recompiled. Fields are
 * declared in ASCII order of their names, which is not always the order of their values.
 */
package com.baidu.hi.baiduhilocationlib;

/**
 * Package-private and final, so only types in com.baidu.hi.baiduhilocationlib can name it and
 * nothing can extend it. Every value a caller needs is static, so it is read as style.Name rather
 * than through an instance.
 */
final class style
{

    /**
     * The constructor is public, but the class itself is package-private, so the constructor can
     * be called only from the same package. An instance carries no fields of its own, so creating
     * one gives nothing beyond the static constants that are already reachable without it.
     */
    public style()
    {
    }

    /**
     * This is the smallest value in the class: 0x7f0e0000 is 32526 × 65536 = 2,131,623,936, so
     * 0x7f0e0001 is 2,131,623,937 in decimal. The top byte 0x7f is below 0x80, so the sign bit is
     * clear and every constant here is a positive int. Numeric comparison or sorting by value
     * therefore has no sign surprises.
     */
    public static final int AlertDialog_AppCompat = 0x7f0e0001;
    /**
     * Under the Android resource id layout 0xPPTTEEEE, the top byte is the package, the next byte
     * the type, and the low 16 bits the entry index. Every field here keeps the same 0x7f0e
     * prefix, so any two of these constants differ only in their entry index, here 0x0002.
     */
    public static final int AlertDialog_AppCompat_Light = 0x7f0e0002;
    public static final int Animation = 0x7f0e0003;
    public static final int Animation_AppCompat_Dialog = 0x7f0e0004;
    public static final int Animation_AppCompat_DropDownUp = 0x7f0e0005;
    /**
     * The values do not form an unbroken run: after 0x7f0e0006 the next value is 0x7f0e0009, at
     * AppThemes. Stepping from one id to a neighbour by adding one can land on a number that no
     * field here holds.
     */
    public static final int Animation_AppCompat_Tooltip = 0x7f0e0006;
    public static final int AppThemes = 0x7f0e0009;
    public static final int Base_AlertDialog_AppCompat = 0x7f0e000a;
    public static final int Base_AlertDialog_AppCompat_Light = 0x7f0e000b;
    public static final int Base_Animation_AppCompat_Dialog = 0x7f0e000c;
    public static final int Base_Animation_AppCompat_DropDownUp = 0x7f0e000d;
    public static final int Base_Animation_AppCompat_Tooltip = 0x7f0e000e;
    /**
     * Declaration order follows the names, not the values. At the first differing character, 'B'
     * (0x42) in "TitleBackground" sorts before '_' (0x5F) in "Title_AppCompat". That is why
     * 0x7f0e0010 sits above 0x7f0e000f, so search for a value rather than guessing its position.
     */
    public static final int Base_DialogWindowTitleBackground_AppCompat = 0x7f0e0010;
    public static final int Base_DialogWindowTitle_AppCompat = 0x7f0e000f;
    /**
     * This block runs without a gap from 0x7f0e0011 to 0x7f0e0040. That is 0x40 − 0x11 + 1 = 48
     * values across 48 consecutive declarations, each one step above the line before.
     */
    public static final int Base_TextAppearance_AppCompat = 0x7f0e0011;
    public static final int Base_TextAppearance_AppCompat_Body1 = 0x7f0e0012;
    public static final int Base_TextAppearance_AppCompat_Body2 = 0x7f0e0013;
    public static final int Base_TextAppearance_AppCompat_Button = 0x7f0e0014;
    public static final int Base_TextAppearance_AppCompat_Caption = 0x7f0e0015;
    public static final int Base_TextAppearance_AppCompat_Display1 = 0x7f0e0016;
    public static final int Base_TextAppearance_AppCompat_Display2 = 0x7f0e0017;
    public static final int Base_TextAppearance_AppCompat_Display3 = 0x7f0e0018;
    public static final int Base_TextAppearance_AppCompat_Display4 = 0x7f0e0019;
    public static final int Base_TextAppearance_AppCompat_Headline = 0x7f0e001a;
    public static final int Base_TextAppearance_AppCompat_Inverse = 0x7f0e001b;
    public static final int Base_TextAppearance_AppCompat_Large = 0x7f0e001c;
    public static final int Base_TextAppearance_AppCompat_Large_Inverse = 0x7f0e001d;
    public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 0x7f0e001e;
    public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 0x7f0e001f;
    public static final int Base_TextAppearance_AppCompat_Medium = 0x7f0e0020;
    public static final int Base_TextAppearance_AppCompat_Medium_Inverse = 0x7f0e0021;
    public static final int Base_TextAppearance_AppCompat_Menu = 0x7f0e0022;
    public static final int Base_TextAppearance_AppCompat_SearchResult = 0x7f0e0023;
    public static final int Base_TextAppearance_AppCompat_SearchResult_Subtitle = 0x7f0e0024;
    public static final int Base_TextAppearance_AppCompat_SearchResult_Title = 0x7f0e0025;
    public static final int Base_TextAppearance_AppCompat_Small = 0x7f0e0026;
    public static final int Base_TextAppearance_AppCompat_Small_Inverse = 0x7f0e0027;
    public static final int Base_TextAppearance_AppCompat_Subhead = 0x7f0e0028;
    public static final int Base_TextAppearance_AppCompat_Subhead_Inverse = 0x7f0e0029;
    public static final int Base_TextAppearance_AppCompat_Title = 0x7f0e002a;
    public static final int Base_TextAppearance_AppCompat_Title_Inverse = 0x7f0e002b;
    public static final int Base_TextAppearance_AppCompat_Tooltip = 0x7f0e002c;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Menu = 0x7f0e002d;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 0x7f0e002e;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 0x7f0e002f;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title = 0x7f0e0030;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 0x7f0e0031;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 0x7f0e0032;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Title = 0x7f0e0033;
    public static final int Base_TextAppearance_AppCompat_Widget_Button = 0x7f0e0034;
    public static final int Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored = 0x7f0e0035;
    public static final int Base_TextAppearance_AppCompat_Widget_Button_Colored = 0x7f0e0036;
    public static final int Base_TextAppearance_AppCompat_Widget_Button_Inverse = 0x7f0e0037;
    public static final int Base_TextAppearance_AppCompat_Widget_DropDownItem = 0x7f0e0038;
    public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Header = 0x7f0e0039;
    public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Large = 0x7f0e003a;
    public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Small = 0x7f0e003b;
    public static final int Base_TextAppearance_AppCompat_Widget_Switch = 0x7f0e003c;
    public static final int Base_TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 0x7f0e003d;
    public static final int Base_TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 0x7f0e003e;
    public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 0x7f0e003f;
    public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Title = 0x7f0e0040;
    /**
     * The same ASCII rule puts "ThemeOverlay" before "Theme_", because 'O' (0x4F) is below '_'
     * (0x5F). So these seven entries, valued 0x7f0e004f to 0x7f0e0055, are declared ahead of the
     * Base_Theme_AppCompat entries that begin at the lower value 0x7f0e0041.
     */
    public static final int Base_ThemeOverlay_AppCompat = 0x7f0e004f;
    public static final int Base_ThemeOverlay_AppCompat_ActionBar = 0x7f0e0050;
    public static final int Base_ThemeOverlay_AppCompat_Dark = 0x7f0e0051;
    public static final int Base_ThemeOverlay_AppCompat_Dark_ActionBar = 0x7f0e0052;
    public static final int Base_ThemeOverlay_AppCompat_Dialog = 0x7f0e0053;
    public static final int Base_ThemeOverlay_AppCompat_Dialog_Alert = 0x7f0e0054;
    public static final int Base_ThemeOverlay_AppCompat_Light = 0x7f0e0055;
    /**
     * The Base_Theme_AppCompat entries cover 0x7f0e0041 to 0x7f0e004e, but not in declaration
     * order. For example, DialogWhenLarge (0x7f0e0047) is declared before Dialog_Alert
     * (0x7f0e0044) because 'W' (0x57) sorts before '_' (0x5F).
     */
    public static final int Base_Theme_AppCompat = 0x7f0e0041;
    public static final int Base_Theme_AppCompat_CompactMenu = 0x7f0e0042;
    public static final int Base_Theme_AppCompat_Dialog = 0x7f0e0043;
    /**
     * Within the Dialog variants, this value is the highest of its group even though it is
     * declared second. Alert, FixedSize and MinWidth (0x0044 to 0x0046) come after it in the text
     * but before it in number.
     */
    public static final int Base_Theme_AppCompat_DialogWhenLarge = 0x7f0e0047;
    public static final int Base_Theme_AppCompat_Dialog_Alert = 0x7f0e0044;
    public static final int Base_Theme_AppCompat_Dialog_FixedSize = 0x7f0e0045;
    public static final int Base_Theme_AppCompat_Dialog_MinWidth = 0x7f0e0046;
    public static final int Base_Theme_AppCompat_Light = 0x7f0e0048;
    public static final int Base_Theme_AppCompat_Light_DarkActionBar = 0x7f0e0049;
    public static final int Base_Theme_AppCompat_Light_Dialog = 0x7f0e004a;
    public static final int Base_Theme_AppCompat_Light_DialogWhenLarge = 0x7f0e004e;
    public static final int Base_Theme_AppCompat_Light_Dialog_Alert = 0x7f0e004b;
    public static final int Base_Theme_AppCompat_Light_Dialog_FixedSize = 0x7f0e004c;
    public static final int Base_Theme_AppCompat_Light_Dialog_MinWidth = 0x7f0e004d;
    /**
     * The version-tagged blocks are ordered by the text after "V", so V7 follows V26 because the
     * character '7' sorts after '2'. The V21 block spans 0x7f0e0056 to 0x7f0e005a, and its
     * ThemeOverlay entry, declared first, holds the largest of those five values.
     */
    public static final int Base_V21_ThemeOverlay_AppCompat_Dialog = 0x7f0e005a;
    public static final int Base_V21_Theme_AppCompat = 0x7f0e0056;
    public static final int Base_V21_Theme_AppCompat_Dialog = 0x7f0e0057;
    public static final int Base_V21_Theme_AppCompat_Light = 0x7f0e0058;
    public static final int Base_V21_Theme_AppCompat_Light_Dialog = 0x7f0e0059;
    public static final int Base_V22_Theme_AppCompat = 0x7f0e005b;
    public static final int Base_V22_Theme_AppCompat_Light = 0x7f0e005c;
    public static final int Base_V23_Theme_AppCompat = 0x7f0e005d;
    public static final int Base_V23_Theme_AppCompat_Light = 0x7f0e005e;
    /**
     * The V26 entries take 0x7f0e005f to 0x7f0e0061, directly after V23's 0x7f0e005e. The Base_V
     * values therefore form one continuous run from 0x0056 to 0x0069 across all five version
     * groups.
     */
    public static final int Base_V26_Theme_AppCompat = 0x7f0e005f;
    public static final int Base_V26_Theme_AppCompat_Light = 0x7f0e0060;
    public static final int Base_V26_Widget_AppCompat_Toolbar = 0x7f0e0061;
    /**
     * As in the V21 group, ThemeOverlay is declared before Theme_ here but holds the larger value,
     * 0x7f0e0066 against 0x7f0e0062 to 0x7f0e0065 for the theme entries below it.
     */
    public static final int Base_V7_ThemeOverlay_AppCompat_Dialog = 0x7f0e0066;
    public static final int Base_V7_Theme_AppCompat = 0x7f0e0062;
    public static final int Base_V7_Theme_AppCompat_Dialog = 0x7f0e0063;
    public static final int Base_V7_Theme_AppCompat_Light = 0x7f0e0064;
    public static final int Base_V7_Theme_AppCompat_Light_Dialog = 0x7f0e0065;
    public static final int Base_V7_Widget_AppCompat_AutoCompleteTextView = 0x7f0e0067;
    public static final int Base_V7_Widget_AppCompat_EditText = 0x7f0e0068;
    public static final int Base_V7_Widget_AppCompat_Toolbar = 0x7f0e0069;
    /**
     * The Base_Widget_AppCompat block is contiguous from 0x7f0e006a to 0x7f0e00a2, which is 0xa2 −
     * 0x6a + 1 = 57 values across 57 declarations. The order inside it is still by name, not by
     * number.
     */
    public static final int Base_Widget_AppCompat_ActionBar = 0x7f0e006a;
    public static final int Base_Widget_AppCompat_ActionBar_Solid = 0x7f0e006b;
    public static final int Base_Widget_AppCompat_ActionBar_TabBar = 0x7f0e006c;
    public static final int Base_Widget_AppCompat_ActionBar_TabText = 0x7f0e006d;
    public static final int Base_Widget_AppCompat_ActionBar_TabView = 0x7f0e006e;
    public static final int Base_Widget_AppCompat_ActionButton = 0x7f0e006f;
    public static final int Base_Widget_AppCompat_ActionButton_CloseMode = 0x7f0e0070;
    public static final int Base_Widget_AppCompat_ActionButton_Overflow = 0x7f0e0071;
    public static final int Base_Widget_AppCompat_ActionMode = 0x7f0e0072;
    public static final int Base_Widget_AppCompat_ActivityChooserView = 0x7f0e0073;
    public static final int Base_Widget_AppCompat_AutoCompleteTextView = 0x7f0e0074;
    public static final int Base_Widget_AppCompat_Button = 0x7f0e0075;
    /**
     * ButtonBar (0x7f0e007b) is declared before Button_Borderless (0x7f0e0076). At the first
     * differing character, 'B' (0x42) sorts before '_' (0x5F), so the group's two higher values
     * appear above its lower ones.
     */
    public static final int Base_Widget_AppCompat_ButtonBar = 0x7f0e007b;
    public static final int Base_Widget_AppCompat_ButtonBar_AlertDialog = 0x7f0e007c;
    public static final int Base_Widget_AppCompat_Button_Borderless = 0x7f0e0076;
    public static final int Base_Widget_AppCompat_Button_Borderless_Colored = 0x7f0e0077;
    public static final int Base_Widget_AppCompat_Button_ButtonBar_AlertDialog = 0x7f0e0078;
    public static final int Base_Widget_AppCompat_Button_Colored = 0x7f0e0079;
    public static final int Base_Widget_AppCompat_Button_Small = 0x7f0e007a;
    public static final int Base_Widget_AppCompat_CompoundButton_CheckBox = 0x7f0e007d;
    public static final int Base_Widget_AppCompat_CompoundButton_RadioButton = 0x7f0e007e;
    public static final int Base_Widget_AppCompat_CompoundButton_Switch = 0x7f0e007f;
    public static final int Base_Widget_AppCompat_DrawerArrowToggle = 0x7f0e0080;
    public static final int Base_Widget_AppCompat_DrawerArrowToggle_Common = 0x7f0e0081;
    public static final int Base_Widget_AppCompat_DropDownItem_Spinner = 0x7f0e0082;
    public static final int Base_Widget_AppCompat_EditText = 0x7f0e0083;
    public static final int Base_Widget_AppCompat_ImageButton = 0x7f0e0084;
    public static final int Base_Widget_AppCompat_Light_ActionBar = 0x7f0e0085;
    public static final int Base_Widget_AppCompat_Light_ActionBar_Solid = 0x7f0e0086;
    public static final int Base_Widget_AppCompat_Light_ActionBar_TabBar = 0x7f0e0087;
    public static final int Base_Widget_AppCompat_Light_ActionBar_TabText = 0x7f0e0088;
    public static final int Base_Widget_AppCompat_Light_ActionBar_TabText_Inverse = 0x7f0e0089;
    public static final int Base_Widget_AppCompat_Light_ActionBar_TabView = 0x7f0e008a;
    public static final int Base_Widget_AppCompat_Light_PopupMenu = 0x7f0e008b;
    public static final int Base_Widget_AppCompat_Light_PopupMenu_Overflow = 0x7f0e008c;
    public static final int Base_Widget_AppCompat_ListMenuView = 0x7f0e008d;
    public static final int Base_Widget_AppCompat_ListPopupWindow = 0x7f0e008e;
    public static final int Base_Widget_AppCompat_ListView = 0x7f0e008f;
    public static final int Base_Widget_AppCompat_ListView_DropDown = 0x7f0e0090;
    public static final int Base_Widget_AppCompat_ListView_Menu = 0x7f0e0091;
    public static final int Base_Widget_AppCompat_PopupMenu = 0x7f0e0092;
    public static final int Base_Widget_AppCompat_PopupMenu_Overflow = 0x7f0e0093;
    public static final int Base_Widget_AppCompat_PopupWindow = 0x7f0e0094;
    public static final int Base_Widget_AppCompat_ProgressBar = 0x7f0e0095;
    public static final int Base_Widget_AppCompat_ProgressBar_Horizontal = 0x7f0e0096;
    public static final int Base_Widget_AppCompat_RatingBar = 0x7f0e0097;
    public static final int Base_Widget_AppCompat_RatingBar_Indicator = 0x7f0e0098;
    public static final int Base_Widget_AppCompat_RatingBar_Small = 0x7f0e0099;
    public static final int Base_Widget_AppCompat_SearchView = 0x7f0e009a;
    public static final int Base_Widget_AppCompat_SearchView_ActionBar = 0x7f0e009b;
    public static final int Base_Widget_AppCompat_SeekBar = 0x7f0e009c;
    public static final int Base_Widget_AppCompat_SeekBar_Discrete = 0x7f0e009d;
    public static final int Base_Widget_AppCompat_Spinner = 0x7f0e009e;
    public static final int Base_Widget_AppCompat_Spinner_Underlined = 0x7f0e009f;
    public static final int Base_Widget_AppCompat_TextView_SpinnerItem = 0x7f0e00a0;
    public static final int Base_Widget_AppCompat_Toolbar = 0x7f0e00a1;
    public static final int Base_Widget_AppCompat_Toolbar_Button_Navigation = 0x7f0e00a2;
    /**
     * After the Base_ entries end at 0x7f0e00a2, the next value is 0x7f0e00ab. The names from here
     * to SwipeBackLayout take scattered values with several jumps between them.
     */
    public static final int ChatWindowThemes = 0x7f0e00ab;
    public static final int DigitKey = 0x7f0e00b0;
    public static final int DownloadProgressBar = 0x7f0e00b1;
    public static final int EmotionIndicatorSeekBar = 0x7f0e00c1;
    public static final int LinkCardInfoPopupAnimation = 0x7f0e00c3;
    public static final int LinkCardPopupAnimation = 0x7f0e00c4;
    public static final int LoadingListProgressStyle = 0x7f0e00c6;
    public static final int NoShadowButton = 0x7f0e00c7;
    public static final int Panel = 0x7f0e00c8;
    public static final int PanelItem = 0x7f0e00c9;
    /**
     * The Platform_ entries hold ten consecutive values, 0x7f0e00d3 to 0x7f0e00dc, following
     * PanelItem at 0x7f0e00c9.
     */
    public static final int Platform_AppCompat = 0x7f0e00d3;
    public static final int Platform_AppCompat_Light = 0x7f0e00d4;
    public static final int Platform_ThemeOverlay_AppCompat = 0x7f0e00d5;
    public static final int Platform_ThemeOverlay_AppCompat_Dark = 0x7f0e00d6;
    public static final int Platform_ThemeOverlay_AppCompat_Light = 0x7f0e00d7;
    public static final int Platform_V21_AppCompat = 0x7f0e00d8;
    public static final int Platform_V21_AppCompat_Light = 0x7f0e00d9;
    public static final int Platform_V25_AppCompat = 0x7f0e00da;
    public static final int Platform_V25_AppCompat_Light = 0x7f0e00db;
    public static final int Platform_Widget_AppCompat_Spinner = 0x7f0e00dc;
    /**
     * PopToast is 0x7f0e00dd and PopupAnimation below it is 0x7f0e00df, so 0x7f0e00de has no field
     * here.
     */
    public static final int PopToast = 0x7f0e00dd;
    public static final int PopupAnimation = 0x7f0e00df;
    public static final int PopupAnimationWithFading = 0x7f0e00e0;
    public static final int ProgressBarAnim = 0x7f0e00e1;
    public static final int RtlOverlay_DialogWindowTitle_AppCompat = 0x7f0e00e2;
    public static final int RtlOverlay_Widget_AppCompat_ActionBar_TitleItem = 0x7f0e00e3;
    public static final int RtlOverlay_Widget_AppCompat_DialogTitle_Icon = 0x7f0e00e4;
    public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem = 0x7f0e00e5;
    public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_InternalGroup = 0x7f0e00e6;
    public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_Text = 0x7f0e00e7;
    /**
     * SearchView_MagIcon (0x7f0e00ed) is declared before Search_DropDown (0x7f0e00e8) because 'V'
     * (0x56) sorts before '_' (0x5F). It holds the highest value of the RtlOverlay group although
     * it is not the last RtlOverlay line.
     */
    public static final int RtlOverlay_Widget_AppCompat_SearchView_MagIcon = 0x7f0e00ed;
    public static final int RtlOverlay_Widget_AppCompat_Search_DropDown = 0x7f0e00e8;
    public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon1 = 0x7f0e00e9;
    public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon2 = 0x7f0e00ea;
    public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Query = 0x7f0e00eb;
    public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Text = 0x7f0e00ec;
    public static final int RtlUnderlay_Widget_AppCompat_ActionButton = 0x7f0e00ee;
    public static final int RtlUnderlay_Widget_AppCompat_ActionButton_Overflow = 0x7f0e00ef;
    /**
     * The value jumps from 0x7f0e00ef on the line above to 0x7f0e00f8 here.
     */
    public static final int SwipeBackLayout = 0x7f0e00f8;
    public static final int SwitchText = 0x7f0e00f9;
    /**
     * "SwitchText" sorts before "Switch_Style_Default" because 'T' (0x54) is below '_' (0x5F).
     * Here name order and value order agree: 0x7f0e00f9, then 0x7f0e00fa.
     */
    public static final int Switch_Style_Default = 0x7f0e00fa;
    /**
     * The TextAppearance_ block continues straight on from 0x7f0e00fb to 0x7f0e0132. That is 0x132
     * − 0xfb + 1 = 56 values over 56 declarations, and in this block the value rises by one on
     * each line.
     */
    public static final int TextAppearance_AppCompat = 0x7f0e00fb;
    public static final int TextAppearance_AppCompat_Body1 = 0x7f0e00fc;
    public static final int TextAppearance_AppCompat_Body2 = 0x7f0e00fd;
    public static final int TextAppearance_AppCompat_Button = 0x7f0e00fe;
    public static final int TextAppearance_AppCompat_Caption = 0x7f0e00ff;
    public static final int TextAppearance_AppCompat_Display1 = 0x7f0e0100;
    public static final int TextAppearance_AppCompat_Display2 = 0x7f0e0101;
    public static final int TextAppearance_AppCompat_Display3 = 0x7f0e0102;
    public static final int TextAppearance_AppCompat_Display4 = 0x7f0e0103;
    public static final int TextAppearance_AppCompat_Headline = 0x7f0e0104;
    public static final int TextAppearance_AppCompat_Inverse = 0x7f0e0105;
    public static final int TextAppearance_AppCompat_Large = 0x7f0e0106;
    public static final int TextAppearance_AppCompat_Large_Inverse = 0x7f0e0107;
    public static final int TextAppearance_AppCompat_Light_SearchResult_Subtitle = 0x7f0e0108;
    public static final int TextAppearance_AppCompat_Light_SearchResult_Title = 0x7f0e0109;
    public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 0x7f0e010a;
    public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 0x7f0e010b;
    public static final int TextAppearance_AppCompat_Medium = 0x7f0e010c;
    public static final int TextAppearance_AppCompat_Medium_Inverse = 0x7f0e010d;
    public static final int TextAppearance_AppCompat_Menu = 0x7f0e010e;
    public static final int TextAppearance_AppCompat_SearchResult_Subtitle = 0x7f0e010f;
    public static final int TextAppearance_AppCompat_SearchResult_Title = 0x7f0e0110;
    public static final int TextAppearance_AppCompat_Small = 0x7f0e0111;
    public static final int TextAppearance_AppCompat_Small_Inverse = 0x7f0e0112;
    public static final int TextAppearance_AppCompat_Subhead = 0x7f0e0113;
    public static final int TextAppearance_AppCompat_Subhead_Inverse = 0x7f0e0114;
    public static final int TextAppearance_AppCompat_Title = 0x7f0e0115;
    public static final int TextAppearance_AppCompat_Title_Inverse = 0x7f0e0116;
    public static final int TextAppearance_AppCompat_Tooltip = 0x7f0e0117;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Menu = 0x7f0e0118;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 0x7f0e0119;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 0x7f0e011a;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Title = 0x7f0e011b;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 0x7f0e011c;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 0x7f0e011d;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle_Inverse = 0x7f0e011e;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Title = 0x7f0e011f;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Title_Inverse = 0x7f0e0120;
    public static final int TextAppearance_AppCompat_Widget_Button = 0x7f0e0121;
    public static final int TextAppearance_AppCompat_Widget_Button_Borderless_Colored = 0x7f0e0122;
    public static final int TextAppearance_AppCompat_Widget_Button_Colored = 0x7f0e0123;
    public static final int TextAppearance_AppCompat_Widget_Button_Inverse = 0x7f0e0124;
    public static final int TextAppearance_AppCompat_Widget_DropDownItem = 0x7f0e0125;
    public static final int TextAppearance_AppCompat_Widget_PopupMenu_Header = 0x7f0e0126;
    public static final int TextAppearance_AppCompat_Widget_PopupMenu_Large = 0x7f0e0127;
    public static final int TextAppearance_AppCompat_Widget_PopupMenu_Small = 0x7f0e0128;
    public static final int TextAppearance_AppCompat_Widget_Switch = 0x7f0e0129;
    public static final int TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 0x7f0e012a;
    public static final int TextAppearance_Compat_Notification = 0x7f0e012b;
    public static final int TextAppearance_Compat_Notification_Info = 0x7f0e012c;
    public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0e012d;
    public static final int TextAppearance_Compat_Notification_Time = 0x7f0e012e;
    public static final int TextAppearance_Compat_Notification_Title = 0x7f0e012f;
    public static final int TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 0x7f0e0130;
    public static final int TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 0x7f0e0131;
    public static final int TextAppearance_Widget_AppCompat_Toolbar_Title = 0x7f0e0132;
    /**
     * ThemeOverlay_ again precedes Theme_ by the 'O'-before-'_' rule. Its seven values, 0x7f0e014c
     * to 0x7f0e0152, sit above all 25 Theme_ values that follow, which run from 0x7f0e0133 to
     * 0x7f0e014b.
     */
    public static final int ThemeOverlay_AppCompat = 0x7f0e014c;
    public static final int ThemeOverlay_AppCompat_ActionBar = 0x7f0e014d;
    public static final int ThemeOverlay_AppCompat_Dark = 0x7f0e014e;
    public static final int ThemeOverlay_AppCompat_Dark_ActionBar = 0x7f0e014f;
    public static final int ThemeOverlay_AppCompat_Dialog = 0x7f0e0150;
    public static final int ThemeOverlay_AppCompat_Dialog_Alert = 0x7f0e0151;
    public static final int ThemeOverlay_AppCompat_Light = 0x7f0e0152;
    public static final int Theme_AppCompat = 0x7f0e0133;
    public static final int Theme_AppCompat_CompactMenu = 0x7f0e0134;
    public static final int Theme_AppCompat_DayNight = 0x7f0e0135;
    public static final int Theme_AppCompat_DayNight_DarkActionBar = 0x7f0e0136;
    public static final int Theme_AppCompat_DayNight_Dialog = 0x7f0e0137;
    /**
     * DayNight_DialogWhenLarge holds 0x7f0e013a but is declared before Dialog_Alert (0x7f0e0138)
     * and Dialog_MinWidth (0x7f0e0139), following the same 'W'-before-'_' ordering as in the Base
     * block.
     */
    public static final int Theme_AppCompat_DayNight_DialogWhenLarge = 0x7f0e013a;
    public static final int Theme_AppCompat_DayNight_Dialog_Alert = 0x7f0e0138;
    public static final int Theme_AppCompat_DayNight_Dialog_MinWidth = 0x7f0e0139;
    public static final int Theme_AppCompat_DayNight_NoActionBar = 0x7f0e013b;
    public static final int Theme_AppCompat_Dialog = 0x7f0e013c;
    public static final int Theme_AppCompat_DialogWhenLarge = 0x7f0e013f;
    public static final int Theme_AppCompat_Dialog_Alert = 0x7f0e013d;
    public static final int Theme_AppCompat_Dialog_MinWidth = 0x7f0e013e;
    public static final int Theme_AppCompat_Light = 0x7f0e0140;
    public static final int Theme_AppCompat_Light_DarkActionBar = 0x7f0e0141;
    public static final int Theme_AppCompat_Light_Dialog = 0x7f0e0142;
    public static final int Theme_AppCompat_Light_DialogWhenLarge = 0x7f0e0145;
    public static final int Theme_AppCompat_Light_Dialog_Alert = 0x7f0e0143;
    public static final int Theme_AppCompat_Light_Dialog_MinWidth = 0x7f0e0144;
    public static final int Theme_AppCompat_Light_NoActionBar = 0x7f0e0146;
    public static final int Theme_AppCompat_NoActionBar = 0x7f0e0147;
    /**
     * The AppCompat themes end at 0x7f0e0147, and these entries continue at 0x7f0e0148 with no
     * break. The Theme_ and ThemeOverlay_ values together fill 0x0133 to 0x0152, which is 32
     * consecutive values.
     */
    public static final int Theme_AppStartLoadFullscreen = 0x7f0e0148;
    public static final int Theme_FullscreenAndTranslucent = 0x7f0e0149;
    public static final int Theme_OfflineOnGoingCall = 0x7f0e014a;
    public static final int Theme_Translucent = 0x7f0e014b;
    /**
     * The Widget_AppCompat block starts at 0x7f0e0157, so the values 0x0153 to 0x0156 have no
     * field here. From this line it runs contiguously to 0x7f0e019e, which is 0x19e − 0x157 + 1 =
     * 72 values across 72 declarations.
     */
    public static final int Widget_AppCompat_ActionBar = 0x7f0e0157;
    public static final int Widget_AppCompat_ActionBar_Solid = 0x7f0e0158;
    public static final int Widget_AppCompat_ActionBar_TabBar = 0x7f0e0159;
    public static final int Widget_AppCompat_ActionBar_TabText = 0x7f0e015a;
    public static final int Widget_AppCompat_ActionBar_TabView = 0x7f0e015b;
    public static final int Widget_AppCompat_ActionButton = 0x7f0e015c;
    public static final int Widget_AppCompat_ActionButton_CloseMode = 0x7f0e015d;
    public static final int Widget_AppCompat_ActionButton_Overflow = 0x7f0e015e;
    public static final int Widget_AppCompat_ActionMode = 0x7f0e015f;
    public static final int Widget_AppCompat_ActivityChooserView = 0x7f0e0160;
    public static final int Widget_AppCompat_AutoCompleteTextView = 0x7f0e0161;
    public static final int Widget_AppCompat_Button = 0x7f0e0162;
    /**
     * This group repeats the Base block's shape: ButtonBar at 0x7f0e0168 is declared above
     * Button_Borderless at 0x7f0e0163 because 'B' sorts before '_'.
     */
    public static final int Widget_AppCompat_ButtonBar = 0x7f0e0168;
    public static final int Widget_AppCompat_ButtonBar_AlertDialog = 0x7f0e0169;
    public static final int Widget_AppCompat_Button_Borderless = 0x7f0e0163;
    public static final int Widget_AppCompat_Button_Borderless_Colored = 0x7f0e0164;
    public static final int Widget_AppCompat_Button_ButtonBar_AlertDialog = 0x7f0e0165;
    public static final int Widget_AppCompat_Button_Colored = 0x7f0e0166;
    public static final int Widget_AppCompat_Button_Small = 0x7f0e0167;
    public static final int Widget_AppCompat_CompoundButton_CheckBox = 0x7f0e016a;
    public static final int Widget_AppCompat_CompoundButton_RadioButton = 0x7f0e016b;
    public static final int Widget_AppCompat_CompoundButton_Switch = 0x7f0e016c;
    public static final int Widget_AppCompat_DrawerArrowToggle = 0x7f0e016d;
    public static final int Widget_AppCompat_DropDownItem_Spinner = 0x7f0e016e;
    public static final int Widget_AppCompat_EditText = 0x7f0e016f;
    public static final int Widget_AppCompat_ImageButton = 0x7f0e0170;
    public static final int Widget_AppCompat_Light_ActionBar = 0x7f0e0171;
    public static final int Widget_AppCompat_Light_ActionBar_Solid = 0x7f0e0172;
    public static final int Widget_AppCompat_Light_ActionBar_Solid_Inverse = 0x7f0e0173;
    public static final int Widget_AppCompat_Light_ActionBar_TabBar = 0x7f0e0174;
    public static final int Widget_AppCompat_Light_ActionBar_TabBar_Inverse = 0x7f0e0175;
    public static final int Widget_AppCompat_Light_ActionBar_TabText = 0x7f0e0176;
    public static final int Widget_AppCompat_Light_ActionBar_TabText_Inverse = 0x7f0e0177;
    public static final int Widget_AppCompat_Light_ActionBar_TabView = 0x7f0e0178;
    public static final int Widget_AppCompat_Light_ActionBar_TabView_Inverse = 0x7f0e0179;
    public static final int Widget_AppCompat_Light_ActionButton = 0x7f0e017a;
    public static final int Widget_AppCompat_Light_ActionButton_CloseMode = 0x7f0e017b;
    public static final int Widget_AppCompat_Light_ActionButton_Overflow = 0x7f0e017c;
    public static final int Widget_AppCompat_Light_ActionMode_Inverse = 0x7f0e017d;
    public static final int Widget_AppCompat_Light_ActivityChooserView = 0x7f0e017e;
    public static final int Widget_AppCompat_Light_AutoCompleteTextView = 0x7f0e017f;
    public static final int Widget_AppCompat_Light_DropDownItem_Spinner = 0x7f0e0180;
    public static final int Widget_AppCompat_Light_ListPopupWindow = 0x7f0e0181;
    public static final int Widget_AppCompat_Light_ListView_DropDown = 0x7f0e0182;
    public static final int Widget_AppCompat_Light_PopupMenu = 0x7f0e0183;
    public static final int Widget_AppCompat_Light_PopupMenu_Overflow = 0x7f0e0184;
    public static final int Widget_AppCompat_Light_SearchView = 0x7f0e0185;
    public static final int Widget_AppCompat_Light_Spinner_DropDown_ActionBar = 0x7f0e0186;
    public static final int Widget_AppCompat_ListMenuView = 0x7f0e0187;
    public static final int Widget_AppCompat_ListPopupWindow = 0x7f0e0188;
    public static final int Widget_AppCompat_ListView = 0x7f0e0189;
    public static final int Widget_AppCompat_ListView_DropDown = 0x7f0e018a;
    public static final int Widget_AppCompat_ListView_Menu = 0x7f0e018b;
    public static final int Widget_AppCompat_PopupMenu = 0x7f0e018c;
    public static final int Widget_AppCompat_PopupMenu_Overflow = 0x7f0e018d;
    public static final int Widget_AppCompat_PopupWindow = 0x7f0e018e;
    public static final int Widget_AppCompat_ProgressBar = 0x7f0e018f;
    public static final int Widget_AppCompat_ProgressBar_Horizontal = 0x7f0e0190;
    public static final int Widget_AppCompat_RatingBar = 0x7f0e0191;
    public static final int Widget_AppCompat_RatingBar_Indicator = 0x7f0e0192;
    public static final int Widget_AppCompat_RatingBar_Small = 0x7f0e0193;
    public static final int Widget_AppCompat_SearchView = 0x7f0e0194;
    public static final int Widget_AppCompat_SearchView_ActionBar = 0x7f0e0195;
    public static final int Widget_AppCompat_SeekBar = 0x7f0e0196;
    public static final int Widget_AppCompat_SeekBar_Discrete = 0x7f0e0197;
    public static final int Widget_AppCompat_Spinner = 0x7f0e0198;
    public static final int Widget_AppCompat_Spinner_DropDown = 0x7f0e0199;
    public static final int Widget_AppCompat_Spinner_DropDown_ActionBar = 0x7f0e019a;
    public static final int Widget_AppCompat_Spinner_Underlined = 0x7f0e019b;
    public static final int Widget_AppCompat_TextView_SpinnerItem = 0x7f0e019c;
    public static final int Widget_AppCompat_Toolbar = 0x7f0e019d;
    public static final int Widget_AppCompat_Toolbar_Button_Navigation = 0x7f0e019e;
    public static final int Widget_Compat_NotificationActionContainer = 0x7f0e019f;
    public static final int Widget_Compat_NotificationActionText = 0x7f0e01a0;
    public static final int Widget_GifMoviewView = 0x7f0e01a1;
    /**
     * This is the last name that starts with an uppercase letter, and at 0x7f0e01a2 it is the
     * highest value among those names. Every name declared after it begins with a lowercase
     * letter.
     */
    public static final int Widget_Support_CoordinatorLayout = 0x7f0e01a2;
    /**
     * Every lowercase letter (0x61 and above) sorts after every uppercase letter and after '_'.
     * From this line to the end, values also rise in declaration order, from 0x7f0e01a3 to
     * 0x7f0e02ad, though not always by one.
     */
    public static final int add_friend_btn = 0x7f0e01a3;
    /**
     * The run jumps from 0x7f0e01a3 to 0x7f0e01ac here, leaving eight values with no field between
     * add_friend_btn and the audio entries.
     */
    public static final int audio_chat_item_content = 0x7f0e01ac;
    public static final int audio_chat_item_divide = 0x7f0e01ad;
    public static final int audio_chat_item_divide_left = 0x7f0e01ae;
    public static final int audio_chat_item_play_icon = 0x7f0e01af;
    public static final int audio_chat_item_play_icon_left = 0x7f0e01b0;
    public static final int audio_chat_item_seek_bar = 0x7f0e01b1;
    public static final int audio_chat_item_seek_bar_left = 0x7f0e01b2;
    public static final int audio_chat_item_time = 0x7f0e01b3;
    public static final int bar_title = 0x7f0e01b4;
    /**
     * There is another jump: bar_title is 0x7f0e01b4 and this entry is 0x7f0e01c3.
     */
    public static final int blue_progress_bar_horizontal = 0x7f0e01c3;
    public static final int blue_progress_bar_vertical = 0x7f0e01c4;
    public static final int chat_date_font = 0x7f0e01c5;
    public static final int chat_date_unread_line = 0x7f0e01c6;
    public static final int chat_font = 0x7f0e01c7;
    public static final int chat_name_font = 0x7f0e01c8;
    public static final int chat_todo_detail_summary_font = 0x7f0e01c9;
    public static final int chat_todo_summary_font = 0x7f0e01ca;
    public static final int chat_todo_title_font = 0x7f0e01cb;
    public static final int contacts_select_grid_head_list = 0x7f0e01cc;
    public static final int create_group_column = 0x7f0e01cd;
    public static final int customExpandableListView = 0x7f0e01ce;
    public static final int customListView = 0x7f0e01cf;
    /**
     * A name that is a prefix of another sorts first. So divider_s4_l2 takes 0x7f0e01d0 before
     * divider_s4_l2_h4 at 0x7f0e01d1, and the _h8 and _m variants follow in text order.
     */
    public static final int divider_s4_l2 = 0x7f0e01d0;
    public static final int divider_s4_l2_h4 = 0x7f0e01d1;
    public static final int divider_s4_l2_h8 = 0x7f0e01d2;
    public static final int divider_s4_l2_h8_m0 = 0x7f0e01d3;
    public static final int divider_s4_l2_m4 = 0x7f0e01d4;
    public static final int divider_s4_none = 0x7f0e01d5;
    public static final int divider_view_l1 = 0x7f0e01d6;
    public static final int divider_view_l2 = 0x7f0e01d7;
    public static final int divider_view_l3 = 0x7f0e01d8;
    public static final int divider_view_l4 = 0x7f0e01d9;
    public static final int divider_view_s4_w2 = 0x7f0e01da;
    public static final int electronic_card_text1 = 0x7f0e01db;
    public static final int electronic_card_text2 = 0x7f0e01dc;
    /**
     * Names are compared as text, not as numbers. "f_10" sorts before "f_1_" because '0' (0x30) is
     * below '_' (0x5F), so f_10_c_1 (0x7f0e01dd) and f_13_c_2_new (0x7f0e01de) come ahead of
     * f_1_c_1 (0x7f0e01df).
     */
    public static final int f_10_c_1 = 0x7f0e01dd;
    public static final int f_13_c_2_new = 0x7f0e01de;
    public static final int f_1_c_1 = 0x7f0e01df;
    public static final int f_1_c_2 = 0x7f0e01e0;
    public static final int f_1_c_3 = 0x7f0e01e1;
    public static final int f_1_c_5 = 0x7f0e01e2;
    public static final int f_1_c_6 = 0x7f0e01e3;
    public static final int f_1_c_7 = 0x7f0e01e4;
    public static final int f_2_c_1 = 0x7f0e01e5;
    public static final int f_2_c_2 = 0x7f0e01e6;
    public static final int f_2_c_2_new = 0x7f0e01e7;
    public static final int f_2_c_3 = 0x7f0e01e8;
    public static final int f_2_c_3_t_70 = 0x7f0e01e9;
    public static final int f_2_c_4 = 0x7f0e01ea;
    public static final int f_2_c_5 = 0x7f0e01eb;
    public static final int f_2_c_6 = 0x7f0e01ec;
    public static final int f_2_c_7 = 0x7f0e01ed;
    public static final int f_3_c_1 = 0x7f0e01ee;
    public static final int f_3_c_2 = 0x7f0e01ef;
    public static final int f_3_c_2_new = 0x7f0e01f0;
    public static final int f_3_c_3 = 0x7f0e01f1;
    public static final int f_3_c_5 = 0x7f0e01f2;
    public static final int f_3_c_6 = 0x7f0e01f3;
    public static final int f_3_c_7 = 0x7f0e01f4;
    public static final int f_3_c_8 = 0x7f0e01f5;
    public static final int f_3_c_9 = 0x7f0e01f6;
    /**
     * By text order, f_3_s_20 (0x7f0e01f7) precedes f_3_s_5 (0x7f0e01f8), because '2' sorts before
     * '5'.
     */
    public static final int f_3_s_20 = 0x7f0e01f7;
    public static final int f_3_s_5 = 0x7f0e01f8;
    public static final int f_4_c_1 = 0x7f0e01f9;
    /**
     * In the same way, f_4_c_17 takes 0x7f0e01fa, one below f_4_c_2 at 0x7f0e01fb.
     */
    public static final int f_4_c_17 = 0x7f0e01fa;
    public static final int f_4_c_2 = 0x7f0e01fb;
    public static final int f_4_c_3 = 0x7f0e01fc;
    public static final int f_4_c_5 = 0x7f0e01fd;
    public static final int f_4_c_6 = 0x7f0e01fe;
    public static final int f_4_c_7 = 0x7f0e01ff;
    public static final int f_5_c_1 = 0x7f0e0200;
    public static final int f_5_c_2 = 0x7f0e0201;
    public static final int f_5_c_3 = 0x7f0e0202;
    public static final int f_5_c_5 = 0x7f0e0203;
    public static final int f_5_c_8 = 0x7f0e0204;
    public static final int f_6_c_13 = 0x7f0e0205;
    public static final int f_6_c_2 = 0x7f0e0206;
    public static final int f_6_c_7 = 0x7f0e0207;
    public static final int f_7_c_2 = 0x7f0e0208;
    public static final int f_7_c_2_new = 0x7f0e0209;
    public static final int f_8_c_2 = 0x7f0e020a;
    public static final int f_9_c_1 = 0x7f0e020b;
    public static final int font_search = 0x7f0e020c;
    public static final int font_setting = 0x7f0e020d;
    public static final int font_setting_gray = 0x7f0e020e;
    public static final int footer_progressbar_style = 0x7f0e020f;
    /**
     * footer_progressbar_style is 0x7f0e020f and this entry is 0x7f0e0211, so 0x7f0e0210 has no
     * field here.
     */
    public static final int general_btn1 = 0x7f0e0211;
    public static final int general_btn10 = 0x7f0e0212;
    /**
     * Text order puts general_btn109 (0x7f0e0213) between general_btn10 (0x7f0e0212) and
     * general_btn11 (0x7f0e0214). The ids follow the character sequence of the suffix, so
     * general_btn2 does not appear until 0x7f0e0218.
     */
    public static final int general_btn109 = 0x7f0e0213;
    public static final int general_btn11 = 0x7f0e0214;
    public static final int general_btn110 = 0x7f0e0215;
    public static final int general_btn111 = 0x7f0e0216;
    public static final int general_btn112 = 0x7f0e0217;
    public static final int general_btn2 = 0x7f0e0218;
    public static final int general_btn3 = 0x7f0e0219;
    public static final int general_btn4 = 0x7f0e021a;
    public static final int general_btn5 = 0x7f0e021b;
    public static final int general_btn6 = 0x7f0e021c;
    public static final int general_btn7 = 0x7f0e021d;
    public static final int general_btn8 = 0x7f0e021e;
    public static final int general_btn9 = 0x7f0e021f;
    public static final int general_voice_msg = 0x7f0e0220;
    public static final int general_voice_msg_bottom = 0x7f0e0221;
    public static final int general_voice_msg_bottom_left = 0x7f0e0222;
    public static final int general_voice_msg_bottom_right = 0x7f0e0223;
    public static final int general_voice_msg_top = 0x7f0e0224;
    public static final int globalSearchListView = 0x7f0e0225;
    public static final int global_navibar_forward_menu_anim = 0x7f0e0226;
    public static final int hi_audio_button = 0x7f0e0227;
    public static final int hi_chat_checkbox = 0x7f0e0228;
    public static final int hi_dialog_style = 0x7f0e0229;
    public static final int hi_green_button = 0x7f0e022a;
    public static final int hi_msgsend_button = 0x7f0e022b;
    public static final int horizontal_big_button_style = 0x7f0e022c;
    public static final int horizontal_blue_button_style = 0x7f0e022d;
    public static final int horizontal_green_button_style = 0x7f0e022e;
    public static final int horizontal_red_button_style = 0x7f0e022f;
    public static final int horizontal_white_button_style = 0x7f0e0230;
    /**
     * horizontal_white_button_style ends at 0x7f0e0230 and this entry is 0x7f0e0232, one value
     * further on than a step of one would give.
     */
    public static final int list_item_msg = 0x7f0e0232;
    public static final int list_item_name = 0x7f0e0233;
    public static final int lucky_money_chat_item_image_style = 0x7f0e0234;
    public static final int lucky_money_chat_item_text_style = 0x7f0e0235;
    public static final int lucky_money_chat_item_title_style = 0x7f0e0236;
    public static final int lucky_money_open_btn = 0x7f0e0237;
    public static final int mySwitchStyle = 0x7f0e0238;
    public static final int mySwitchTextAppearance = 0x7f0e0239;
    public static final int noAnimationTheme = 0x7f0e023a;
    /**
     * The oval_btn entries are also in text order: oval_btn1 through oval_btn14 take 0x7f0e023b to
     * 0x7f0e023f, and oval_btn2 follows at 0x7f0e0240.
     */
    public static final int oval_btn1 = 0x7f0e023b;
    public static final int oval_btn10 = 0x7f0e023c;
    public static final int oval_btn11 = 0x7f0e023d;
    public static final int oval_btn13 = 0x7f0e023e;
    public static final int oval_btn14 = 0x7f0e023f;
    public static final int oval_btn2 = 0x7f0e0240;
    public static final int oval_btn3 = 0x7f0e0241;
    public static final int oval_btn4 = 0x7f0e0242;
    public static final int oval_btn5 = 0x7f0e0243;
    public static final int oval_btn6 = 0x7f0e0244;
    public static final int oval_btn7 = 0x7f0e0245;
    public static final int oval_btn8 = 0x7f0e0246;
    public static final int oval_btn9 = 0x7f0e0247;
    public static final int person_info_edit = 0x7f0e0248;
    public static final int picture_wall_checkbox_style = 0x7f0e0249;
    public static final int preview_bar_title = 0x7f0e024a;
    public static final int reply_name_font = 0x7f0e024b;
    /**
     * The largest jump among the lowercase names comes here: from reply_name_font at 0x7f0e024b to
     * 0x7f0e025f, a step of 0x14, so 19 values in between have no field here.
     */
    public static final int search_btn = 0x7f0e025f;
    public static final int search_btn_hint = 0x7f0e0260;
    public static final int search_cancel_btn = 0x7f0e0261;
    public static final int search_edit = 0x7f0e0262;
    public static final int send_validate_input = 0x7f0e0263;
    public static final int send_validate_title = 0x7f0e0264;
    public static final int single_item_style = 0x7f0e0265;
    public static final int single_text_style = 0x7f0e0266;
    public static final int tab_icon = 0x7f0e0267;
    /**
     * The textStyle_ entries run without a gap from 0x7f0e0268 to 0x7f0e02a5, which is 0x2a5 −
     * 0x268 + 1 = 62 values over 62 declarations. They are ordered by the number text first and
     * then by the suffix text.
     */
    public static final int textStyle_10_999999 = 0x7f0e0268;
    public static final int textStyle_12_333333 = 0x7f0e0269;
    public static final int textStyle_12_657f95 = 0x7f0e026a;
    public static final int textStyle_12_ff0000 = 0x7f0e026b;
    public static final int textStyle_13_3c3d3e = 0x7f0e026c;
    public static final int textStyle_14_333333 = 0x7f0e026d;
    public static final int textStyle_14_33b5e5 = 0x7f0e026e;
    public static final int textStyle_14_3c3d3e = 0x7f0e026f;
    /**
     * An uppercase suffix sorts after a digit-led one and before a lowercase one. So "3c3d3e"
     * (0x7f0e026f) precedes "FF0000" (0x7f0e0270), which precedes "ffffff" (0x7f0e0271).
     */
    public static final int textStyle_14_FF0000 = 0x7f0e0270;
    public static final int textStyle_14_ffffff = 0x7f0e0271;
    public static final int textStyle_15_000000 = 0x7f0e0272;
    public static final int textStyle_15_FEFFFF = 0x7f0e0273;
    public static final int textStyle_16_000000 = 0x7f0e0274;
    public static final int textStyle_16_333333 = 0x7f0e0275;
    public static final int textStyle_16_3c3d3e = 0x7f0e0276;
    public static final int textStyle_16_9c9d9e = 0x7f0e0277;
    public static final int textStyle_16_b3b3b3 = 0x7f0e0278;
    public static final int textStyle_16_e6e6e6 = 0x7f0e0279;
    public static final int textStyle_16_ffffff = 0x7f0e027a;
    public static final int textStyle_18_586e79 = 0x7f0e027b;
    public static final int textStyle_18_5f5f5f = 0x7f0e027c;
    public static final int textStyle_18_657f95 = 0x7f0e027d;
    public static final int textStyle_18_859097 = 0x7f0e027e;
    public static final int textStyle_18_96a8b4 = 0x7f0e027f;
    public static final int textStyle_18_ff0000 = 0x7f0e0280;
    public static final int textStyle_18_ffffff = 0x7f0e0281;
    public static final int textStyle_19_ffffff = 0x7f0e0282;
    public static final int textStyle_20_000000 = 0x7f0e0283;
    public static final int textStyle_20_979899 = 0x7f0e0284;
    public static final int textStyle_20_c4c4c4 = 0x7f0e0285;
    public static final int textStyle_21_333333 = 0x7f0e0286;
    public static final int textStyle_21_5b5b5b = 0x7f0e0287;
    public static final int textStyle_21_8e8e8e = 0x7f0e0288;
    public static final int textStyle_24_000000 = 0x7f0e0289;
    /**
     * This name and the one below differ only in letter case. Java identifiers are case-sensitive,
     * so they are two separate constants with different values, 0x7f0e028a and 0x7f0e028b. Typing
     * the wrong case still compiles and yields the other id. 'A' (0x41) sorting before 'a' (0x61)
     * fixes which of the two comes first.
     */
    public static final int textStyle_24_007AFF = 0x7f0e028a;
    public static final int textStyle_24_007aff = 0x7f0e028b;
    public static final int textStyle_24_333333 = 0x7f0e028c;
    public static final int textStyle_24_33b5e5 = 0x7f0e028d;
    public static final int textStyle_24_657f95 = 0x7f0e028e;
    public static final int textStyle_24_666666 = 0x7f0e028f;
    public static final int textStyle_24_7f7f7f = 0x7f0e0290;
    public static final int textStyle_24_828282 = 0x7f0e0291;
    public static final int textStyle_26_979899 = 0x7f0e0292;
    public static final int textStyle_27_272727 = 0x7f0e0293;
    public static final int textStyle_28_007aff = 0x7f0e0294;
    public static final int textStyle_28_333333 = 0x7f0e0295;
    public static final int textStyle_28_344046 = 0x7f0e0296;
    public static final int textStyle_28_374046 = 0x7f0e0297;
    public static final int textStyle_28_859097 = 0x7f0e0298;
    public static final int textStyle_30_007AFF = 0x7f0e0299;
    public static final int textStyle_30_2A2A2A = 0x7f0e029a;
    public static final int textStyle_30_525252 = 0x7f0e029b;
    public static final int textStyle_30_657f95 = 0x7f0e029c;
    public static final int textStyle_30_ffffff = 0x7f0e029d;
    public static final int textStyle_32_000000 = 0x7f0e029e;
    public static final int textStyle_32_282828 = 0x7f0e029f;
    public static final int textStyle_32_333333 = 0x7f0e02a0;
    public static final int textStyle_32_33b5e5 = 0x7f0e02a1;
    public static final int textStyle_32_d0d8df = 0x7f0e02a2;
    public static final int textStyle_32_ffffff = 0x7f0e02a3;
    /**
     * The suffixes "preview_btn" and "send_btn" start with letters, which sort after all digits.
     * These two therefore follow every numbered textStyle_ entry, taking 0x7f0e02a4 and
     * 0x7f0e02a5.
     */
    public static final int textStyle_preview_btn = 0x7f0e02a4;
    public static final int textStyle_send_btn = 0x7f0e02a5;
    /**
     * The values skip from 0x7f0e02a5 to 0x7f0e02a8, leaving two values with no field before the
     * last six entries.
     */
    public static final int todo_edit = 0x7f0e02a8;
    public static final int translucent = 0x7f0e02a9;
    public static final int voip_meeting_member_avatar = 0x7f0e02aa;
    public static final int voip_meeting_member_avatar_flat = 0x7f0e02ab;
    public static final int voip_meeting_member_name = 0x7f0e02ac;
    /**
     * This is the last and largest value in the class. The low half 0x02ad is 2×256 + 10×16 + 13 =
     * 685, so the int is 2,131,623,936 + 685 = 2,131,624,621, still well below Integer.MAX_VALUE.
     */
    public static final int voip_recall_dialog_item = 0x7f0e02ad;
}
