package com.mellador.vpnClient;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int devicePinType=0x7f040002;
        public static final int enCryptoDevType=0x7f040001;
        public static final int isUseLog=0x7f040004;
        public static final int protocolType=0x7f040000;
        public static final int vpnConnectType=0x7f040003;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int alert_dialog_icon=0x7f020000;
        public static final int android=0x7f020001;
        public static final int helps=0x7f020002;
        public static final int icon=0x7f020003;
        public static final int jbshape=0x7f020004;
        public static final int jbshape2=0x7f020005;
        public static final int network=0x7f020006;
        public static final int seq_cert_off=0x7f020007;
        public static final int seq_cert_on=0x7f020008;
        public static final int seq_off=0x7f020009;
        public static final int seq_on=0x7f02000a;
        public static final int setting=0x7f02000b;
        public static final int software=0x7f02000c;
        public static final int stat_sample=0x7f02000d;
        public static final int update=0x7f02000e;
        public static final int view=0x7f02000f;
        public static final int vpn_list_back=0x7f020010;
    }
    public static final class id {
        public static final int CheckBoxPassword=0x7f070011;
        public static final int ImageView01=0x7f070025;
        public static final int ImageViewLogo=0x7f070012;
        public static final int ListViewVPNMain=0x7f070016;
        public static final int ListViewVPNhttp=0x7f070024;
        public static final int ProtocolTypeSpinner=0x7f07002d;
        public static final int TestingListViewVPNMain=0x7f070017;
        public static final int TextView01=0x7f070013;
        public static final int TextView03=0x7f070015;
        public static final int TextViewPassword=0x7f07000f;
        public static final int UserPIN=0x7f070010;
        public static final int agin=0x7f070007;
        public static final int back=0x7f07000a;
        public static final int btnSetting_ok=0x7f070037;
        public static final int cb_vpn_autoboot=0x7f070035;
        public static final int cb_vpn_autoconnect_by_network=0x7f070036;
        public static final int checkbox1=0x7f07001d;
        public static final int connectBtn=0x7f07001e;
        public static final int connectRecvSendByte=0x7f070022;
        public static final int connectStatusInfo=0x7f070021;
        public static final int connectTime=0x7f070023;
        public static final int cpBtn=0x7f070020;
        public static final int desc=0x7f07000e;
        public static final int devicePasswordActionTypeSpinner=0x7f070031;
        public static final int disConnectBtn=0x7f07001f;
        public static final int encryptoDevTypeLable=0x7f07002e;
        public static final int encryptoDevTypeSpinner=0x7f07002f;
        public static final int httpAccessAddress=0x7f070026;
        public static final int img=0x7f07000c;
        public static final int isSavePinLable=0x7f070030;
        public static final int linearLayout1=0x7f070018;
        public static final int login_password=0x7f07001b;
        public static final int login_username=0x7f070019;
        public static final int name=0x7f07000d;
        public static final int newpassword=0x7f070005;
        public static final int ok=0x7f070009;
        public static final int otherSettingLabLE=0x7f070034;
        public static final int password=0x7f070003;
        public static final int protocolLable=0x7f07002c;
        public static final int txt_agin=0x7f070008;
        public static final int txt_login_password=0x7f07001c;
        public static final int txt_login_username=0x7f07001a;
        public static final int txt_loginerror=0x7f070000;
        public static final int txt_newpassword=0x7f070006;
        public static final int txt_password=0x7f070004;
        public static final int txt_username=0x7f070002;
        public static final int username=0x7f070001;
        public static final int vpnConnectLogInfo=0x7f070027;
        public static final int vpnConnectTypeLable=0x7f070032;
        public static final int vpnConnectTypeSpinner=0x7f070033;
        public static final int vpnLogoAndProgrammerName02=0x7f070014;
        public static final int vpnServerName=0x7f070029;
        public static final int vpnServerNameLable=0x7f070028;
        public static final int vpnServerPort=0x7f07002b;
        public static final int vpnServerPortLable=0x7f07002a;
        public static final int vpnTestLogInfo=0x7f070038;
        public static final int vpnVersionInfo=0x7f070039;
        public static final int vw1=0x7f07000b;
    }
    public static final class layout {
        public static final int change_password=0x7f030000;
        public static final int file_row=0x7f030001;
        public static final int input_userpin_dialog=0x7f030002;
        public static final int item_row=0x7f030003;
        public static final int main=0x7f030004;
        public static final int testingmain=0x7f030005;
        public static final int userlogin=0x7f030006;
        public static final int vpn_client_pic_and_title=0x7f030007;
        public static final int vpn_client_pictitle=0x7f030008;
        public static final int vpn_list_inet_http=0x7f030009;
        public static final int vpn_login=0x7f03000a;
        public static final int vpn_setting=0x7f03000b;
        public static final int vpn_test=0x7f03000c;
        public static final int vpn_versioninfo=0x7f03000d;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int download_version_file_fail=0x7f05000e;
        public static final int download_vpn_client_update_package_fail=0x7f05000f;
        public static final int get_remote_update_package_size_fail=0x7f050013;
        public static final int hello=0x7f050000;
        public static final int input_user_pin_label=0x7f05001e;
        public static final int input_userpin_dialog_pinLable=0x7f050021;
        public static final int input_userpin_dialog_showpinstyle=0x7f050022;
        public static final int label=0x7f050018;
        public static final int local_service_label=0x7f050004;
        public static final int local_service_started=0x7f050002;
        public static final int local_service_stopped=0x7f050003;
        public static final int remote_in_version_lower_info=0x7f050011;
        public static final int remote_local_version_equal_info=0x7f050012;
        public static final int remote_service_connected=0x7f050009;
        public static final int remote_service_disconnected=0x7f05000a;
        public static final int remote_version_lower_info=0x7f050010;
        public static final int vpnClient_android_version_name=0x7f050027;
        public static final int vpn_client_add_desktop_logo=0x7f050026;
        public static final int vpn_client_button_cancel=0x7f05000c;
        public static final int vpn_client_button_confirm=0x7f05000b;
        public static final int vpn_client_button_settings=0x7f05002a;
        public static final int vpn_client_dialog_no_card=0x7f05000d;
        public static final int vpn_client_dialog_no_network_title=0x7f050029;
        public static final int vpn_client_dialog_no_su_permission=0x7f050020;
        public static final int vpn_client_dialog_no_tun_tap_device=0x7f050028;
        public static final int vpn_client_exit_info=0x7f05001a;
        public static final int vpn_client_exit_title=0x7f050019;
        public static final int vpn_client_login_dialog_title=0x7f050016;
        public static final int vpn_client_program_name=0x7f05001d;
        public static final int vpn_client_setting_dialog_title=0x7f050017;
        public static final int vpn_client_testing_dialog_title=0x7f05001f;
        public static final int vpn_client_update_dialog_title=0x7f050015;
        public static final int vpn_client_warm_prompt_title=0x7f050025;
        public static final int vpn_connect_3g_fail_info=0x7f05002c;
        public static final int vpn_connect_3g_success_info=0x7f05002b;
        public static final int vpn_login_user_pin_is_null=0x7f050014;
        public static final int vpn_service_init_error=0x7f050005;
        public static final int vpn_service_init_ok=0x7f050006;
        public static final int vpn_service_start_tisvpn_error=0x7f050008;
        public static final int vpn_service_start_tisvpn_ok=0x7f050007;
        public static final int vpn_setting_ipaddres_dlg_title=0x7f050023;
        public static final int vpn_setting_port_dlg_title=0x7f050024;
        public static final int vpn_test_close_debug=0x7f05001c;
        public static final int vpn_test_open_debug=0x7f05001b;
    }
    public static final class style {
        public static final int CustomWindowTitleBackground=0x7f060000;
        public static final int titleAndpicStyle=0x7f060001;
    }
}
