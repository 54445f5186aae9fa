package de.ixdara.questshock;

public final class R {
    private R() {
    }

    public static final class string {
        public static int app_name = 2131296256;

        private string() { }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131230720;

        private mipmap() { }
    }
}
