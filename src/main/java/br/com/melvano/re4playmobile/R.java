package br.com.melvano.re4playmobile;

public final class R {

    private R() {}

    public static final class color {
        private color() {}
        public static int accent = 0x7f050019;
        public static int accent2 = 0x7f05001a;
        public static int bg = 0x7f050023;
        public static int card = 0x7f05002e;
        public static int danger = 0x7f05002f;
        public static int green = 0x7f050038;
        public static int input = 0x7f05003b;
        public static int muted = 0x7f050048;
        public static int sidebar = 0x7f050059;
        public static int text = 0x7f050060;
    }

    public static final class dimen {
        private dimen() {}
        public static int gallery_column_width = 0x7f06005a;
        public static int gallery_padding_horizontal = 0x7f06005b;
        public static int gallery_padding_vertical = 0x7f06005c;
        public static int page_padding_horizontal = 0x7f060073;
        public static int page_padding_vertical = 0x7f060074;
        public static int tablet_panel_gap = 0x7f060075;
    }

    public static final class drawable {
        private drawable() {}
        public static int bg_button = 0x7f07004f;
        public static int bg_button_secondary = 0x7f070050;
        public static int bg_card = 0x7f070051;
        public static int bg_gallery_tile = 0x7f070052;
        public static int bg_input = 0x7f070053;
        public static int ic_re4play = 0x7f070062;
    }

    public static final class id {
        private id() {}
        public static int activateButton = 0x7f080039;
        public static int appSubtitle = 0x7f08003f;
        public static int appTitle = 0x7f080040;
        public static int backgroundImage = 0x7f080042;
        public static int backgroundShade = 0x7f080043;
        public static int convertButton = 0x7f08004f;
        public static int currentLicenseStatus = 0x7f080050;
        public static int deviceIdText = 0x7f080055;
        public static int emptyGalleryText = 0x7f08005a;
        public static int extractProgress = 0x7f08005e;
        public static int extractSelectVideo = 0x7f08005f;
        public static int extractSelectedVideo = 0x7f080060;
        public static int extractStartButton = 0x7f080061;
        public static int extractStatus = 0x7f080062;
        public static int fpsSpinner = 0x7f080065;
        public static int freeModeButton = 0x7f080067;
        public static int galleryBackgroundImage = 0x7f080068;
        public static int galleryBackgroundShade = 0x7f080069;
        public static int galleryButton = 0x7f08006a;
        public static int licenseButton = 0x7f080075;
        public static int licenseStatus = 0x7f080076;
        public static int liveAudio = 0x7f08007b;
        public static int liveBackButton = 0x7f08007c;
        public static int liveBitrate = 0x7f08007d;
        public static int liveButton = 0x7f08007e;
        public static int liveClearKeyButton = 0x7f08007f;
        public static int liveConfigContainer = 0x7f080080;
        public static int liveGetKeyButton = 0x7f080081;
        public static int liveHelpButton = 0x7f080082;
        public static int liveKey = 0x7f080083;
        public static int liveLicense = 0x7f080084;
        public static int liveOrientation = 0x7f080085;
        public static int liveOverlayButton = 0x7f080086;
        public static int liveOverlayCard = 0x7f080087;
        public static int liveOverlaySummary = 0x7f080088;
        public static int livePasteKeyButton = 0x7f080089;
        public static int livePlatform = 0x7f08008a;
        public static int liveQuality = 0x7f08008b;
        public static int liveSaveKeyButton = 0x7f08008c;
        public static int liveServer = 0x7f08008d;
        public static int liveStartButton = 0x7f08008e;
        public static int liveStatus = 0x7f08008f;
        public static int liveTimer = 0x7f080090;
        public static int menuContainer = 0x7f080091;
        public static int micSwitch = 0x7f080093;
        public static int overlayAccent = 0x7f08009e;
        public static int overlayEnabled = 0x7f08009f;
        public static int overlayFootballSection = 0x7f0800a0;
        public static int overlayLogoA = 0x7f0800a1;
        public static int overlayLogoB = 0x7f0800a2;
        public static int overlayMinusA = 0x7f0800a3;
        public static int overlayMinusB = 0x7f0800a4;
        public static int overlayMode = 0x7f0800a5;
        public static int overlayPlusA = 0x7f0800a6;
        public static int overlayPlusB = 0x7f0800a7;
        public static int overlayPosition = 0x7f0800a8;
        public static int overlayReset = 0x7f0800a9;
        public static int overlayScoreA = 0x7f0800aa;
        public static int overlayScoreB = 0x7f0800ab;
        public static int overlayTeamA = 0x7f0800ac;
        public static int overlayTeamB = 0x7f0800ad;
        public static int overlayTitle = 0x7f0800ae;
        public static int overlayTitleSection = 0x7f0800af;
        public static int ownerName = 0x7f0800b0;
        public static int pauseButton = 0x7f0800b2;
        public static int plansBackButton = 0x7f0800b3;
        public static int plansButton = 0x7f0800b4;
        public static int plansProgress = 0x7f0800b5;
        public static int plansWebView = 0x7f0800b6;
        public static int qualitySpinner = 0x7f0800b9;
        public static int recordButton = 0x7f0800bb;
        public static int recordTimer = 0x7f0800bc;
        public static int renderButton = 0x7f0800bd;
        public static int renderPlanText = 0x7f0800be;
        public static int renderProgress = 0x7f0800bf;
        public static int renderResolutionSpinner = 0x7f0800c0;
        public static int renderStatus = 0x7f0800c1;
        public static int resolutionSpinner = 0x7f0800c3;
        public static int saveSettingsButton = 0x7f0800c6;
        public static int selectVideoButton = 0x7f0800d5;
        public static int selectedVideoText = 0x7f0800d7;
        public static int serialInput = 0x7f0800d8;
        public static int settingsButton = 0x7f0800d9;
        public static int shareRenderedButton = 0x7f0800da;
        public static int shutdownButton = 0x7f0800df;
        public static int startRenderButton = 0x7f0800e6;
        public static int videoDuration = 0x7f080105;
        public static int videoGrid = 0x7f080106;
        public static int videoThumbnail = 0x7f080107;
    }

    public static final class layout {
        private layout() {}
        public static int activity_audio_extract = 0x7f0b001c;
        public static int activity_license = 0x7f0b001d;
        public static int activity_live = 0x7f0b001e;
        public static int activity_main = 0x7f0b001f;
        public static int activity_plans_webview = 0x7f0b0020;
        public static int activity_render = 0x7f0b0021;
        public static int activity_settings = 0x7f0b0022;
        public static int activity_video_gallery = 0x7f0b0023;
        public static int dialog_live_overlay = 0x7f0b0025;
        public static int item_live_spinner = 0x7f0b0028;
        public static int item_video_gallery = 0x7f0b0029;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0c0000;
        public static int ic_launcher_round = 0x7f0c0001;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f0e001c;
    }

    public static final class style {
        private style() {}
        public static int Theme_RE4PLAY = 0x7f0f010a;
        public static int Theme_RE4PLAY_Transparent = 0x7f0f010b;
    }

    public static final class xml {
        private xml() {}
        public static int backup_rules = 0x7f110000;
        public static int data_extraction_rules = 0x7f110001;
    }
}
