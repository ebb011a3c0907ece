package jp.zenvanex.omotenashi.core;

@SuppressWarnings("unused")
public final class R {

    private R() {}

    public static final class xml {
        public static final int backup_settings = 2131886080;
        public static final int data_extraction_rules = 2131886081;

        private xml(){}
    }
}
