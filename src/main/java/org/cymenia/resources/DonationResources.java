/*
 * Holds fixed int identifiers in three nested holder classes, Strings, Layouts and Ids, which
 * callers read by group and name, so one name can carry different values in different groups.
 * Fields given a value at their declaration are compile-time constants that javac copies into
 * calling code. Fields set in a static block are read at run time, once the holder class has been
 * initialized on first access. Nothing is written after initialization.
 */
package org.cymenia.resources;

public final class DonationResources {

    /**
     * The twenty values here cover 2131230741 through 2131230759 without gaps, plus 2131230771,
     * and no two fields share a value.
     */
    public static final class Strings {
        /**
         * A blank final like this must be assigned exactly once in the class's static block, or
         * compilation fails.
         */
        public static final int donations__alert_dialog_no_browser;
        public static final int donations__alert_dialog_title;
        /**
         * This differs from Ids.donations__bitcoin (2131689626), so the enclosing class must be
         * named when reading either one.
         */
        public static final int donations__bitcoin = 2131230771;
        public static final int donations__bitcoin_description = 2131230757;
        public static final int donations__bitcoin_send_bitcoin_button = 2131230758;
        public static final int donations__bitcoin_toast_copy;
        public static final int donations__button_close;
        public static final int donations__description = 2131230744;
        public static final int donations__flattr = 2131230745;
        public static final int donations__flattr_description = 2131230746;
        public static final int donations__google_android_market = 2131230747;
        public static final int donations__google_android_market_description = 2131230748;
        public static final int donations__google_android_market_donate_button = 2131230749;
        public static final int donations__google_android_market_not_supported;
        public static final int donations__google_android_market_not_supported_title;
        public static final int donations__google_android_market_text = 2131230752;
        public static final int donations__paypal = 2131230753;
        public static final int donations__paypal_description = 2131230754;
        public static final int donations__thanks_dialog;
        public static final int donations__thanks_dialog_title;

        static {
            // These assignments are not constant expressions at the declarations. Callers
            // therefore read the current value at run time instead of an inlined copy, and cannot
            // use these fields as switch case labels.
            donations__alert_dialog_no_browser = 2131230741;
            donations__alert_dialog_title = 2131230742;
            donations__bitcoin_toast_copy = 2131230759;
            donations__button_close = 2131230743;
            donations__google_android_market_not_supported = 2131230750;
            donations__google_android_market_not_supported_title = 2131230751;
            donations__thanks_dialog = 2131230755;
            donations__thanks_dialog_title = 2131230756;
        }
    }

    /**
     * The five values run consecutively from 2130903078 to 2130903082.
     */
    public static final class Layouts {
        public static final int donations__fragment;
        public static final int donations__fragment_bitcoin = 2130903079;
        public static final int donations__fragment_flattr = 2130903080;
        public static final int donations__fragment_google = 2130903081;
        public static final int donations__fragment_paypal = 2130903082;

        static {
            donations__fragment = 2130903078;
        }
    }

    /**
     * The fifteen fields use each value from 2131689619 to 2131689633 exactly once.
     */
    public static final class Ids {
        public static final int donations__bitcoin = 2131689626;
        public static final int donations__bitcoin_button;
        public static final int donations__bitcoin_stub;
        public static final int donations__flattr = 2131689620;
        public static final int donations__flattr_stub;
        public static final int donations__flattr_url;
        public static final int donations__flattr_webview;
        public static final int donations__google = 2131689622;
        public static final int donations__google_android_market_donate_button;
        public static final int donations__google_android_market_spinner;
        public static final int donations__google_stub;
        public static final int donations__loading_frame;
        public static final int donations__paypal = 2131689624;
        public static final int donations__paypal_donate_button;
        public static final int donations__paypal_stub;

        static {
            // Each blank final above is set once here; as with Strings, these are not inlined into
            // callers.
            donations__bitcoin_button = 2131689627;
            donations__bitcoin_stub = 2131689625;
            donations__flattr_stub = 2131689619;
            donations__flattr_url = 2131689630;
            donations__flattr_webview = 2131689628;
            donations__google_android_market_donate_button = 2131689632;
            donations__google_android_market_spinner = 2131689631;
            donations__google_stub = 2131689621;
            donations__loading_frame = 2131689629;
            donations__paypal_donate_button = 2131689633;
            donations__paypal_stub = 2131689623;
        }
    }
}
