/*
 * Contract for sign-in providers. Implementations run sign-in, sign-out and account linking and
 * report outcomes through SignListener, and onActivityResult passes on results from provider
 * screens. The nested data classes are the JSON shapes Gson fills, such as the maintenance dialog
 * description and the signed-in member record.
 */
package net.quadetec.devbase;

import android.content.Intent;

public interface Sign {
    String TAG = "DEVBASE:Sign:";

    /**
     * Each provider has a fixed numeric code, and toString returns that code rather than the name,
     * so GOOGLE prints "1".
     */
    enum SignType {
        None(0),
        GOOGLE(1),
        APPLE(2),
        FACEBOOK(3),
        GAMECENTER(4),
        NAVER(5),

        GUEST(99),
        DIRECT(100),
        DEEPLINK(101)
        ;

        private final int signTypeValue;

        SignType(int value) {
            this.signTypeValue = value;
        }

        public int getValue() {
            return signTypeValue;
        }
        /**
         * Only 1 to 5, 99 and 100 map to a constant; any other value, 0 included, gives None.
         */
        public static SignType getType(int value)
        {
            switch (value)
            {
                case 1: return GOOGLE;
                case 2: return APPLE;
                case 3: return FACEBOOK;
                case 4: return GAMECENTER;
                case 5: return NAVER;
                case 99: return GUEST;
                case 100: return DIRECT;
                default: return None;
            }
        }

        @Override
        public String toString() {
            return Integer.toString(signTypeValue);
        }

        /**
         * Reverses toString: "99" gives GUEST, and non-numeric text throws NumberFormatException.
         */
        public static SignType getType(String value) {
            return getType(Integer.parseInt(value));
        }
    }


    /**
     * Parsed from JSON by showMaintenanceMessage. Up to three buttons become dialog buttons, in
     * order.
     */
    class MaintenanceData {
        public String title = "";
        public String message = "";
        public Sign.ButtonData[] buttons;
    }

    /**
     * type chooses the action. value holds the link for "url", and google or one holds the store
     * link for "update".
     */
    class ButtonData {
        public String msg = "";
        public String type = "";
        public String value = "";
        public String google = "";
        public String apple = "";
        public String one = "";
        public String strong = "";
    }

    /**
     * Internet sends member_sid and account_sid with its requests once the user is signed in.
     */
    class SignResultData {
        public String member_sid = "";
        public String member_state = "";
        public String account_sid = "";
        public String user_name = "";
        public SignType sign_type = SignType.None;
        public String access_token = ""; //구글, 애플 등 ID
        public String access_id = "";
        public String access_pw = "";
        public String mb_tester = "";

        public String mb_logindate = "";
        public String cms_token = "";
        public String is_new = "";

        public String last_server = "";
        public String last_area = "";
        public String country = "";

        public String extraInfo1 = "";
        public String extraInfo2 = "";
        public String extraInfo3 = "";

        /**
         * Long.parseLong throws NumberFormatException unless member_sid holds a decimal number,
         * which its default value does not.
         */
        public long getMemberSID()
        {
            return Long.parseLong(member_sid);
        }
    }

    interface SignListener {
        void onSignInSuccess(SignResultData result);

        void onSignInFail(String error, String errorDesc);
    }

    boolean signIn(SignListener signListener);

    void signOut();

    boolean linkIn(Long MemberSID, SignListener signListener);

    void onActivityResult(int requestCode, int resultCode, Intent data);


}
