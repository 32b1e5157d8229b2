/*
 * Groups app-wide constants into nested holder classes by topic: time spans in milliseconds, MIME
 * types, server base addresses, charset names, buffer sizes, network timeouts and user messages,
 * lecture argument keys and filter codes, and login settings and messages. Only USER_AGENT and the
 * lecture preference key helper are computed at run time.
 */
package com.galleza.mlearning;

import java.util.Locale;

public final class Const {
    public static final class TIME {
        public static final int ONE_SECOND = 1000;
        /**
         * 1000 * 60 * 5 = 300000 milliseconds.
         */
        public static final int FIVE_MINUTES = ONE_SECOND * 60 * 5;
        /**
         * 1000 * 60 = 60000 milliseconds.
         */
        public static int ONE_MINUTE = ONE_SECOND * 60;
    }

    public static final class MIME {
        public static final String HTML = "text/html";
        public static final String VIDEO_ANY = "video/*";
        public static final String PDF = "application/pdf";
    }

    public static final class SERVER {
        public static final String REAL = "https://www.learning.example/M/Napp/ML/V2/";
        public static final String TEST = "http://www.learning.example/M/Napp/ML/V2/";
    }

    public static final class ENCODINGS {
        public static final String US_ASCII = "US-ASCII";
        public static final String UTF_8 = "UTF-8";
        public static final String UTF_16 = "UTF-16";
    }

    public static final class IO {
        public static final int BUFFER_READ = 1024 * 8; // 8KB
        public static final int BUFFER_WRITE = 1024 * 512; // 512KB
    }

    public static final class NETWORK {
        public static final int CONNECTION_TIMEOUT = 30000;
        public static final int READ_TIMEOUT = 30000;

        public static final String MESSAGE_NETWORK_DISCONNECT = "네트워크 연결이 초기화 되었습니다. 확인버튼을 누르신 후 다시 시도해주시기 바랍니다.";
        /**
         * Same text as MESSAGE_NETWORK_DISCONNECT, plus a %s slot in parentheses for String.format
         * to fill with a detail.
         */
        public static final String MESSAGE_NETWORK_DISCONNECT_FORMAT = "네트워크 연결이 초기화 되었습니다. 확인버튼을 누르신 후 다시 시도해주시기 바랍니다. (%s)";
        public static final String MESSAGE_ERROR_UNKNOWN = "알수 없는 오류가 발생하였습니다. 잠시 후 재시도 또는 고객센터로 문의하시기 바랍니다.";
        public static final String MESSAGE_NO_NETWORK_ENABLE_AND_RETRY = "네트워크 사용이 불가능합니다.  " +
                "WIFI 또는 3G/4G 네트워크를 활성화 한 후 재시도 하시기 바랍니다.";

        public static final int BUFFER_LENGTH = 1024 * 8;
        /**
         * Read once when the class loads; System.getProperty returns null if http.agent is not
         * set.
         */
        public static final String USER_AGENT = System.getProperty("http.agent");
    }

    public static final class LECTURES {
        public static final String ARG_CRS_LIST_ITEM = "LectureListItem";
        public static final String ARG_SEC_LIST_ITEM = "SectionListItem";
        public static final String ARG_CRS_LIST_FILTER = "LectureListFilter";

        /**
         * The view filter codes (0 to 3) and the category codes from FILTER_GOV on (1 to 6) reuse
         * the same numbers. A value therefore only has meaning together with the group it was
         * taken from.
         */
        public static final int FILTER_NONE = 0;
        public static final int FILTER_PROFESSOR = 2;
        public static final int FILTER_LECTURE_TYPE = 3;
        public static final int FILTER_SUBJECT = 1;
        public static final String FILTER_DEFAULT = "전체";
        public static final int FILTER_GOV = 1;
        public static final int FILTER_COP = 2;
        public static final int FILTER_LAND = 3;
        public static final int FILTER_TEACH = 4;
        public static final int FILTER_ENGLISH = 5;
        public static final int FILTER_ETC = 6;

        public static final int TYPE_FREE = 0;
        public static final int TYPE_PAID = 1;
        public static final String TYPE = "LECTURE_TYPE";

        /**
         * Builds a per-section preference key, e.g. secNo 12 gives s12_pos. Locale.ENGLISH keeps
         * the digits ASCII whatever the device locale is.
         */
        public static String getPositionKeyForLecturePreference(int secNo) {
            return String.format(Locale.ENGLISH, "s%d_pos", secNo);
        }

        public static final String PROGRESS_TYPE_LIVE = "live";
        public static final String PROGRESS_TYPE_CHECK = "check";
        public static final String PROGRESS_TYPE_OFFLINE = "offline";
    }

    public static final class LOGIN {
        public static final String FREE_ID = "trial_user";
        public static final String FREE_PASS = "FREE_PASS_PLACEHOLDER";

        public static final String MESSAGE_MEMBER_ONLY = "체험 아이디를 사용하는 경우 게시글 작성이 불가능 합니다.  샘플아카데미 ID로 로그인 한 후 이용하세요.";

        public static final String MESSAGE_FAILED = "로그인 실패. 아이디/패스워드를 확인하세요.";
        public static final String MESSAGE_AUTH999 = "한 ID당 한 개의 스마트폰과 태블릿이 사용 가능합니다. 인증 단말기를 이용해주세요.";
        public static final String MESSAGE_AUTH998 = "이전에 등록하신 단말기 인증 기록이 존재합니다. 고객센터로 문의하시기 바랍니다.";
        /**
         * Takes one integer argument for %d, e.g. code 997 ends the message with (code=997).
         */
        public static final String MESSAGE_AUTH9xx_FORMAT = "단말기 인증관련 오류가 발생하였습니다. 잠시 후 재시도 또는 고객센터로 문의하시기 바랍니다. (code=%d)";

        public static final String MESSAGE_DEVICE_AUTH_FAILED = "기기 인증 실패.";
        /**
         * Built by appending a second line to MESSAGE_DEVICE_AUTH_FAILED, so changing that message
         * changes both.
         */
        public static final String MESSAGE_DEVICE_AUTH_FAILED_CONTACT = MESSAGE_DEVICE_AUTH_FAILED + "\n샘플아카데미로 문의하세요.";
        public static final String MESSAGE_INVALID_REGISTRATION_CONTACT = "아이디와 등록기기가 일치하지 않습니다.\n샘플아카데미에 문의하세요.";
        public static final String MESSAGE_FEATURE_NEEDS_LOGIN = "로그인 후 사용가능한 메뉴입니다.";
    }
}
