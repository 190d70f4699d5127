package com.github.mikephil.charting;

public final class R {
    public static final class style {
        public static final int AppBaseTheme = 2131623936;
        public static final int AppTheme = 2131623937;
    }

    public static final class string {
        public static final int app_name = 2131558423;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837644;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131427345;
        public static final int activity_vertical_margin = 2131427346;
    }

    public static final class color {
        public static final int colorful_1 = 2131296261;
        public static final int colorful_2 = 2131296262;
        public static final int colorful_3 = 2131296263;
        public static final int colorful_4 = 2131296264;
        public static final int colorful_5 = 2131296265;
        public static final int fresh_1 = 2131296282;
        public static final int fresh_2 = 2131296283;
        public static final int fresh_3 = 2131296284;
        public static final int fresh_4 = 2131296285;
        public static final int fresh_5 = 2131296286;
        public static final int greens_1 = 2131296287;
        public static final int greens_2 = 2131296288;
        public static final int greens_3 = 2131296289;
        public static final int greens_4 = 2131296290;
        public static final int greens_5 = 2131296291;
        public static final int joyful_1 = 2131296292;
        public static final int joyful_2 = 2131296293;
        public static final int joyful_3 = 2131296294;
        public static final int joyful_4 = 2131296295;
        public static final int joyful_5 = 2131296296;
        public static final int liberty_1 = 2131296297;
        public static final int liberty_2 = 2131296298;
        public static final int liberty_3 = 2131296299;
        public static final int liberty_4 = 2131296300;
        public static final int liberty_5 = 2131296301;
        public static final int mono_1 = 2131296302;
        public static final int mono_2 = 2131296303;
        public static final int mono_3 = 2131296304;
        public static final int mono_4 = 2131296305;
        public static final int mono_5 = 2131296306;
        public static final int pastel_1 = 2131296307;
        public static final int pastel_2 = 2131296308;
        public static final int pastel_3 = 2131296309;
        public static final int pastel_4 = 2131296310;
        public static final int pastel_5 = 2131296311;
        public static final int vordiplom_1 = 2131296312;
        public static final int vordiplom_2 = 2131296313;
        public static final int vordiplom_3 = 2131296314;
        public static final int vordiplom_4 = 2131296315;
        public static final int vordiplom_5 = 2131296316;
    }
}
