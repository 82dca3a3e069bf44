package com.telvelia.magicscan;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int dark_red=0x7f040008;
        public static final int gray=0x7f040006;
        public static final int gray_dark=0x7f040007;
        public static final int red=0x7f040003;
        public static final int tabDark=0x7f040001;
        public static final int tabMedium=0x7f040000;
        public static final int tabTransparent=0x7f040002;
        public static final int white_smoke=0x7f040005;
        public static final int white_smoke_dark=0x7f040004;
    }
    public static final class dimen {
        public static final int corner_radius=0x7f050000;
        public static final int tab_space=0x7f050002;
        public static final int tab_space_bottom_line=0x7f050004;
        public static final int tab_space_plus1=0x7f050003;
        public static final int tab_space_top=0x7f050001;
        public static final int tab_space_unselected_top=0x7f050005;
    }
    public static final class drawable {
        public static final int bg=0x7f020000;
        public static final int bol_blauw=0x7f020001;
        public static final int bol_geel=0x7f020002;
        public static final int bol_groen=0x7f020003;
        public static final int bol_paars=0x7f020004;
        public static final int bol_rood=0x7f020005;
        public static final int btn_bg=0x7f020006;
        public static final int cancel=0x7f020007;
        public static final int connect_btn=0x7f020008;
        public static final int crop_btn=0x7f020009;
        public static final int download=0x7f02000a;
        public static final int file_down=0x7f02000b;
        public static final int folder121=0x7f02000c;
        public static final int folder_icon=0x7f02000d;
        public static final int green_sign=0x7f02000e;
        public static final int home=0x7f02000f;
        public static final int ic_launcher=0x7f020010;
        public static final int info=0x7f020011;
        public static final int left_bottom=0x7f020012;
        public static final int left_top=0x7f020013;
        public static final int loading_bg=0x7f020014;
        public static final int lock_icon=0x7f020015;
        public static final int pdf_icon=0x7f020016;
        public static final int please_click=0x7f020017;
        public static final int red_sign=0x7f020018;
        public static final int redo_btn=0x7f020019;
        public static final int right_bottom=0x7f02001a;
        public static final int right_top=0x7f02001b;
        public static final int rubbish_bin_btn2=0x7f02001c;
        public static final int setting=0x7f02001d;
        public static final int share_btn=0x7f02001e;
        public static final int sub_bar_bg2=0x7f02001f;
        public static final int submit_bt=0x7f020020;
        public static final int syning=0x7f020021;
        public static final int tab_focus=0x7f020022;
        public static final int tab_indicator=0x7f020023;
        public static final int tab_press=0x7f020024;
        public static final int tab_selected=0x7f020025;
        public static final int tab_unselected=0x7f020026;
        public static final int table_bg=0x7f020027;
        public static final int tick_icon=0x7f020028;
        public static final int tick_icon2=0x7f020029;
        public static final int top_bar_bg=0x7f02002a;
        public static final int undo_btn=0x7f02002b;
    }
    public static final class id {
        public static final int back_btn=0x7f090007;
        public static final int cancel_btn=0x7f090022;
        public static final int click_notice=0x7f090011;
        public static final int connectionStatus=0x7f090010;
        public static final int create_folder=0x7f09000a;
        public static final int crop_btn=0x7f090037;
        public static final int delete_btn=0x7f090038;
        public static final int download_btn=0x7f090013;
        public static final int download_content=0x7f090003;
        public static final int downloaded_list=0x7f090004;
        public static final int downloaded_thumbnail=0x7f090023;
        public static final int downloading_img=0x7f090015;
        public static final int edit_btn=0x7f090001;
        public static final int folder_list=0x7f090009;
        public static final int folder_title=0x7f090008;
        public static final int imageViewSign=0x7f09000e;
        public static final int image_tool=0x7f090033;
        public static final int images_list=0x7f090014;
        public static final int indicator=0x7f09003b;
        public static final int indicator_icon=0x7f09003c;
        public static final int info_img=0x7f090017;
        public static final int input_confirm=0x7f09001d;
        public static final int input_password=0x7f09001b;
        public static final int input_ssid=0x7f09001f;
        public static final int loading=0x7f090005;
        public static final int logo=0x7f090018;
        public static final int menu_settings=0x7f09003d;
        public static final int normal=0x7f090031;
        public static final int operation_download=0x7f090000;
        public static final int operation_folder=0x7f090006;
        public static final int operations_home=0x7f090012;
        public static final int options_btn=0x7f090002;
        public static final int refresh_btn=0x7f09000c;
        public static final int rotate_left=0x7f090035;
        public static final int rotate_right=0x7f090036;
        public static final int row_image=0x7f090026;
        public static final int row_text=0x7f090027;
        public static final int row_text2=0x7f090028;
        public static final int row_tick=0x7f090025;
        public static final int save_btn=0x7f090032;
        public static final int selectable_list=0x7f09002a;
        public static final int setting_logo=0x7f090019;
        public static final int setting_title=0x7f09001a;
        public static final int share_btn=0x7f090034;
        public static final int simple_fragment=0x7f09002b;
        public static final int snoop=0x7f09003a;
        public static final int submit_btn=0x7f090021;
        public static final int sync_img=0x7f090016;
        public static final int tab_download=0x7f09002e;
        public static final int tab_folder=0x7f09002d;
        public static final int tab_home=0x7f09002c;
        public static final int tab_info=0x7f090030;
        public static final int tab_setting=0x7f09002f;
        public static final int textViewStatus=0x7f09000f;
        public static final int text_confirm=0x7f09001e;
        public static final int text_password=0x7f09001c;
        public static final int text_ssid=0x7f090020;
        public static final int tick_btn=0x7f090024;
        public static final int upper_btn=0x7f090029;
        public static final int view_image=0x7f090039;
        public static final int wifi_status=0x7f09000b;
        public static final int wifi_status_title=0x7f09000d;
    }
    public static final class layout {
        public static final int activity_download=0x7f030000;
        public static final int activity_folder=0x7f030001;
        public static final int activity_home=0x7f030002;
        public static final int activity_info=0x7f030003;
        public static final int activity_launcher=0x7f030004;
        public static final int activity_main=0x7f030005;
        public static final int activity_setting=0x7f030006;
        public static final int downloaded_image=0x7f030007;
        public static final int folder_row=0x7f030008;
        public static final int folder_selection=0x7f030009;
        public static final int fragment_activity=0x7f03000a;
        public static final int fragment_main=0x7f03000b;
        public static final int main=0x7f03000c;
        public static final int tab_indicator=0x7f03000d;
    }
    public static final class menu {
        public static final int activity_launcher=0x7f080000;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int back=0x7f06000e;
        public static final int cancel=0x7f060019;
        public static final int checking_connection=0x7f060008;
        public static final int confirm_password=0x7f06002d;
        public static final int create_folder=0x7f060014;
        public static final int cut=0x7f060015;
        public static final int delete=0x7f060010;
        public static final int delete_fail=0x7f06001a;
        public static final int directory_local_create=0x7f060025;
        public static final int directory_local_rename=0x7f060024;
        public static final int directory_save=0x7f060009;
        public static final int directory_title_status=0x7f060003;
        public static final int done=0x7f06000c;
        public static final int download=0x7f060012;
        public static final int download_button=0x7f060007;
        public static final int download_complete=0x7f060026;
        public static final int download_to=0x7f06001e;
        public static final int edit=0x7f06000b;
        public static final int empty_field=0x7f060032;
        public static final int enter_create=0x7f060028;
        public static final int enter_rename=0x7f060027;
        public static final int exit_message=0x7f060034;
        public static final int exit_no=0x7f060036;
        public static final int exit_title=0x7f060033;
        public static final int exit_yes=0x7f060035;
        public static final int hello_world=0x7f060002;
        public static final int menu_settings=0x7f060001;
        public static final int move_failed=0x7f060023;
        public static final int move_succeed=0x7f060022;
        public static final int new_password=0x7f06002c;
        public static final int no_connection=0x7f060006;
        public static final int no_cut_file=0x7f06001d;
        public static final int no_file=0x7f060020;
        public static final int no_support=0x7f06002a;
        public static final int open_in=0x7f06001c;
        public static final int operations=0x7f060018;
        public static final int options=0x7f06000f;
        public static final int password_invalid=0x7f060030;
        public static final int password_unmatched=0x7f06002f;
        public static final int paste=0x7f060016;
        public static final int rename=0x7f060013;
        public static final int save=0x7f06000d;
        public static final int save_completed=0x7f06001b;
        public static final int select=0x7f060011;
        public static final int select_all=0x7f060017;
        public static final int select_folder=0x7f060029;
        public static final int setting_action_completed=0x7f060031;
        public static final int setting_title=0x7f06002e;
        public static final int share=0x7f06000a;
        public static final int share_to=0x7f06001f;
        public static final int ssid=0x7f06002b;
        public static final int too_much=0x7f060021;
        public static final int wifi_connected=0x7f060004;
        public static final int wifi_disconnected=0x7f060005;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
