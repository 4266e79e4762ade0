package briveno.cloudclearergame;

public final class R {
    public static final class array {
        public static final int control_types=0x7f050000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int candy_cloud01=0x7f020000;
        public static final int cloud01=0x7f020001;
        public static final int cloud02=0x7f020002;
        public static final int cloud03=0x7f020003;
        public static final int cloud04=0x7f020004;
        public static final int dawn_grad=0x7f020005;
        public static final int day_grad=0x7f020006;
        public static final int dusk_grad=0x7f020007;
        public static final int flying_sheet=0x7f020008;
        public static final int glitter=0x7f020009;
        public static final int icon=0x7f02000a;
        public static final int mountains01=0x7f02000b;
        public static final int mountains02=0x7f02000c;
        public static final int mountains03=0x7f02000d;
        public static final int mountains04=0x7f02000e;
        public static final int night_grad=0x7f02000f;
        public static final int rd_cutie=0x7f020010;
        public static final int smashed_cloud=0x7f020011;
        public static final int storm_cloud01=0x7f020012;
    }
    public static final class id {
        public static final int TextView01=0x7f060010;
        public static final int TextView02=0x7f060011;
        public static final int accept_controls=0x7f060001;
        public static final int adView=0x7f060013;
        public static final int cancel_controls=0x7f060002;
        public static final int checkin_button=0x7f060014;
        public static final int game_view=0x7f060012;
        public static final int input_mode=0x7f060003;
        public static final int joy_size=0x7f06000b;
        public static final int joy_size_text=0x7f06000a;
        public static final int joy_x=0x7f06000d;
        public static final int joy_x_text=0x7f06000c;
        public static final int joy_y=0x7f06000f;
        public static final int joy_y_text=0x7f06000e;
        public static final int sens_text=0x7f060004;
        public static final int sensitivity=0x7f060005;
        public static final int test_view=0x7f060000;
        public static final int touch_x=0x7f060007;
        public static final int touch_x_text=0x7f060006;
        public static final int touch_y=0x7f060009;
        public static final int touch_y_text=0x7f060008;
    }
    public static final class layout {
        public static final int control_settings=0x7f030000;
        public static final int file_main=0x7f030001;
        public static final int file_view=0x7f030002;
        public static final int main=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
    }
}
