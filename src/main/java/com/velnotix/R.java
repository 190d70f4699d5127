package com.velnotix;

public final class R {
    public static final class xml {
        public static final int changelog = 2131034112;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131623936;
        public static final int AppTheme = 2131623937;
    }

    public static final class string {
        public static final int changelog_close = 2131558437;
        public static final int title_changelog = 2131558552;
    }
}
