package com.veltadex.document.engine;

public final class R {

    private R() {}

    public static final class drawable {

        private drawable() {}

        public static final int transparent_overlay = 2131230930;

    }

}
