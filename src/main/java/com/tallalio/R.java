package com.tallalio;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int large=0x7f040001;
        public static final int small=0x7f040000;
    }
    public static final class drawable {
        public static final int end=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int iic=0x7f020002;
        public static final int img01=0x7f020003;
        public static final int img02=0x7f020004;
        public static final int img03=0x7f020005;
        public static final int img04=0x7f020006;
        public static final int img05=0x7f020007;
        public static final int img06=0x7f020008;
        public static final int logo=0x7f020009;
        public static final int pause=0x7f02000a;
        public static final int play=0x7f02000b;
        public static final int reclogo=0x7f02000c;
        public static final int record=0x7f02000d;
        public static final int recordstop=0x7f02000e;
        public static final int stop=0x7f02000f;
        public static final int takalogo=0x7f020010;
    }
    public static final class id {
        public static final int TableLayout1=0x7f080000;
        public static final int imgEnd=0x7f080009;
        public static final int imgPlay=0x7f080008;
        public static final int imgRecord=0x7f080004;
        public static final int imgStop=0x7f080005;
        public static final int lstRec=0x7f080006;
        public static final int menu_settings=0x7f08000a;
        public static final int tableRow1=0x7f080003;
        public static final int tableRow2=0x7f080007;
        public static final int txtRec=0x7f080001;
        public static final int txtsensor=0x7f080002;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
    }
    public static final class menu {
        public static final int activity_main=0x7f070000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int hello_world=0x7f050001;
        public static final int menu_settings=0x7f050002;
        public static final int playing=0x7f050005;
        public static final int record=0x7f050004;
        public static final int sensor=0x7f050003;
        public static final int stop=0x7f050007;
        public static final int turnoff=0x7f050009;
        public static final int turnon=0x7f050008;
        public static final int waiting=0x7f050006;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
