package com.alnonia.dengeki.obstacle;

/**
 * R.javaは、Resourceのpublic static final classである。
 * 
 */
public final class R {
	/* 文字列情報 */
    public static final class string {
        public static final int app_name=0x7f060000;
    }
    /* サウンド */
    public static final class raw {
    	/* BGM用 */
        public static final int bgm01=0x7f040000;
        public static final int bgm02=0x7f040001;
        public static final int bgm03=0x7f040002;
        public static final int bgm04=0x7f040003;
        public static final int bgm05=0x7f040004;
        public static final int bgm06=0x7f040005;
        public static final int bgm07=0x7f040006;
        public static final int bgm08=0x7f040007;
        public static final int bgm09=0x7f040008;
        public static final int bgm10=0x7f040009;
        /* ジングル用 */
        public static final int j01=0x7f04000a;
        public static final int j02=0x7f04000b;
        public static final int j03=0x7f04000c;
        public static final int j04=0x7f04000d;
        public static final int j05=0x7f04000e;
        public static final int j06=0x7f04000f;
        public static final int jingle01=0x7f040010;
        public static final int jingle02=0x7f040011;
        public static final int jingle03=0x7f040012;
        public static final int jingle04=0x7f040013;
        /* SE用 */
        public static final int se01=0x7f040014;
        public static final int se02=0x7f040015;
        public static final int se03=0x7f040016;
        public static final int se04=0x7f040017;
        public static final int se05=0x7f040018;
        public static final int se06=0x7f040019;
        public static final int se07=0x7f04001a;
        public static final int se08=0x7f04001b;
        public static final int se09=0x7f04001c;
        public static final int se10=0x7f04001d;
        public static final int se11=0x7f04001e;
        public static final int se12=0x7f04001f;
        public static final int se13=0x7f040020;
        public static final int se14=0x7f040021;
        public static final int se15=0x7f040022;
        public static final int se16=0x7f040023;
        public static final int se17=0x7f040024;
        public static final int se18=0x7f040025;
        public static final int se19=0x7f040026;
        public static final int se20=0x7f040027;
        public static final int se21=0x7f040028;
        public static final int se22=0x7f040029;
        public static final int se23=0x7f04002a;
        public static final int se24=0x7f04002b;
        public static final int se25=0x7f04002c;
        public static final int se26=0x7f04002d;
        public static final int se27=0x7f04002e;
        public static final int se28=0x7f04002f;
        public static final int se29=0x7f040030;
        public static final int se30=0x7f040031;
        public static final int se31=0x7f040032;
    }
    /* レイアウト */
    public static final class layout {
    	public static final int amw=0x7f030000;
    	public static final int buywebview=0x7f030001;
    	/* ダイアログ */
    	public static final int dialog=0x7f030002;
    	public static final int main=0x7f030003;
    	public static final int name=0x7f030004;
    	public static final int samplescoll=0x7f030005;
    	public static final int savemove=0x7f030006;
    	public static final int scrolldialog=0x7f030007;
    }
    /* ビューID */
    public static final class id {
    	/* 入力ダイアログ用 （AMW） */
    	public static final int AMWID_EDIT_TEXT=0x7f070001;
        public static final int AMWID_TEXT=0x7f070000;
        public static final int AMWPASS_EDIT_TEXT=0x7f070003;
        public static final int AMWPASS_TEXT=0x7f070002;
        /* ウェブビューダイアログ */
        public static final int AMW_BUY_WEBVIEW=0x7f070004;
        public static final int DIALOG_TEXT=0x7f070005;
        public static final int NAME_EDIT_TEXT=0x7f070007;
        public static final int NAME_TEXT=0x7f070006;
        public static final int SAVEMOVE_EDIT_TEXT=0x7f07000c;
        public static final int SAVEMOVE_TEXT=0x7f07000b;
        public static final int samplescroll_layout=0x7f070008;
        public static final int samplescroll_surfaceview=0x7f070009;
        public static final int samplescroll_text=0x7f07000a;
        public static final int scroll_dialog_scroll=0x7f07000e;
        public static final int scroll_dialog_text=0x7f07000f;
        /* スクロールダイアログ用 */
        public static final int scroll_dialog_title=0x7f07000d;
    }
    /* 画像 */
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int softkey01=0x7f020001;
        public static final int softkey02=0x7f020002;
        public static final int softkey03=0x7f020003;
        public static final int softkey04=0x7f020004;
        public static final int softkey05=0x7f020005;
        public static final int softkey06=0x7f020006;
        public static final int softkey07=0x7f020007;
        public static final int softkey08=0x7f020008;
        public static final int softkey09=0x7f020009;
        public static final int softkey10=0x7f02000a;
        public static final int softkey11=0x7f02000b;
        public static final int softkey12=0x7f02000c;
        public static final int softkey13=0x7f02000d;
        public static final int softkey14=0x7f02000e;
        public static final int softkey15=0x7f02000f;
        public static final int softkey16=0x7f020010;
        public static final int softkey17=0x7f020011;
        public static final int softkey18=0x7f020012;
        public static final int softkey19=0x7f020013;
        public static final int softkey20=0x7f020014;
        public static final int softkey21=0x7f020015;
        public static final int softkey22=0x7f020016;
        public static final int softkey23=0x7f020017;
        public static final int softkey24=0x7f020018;
        public static final int softkey25=0x7f020019;
        public static final int softkey26=0x7f02001a;
        public static final int softkey27=0x7f02001b;
    }
    /* カラー */
    public static final class color {
        public static final int scroll_dialog_background=0x7f050000;
        public static final int scroll_dialog_button_foreground=0x7f050003;
        public static final int scroll_dialog_text_background=0x7f050004;
        public static final int scroll_dialog_text_foreground=0x7f050005;
        public static final int scroll_dialog_title_background=0x7f050001;
        public static final int scroll_dialog_title_foreground=0x7f050002;
    }
    public static final class attr {
    }
}
