package jp.co.cymevan.library;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f02003c;
    }
    public static final class string {
        public static final int app_name=0x7f040017;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050005;
        public static final int AppTheme=0x7f050006;
    }
}
