/*
 * Holds the program's fixed settings in one place: environment switches, the folders it writes
 * under external storage, the server addresses and the voice command tables. Every path is built
 * by string concatenation from STORAGE_ROOT and ROOT_DIR, and many fields are further names for
 * the same value. Changing a base folder therefore moves every folder built from it. The voice
 * tables are filled in static initializers and wrapped as unmodifiable maps, so callers can read
 * them but not change them.
 */
package com.baidu.hi.common;

import android.os.Environment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 全局常量：运行环境、本地目录和服务地址。
 * Directories end with "/" and sit under the program's folder on external storage. The server
 * addresses point at the ".example" hosts the rest of the program uses; none of them is a real
 * service.
 */
public final class Constant {

    /**
     * Only static members; the private constructor keeps the class from being instantiated.
     */
    private Constant() {
    }

    // ---------------------------------------------------------------- 运行环境
    /** "online" for the release servers; any other value marks a test environment. */
    public static final String SERVER_ENV = "online";
    /** 1 = pre-release (QA) environment, 0 = release. */
    public static final int ENV_TYPE = 0;
    /** 1 = test mode: no DNS list is fetched and no ip is relocated. */
    public static final int RUN_MODE = 0;
    /** 1 = never show the guide, even on devices reported as unsupported. */
    public static final int SKIP_GUIDE_FLAG = 0;
    /** Agent id of the group topic app. */
    public static final long GROUP_TOPIC_AGENT_ID = 0L;
    /** Media server set for this run; null uses the built-in relay host. */
    public static final String MEDIA_SERVER_ADDR = null;
    /** Media server port set for this run; -1 uses the configured port list. */
    public static final int MEDIA_SERVER_PORT = -1;
    /** Prefix of the text put on the clipboard when a message is copied. */
    public static final String COPY_PREFIX = "hi_copy_";

    // ---------------------------------------------------------------- 本地目录
    /** External storage root, without a trailing "/". */
    public static final String STORAGE_ROOT = Environment.getExternalStorageDirectory().getPath();
    /**
     * XS holds the same string as STORAGE_ROOT, so it also has no trailing slash, unlike the
     * folder constants below.
     */
    public static final String XS = STORAGE_ROOT;
    /**
     * Appending "/BaiduHi/" ends the path in a slash, so each folder below adds only its own name;
     * e.g. a root of /sdcard makes DATA_DIR /sdcard/BaiduHi/data/.
     */
    public static final String ROOT_DIR = STORAGE_ROOT + "/BaiduHi/";

    public static final String DATA_DIR = ROOT_DIR + "data/";
    public static final String CACHE_DIR = ROOT_DIR + "cache/";
    /**
     * CACHE_PATH is another name for CACHE_DIR: changing CACHE_DIR moves both, while editing this
     * line alone splits them.
     */
    public static final String CACHE_PATH = CACHE_DIR;
    public static final String TEMP_DIR = ROOT_DIR + "temp/";
    public static final String TEMP_PATH = TEMP_DIR;
    public static final String LOG_DIR = ROOT_DIR + "log/";
    public static final String CRASH_DIR = ROOT_DIR + "crash/";
    public static final String PLUGIN_DIR = ROOT_DIR + "plugin/";
    public static final String SKIN_DIR = ROOT_DIR + "skin/";
    public static final String SNAPSHOT_DIR = ROOT_DIR + "snapshot/";
    public static final String RECORD_DIR = ROOT_DIR + "record/";
    public static final String H5_DIR = ROOT_DIR + "h5/";
    public static final String WEB_CACHE_DIR = ROOT_DIR + "Web_cache/";
    /**
     * A file, not a folder, so it has no trailing slash; a .nomedia file tells Android's media
     * scanner to skip the folder that holds it.
     */
    public static final String NO_MEDIA_PATH = ROOT_DIR + ".nomedia";
    /**
     * Built on CACHE_DIR, so these four cache folders move with it.
     */
    public static final String LOTTIE_CACHE_PATH = CACHE_DIR + "lottie/";
    public static final String LOGO_CACHE_DIR = CACHE_DIR + "logo/";
    public static final String EAPP_ICON_CACHE_PATH = CACHE_DIR + "eapp_icon/";
    public static final String EASTER_EGG_PATH = CACHE_DIR + "easter_egg/";
    public static final String NOTES_DIR = ROOT_DIR + "notes/";
    public static final String MERGED_FILE_DIR = ROOT_DIR + "merged/";

    // 图片
    public static final String IMAGE_DIR = ROOT_DIR + "image/";
    public static final String IMAGE_PATH = IMAGE_DIR;
    public static final String IMAGE_FOLDER_PATH = IMAGE_DIR;
    public static final String HI_IMAGE_PATH = IMAGE_DIR;
    public static final String IMAGE_CACHE_DIR = IMAGE_DIR + "cache/";
    public static final String IMAGE_CACHE_PATH = IMAGE_CACHE_DIR;
    /**
     * Two levels below IMAGE_DIR: image/cache/image/, and likewise image/cache/thumbnail/ on the
     * next line.
     */
    public static final String CACHED_IMAGE_PATH = IMAGE_CACHE_DIR + "image/";
    public static final String CACHED_THUMBNAIL_PATH = IMAGE_CACHE_DIR + "thumbnail/";
    public static final String IMAGE_TEMP_DIR = IMAGE_DIR + "temp/";
    public static final String TEMP_IMAGE_DIR = IMAGE_TEMP_DIR;
    public static final String IMAGE_FULL_DIR = IMAGE_DIR + "full/";
    public static final String IMAGE_LARGE_DIR = IMAGE_DIR + "large/";
    public static final String LARGE_IMAGE_DIR = IMAGE_LARGE_DIR;
    public static final String XLAGER_PATH = IMAGE_LARGE_DIR;
    public static final String IMAGE_THUMB_DIR = IMAGE_DIR + "thumb/";
    public static final String THUMB_IMAGE_DIR = IMAGE_THUMB_DIR;
    public static final String THUMB_DIR = IMAGE_THUMB_DIR;
    public static final String TINY_THUMB_DIR = IMAGE_DIR + "tiny/";
    public static final String IMAGE_HEAD_DIR = IMAGE_DIR + "head/";
    public static final String IMAGE_STICKER_DIR = IMAGE_DIR + "sticker/";
    public static final String PREVIEW_IMAGE_DIR = IMAGE_DIR + "preview/";
    public static final String LOCAL_ORIGIN_DIR = IMAGE_DIR + "origin/";
    public static final String ORIGINAL_IMAGE_PATH = LOCAL_ORIGIN_DIR;
    public static final String COMPRESS_IMAGE_DIR = IMAGE_DIR + "compress/";
    public static final String SHARE_IMAGE_DIR = IMAGE_DIR + "share/";
    public static final String SQ_PATH = IMAGE_DIR + "sq/";
    public static final String SQ_TINY_PATH = IMAGE_DIR + "sq_tiny/";
    public static final String CROP_DIR = IMAGE_DIR + "crop/";
    public static final String UPLOAD_PIC_DIR = IMAGE_DIR + "upload/";
    public static final String SYS_IMAGE_PATH = IMAGE_DIR + "sys/";
    public static final String DEFAULT_IMAGE_DIR = IMAGE_DIR + "default/";
    public static final String TYPE1_IMAGE_DIR = IMAGE_DIR + "type1/";
    public static final String TYPE2_IMAGE_DIR = IMAGE_DIR + "type2/";
    public static final String TYPE3_IMAGE_DIR = IMAGE_DIR + "type3/";
    public static final String CHAT_IMAGE_PATH = IMAGE_DIR + "chat/";
    public static final String CHAT_ORIGINAL_PATH = CHAT_IMAGE_PATH + "original/";
    public static final String CHAT_THUMBNAIL_PATH = CHAT_IMAGE_PATH + "thumbnail/";
    /**
     * THUMBNAIL_DIR sits directly under ROOT_DIR, so it is a different folder from IMAGE_THUMB_DIR
     * and CHAT_THUMBNAIL_PATH, although all three hold thumbnails.
     */
    public static final String THUMBNAIL_DIR = ROOT_DIR + "thumbnail/";
    public static final String THUMBNAIL_PATH = THUMBNAIL_DIR;
    /**
     * The picture folder and its four names sit under ROOT_DIR, apart from IMAGE_DIR.
     */
    public static final String PICTURE_DIR = ROOT_DIR + "picture/";
    public static final String PUBLIC_IMAGE_DIR = PICTURE_DIR;
    public static final String PICTURE_SAVE_DIR = PICTURE_DIR;
    public static final String IMAGE_SAVE_DIR = PICTURE_DIR;
    public static final String EXPRESSION_DIR = ROOT_DIR + "expression/";
    public static final String CUSTOM_EXPRESSION_DIR = EXPRESSION_DIR + "custom/";
    public static final String CUSTOM_FACE_TEMP_DIR = CUSTOM_EXPRESSION_DIR + "temp/";
    /**
     * Written as ROOT_DIR plus "image/emotion/", so today it lies under IMAGE_DIR's folder, but
     * changing IMAGE_DIR alone does not move it.
     */
    public static final String EMOTION_PATH = ROOT_DIR + "image/emotion/";
    /**
     * HEAD_ICON_DIR (root/head/) and IMAGE_HEAD_DIR (image/head/) are different folders.
     */
    public static final String HEAD_ICON_DIR = ROOT_DIR + "head/";
    public static final String HEAD_PATH = HEAD_ICON_DIR;
    public static final String HEAD_ICON_PATH_PREFIX = HEAD_ICON_DIR;
    public static final String AVATAR_DIR = ROOT_DIR + "avatar/";
    public static final String YB = AVATAR_DIR;
    public static final String PUBLIC_ACCOUNT_DIR = ROOT_DIR + "public_account/";
    public static final String PUBLIC_ACCOUNT_HEAD_DIR = PUBLIC_ACCOUNT_DIR + "head/";

    // 音视频
    public static final String AUDIO_DIR = ROOT_DIR + "audio/";
    public static final String AUDIO_PATH = AUDIO_DIR;
    /**
     * AUDIO_WAV_PATH is the same folder as AUDIO_DIR, so wav files sit beside the other audio.
     */
    public static final String AUDIO_WAV_PATH = AUDIO_DIR;
    public static final String VOICE_DIR = ROOT_DIR + "voice/";
    public static final String VOICE_PATH = VOICE_DIR;
    public static final String VIDEO_DIR = ROOT_DIR + "video/";
    public static final String VIDEO_PATH = VIDEO_DIR;
    public static final String VIDEO_THUMBNAIL_DIR = VIDEO_DIR + "thumbnail/";
    public static final String VIDEO_COMPRESS_DIR = VIDEO_DIR + "compress/";
    public static final String VIDEO_SAVE_DIR = VIDEO_DIR + "save/";
    /** Videos under this path are the program's own and are left out of the gallery. */
    public static final String EXCLUDED_VIDEO_PATH = ROOT_DIR;

    // 文件
    public static final String FILE_DIR = ROOT_DIR + "file/";
    public static final String FILE_PATH = FILE_DIR;
    public static final String FILE_ROOT_PATH = FILE_DIR;
    public static final String DEFAULT_FILE_PATH = FILE_DIR;
    public static final String XW = FILE_DIR;
    public static final String FILE_SAVE_DIR = FILE_DIR + "save/";
    public static final String TALK_FILE_PATH = FILE_DIR + "talk/";
    public static final String DOCUMENT_PATH = FILE_DIR + "document/";
    public static final String OTHER_PATH = FILE_DIR + "other/";
    public static final String GROUP_FILE_DIR = FILE_DIR + "group/";
    /**
     * Download folders sit under ROOT_DIR, apart from FILE_DIR; FILE_DOWNLOAD_DIR is
     * download/file/, not file/.
     */
    public static final String DOWNLOAD_DIR = ROOT_DIR + "download/";
    public static final String DOWNLOAD_PATH = DOWNLOAD_DIR;
    public static final String FILE_DOWNLOAD_DIR = DOWNLOAD_DIR + "file/";
    public static final String FSHARE_DOWNLOAD_DIR = DOWNLOAD_DIR + "fshare/";
    public static final String APK_DOWNLOAD_DIR = DOWNLOAD_DIR + "apk/";
    public static final String VIRTUAL_DOWNLOAD_PATH = DOWNLOAD_DIR + "virtual/";

    // 旧版本留下、启动时清理的目录
    public static final String OBSOLETE_DIR = STORAGE_ROOT + "/Baidu/Hi/";
    /**
     * These two differ from CACHE_DIR and H5_DIR only in letter case.
     */
    public static final String OBSOLETE_CACHE_DIR = ROOT_DIR + "Cache/";
    public static final String OBSOLETE_H5_DIR = ROOT_DIR + "H5/";
    /**
     * A single file directly under ROOT_DIR, not a folder.
     */
    public static final String OBSOLETE_UPLOAD_FILE = ROOT_DIR + "upload.tmp";

    // ---------------------------------------------------------------- 服务地址
    private static final String IM_HOST = "https://im.example/";
    private static final String PORTAL_HOST = "https://im.portal.example/";

    public static final String SERVER_URL = IM_HOST;
    public static final String API_BASE_URL = IM_HOST + "api/";
    public static final String HI_API_PREFIX = API_BASE_URL;
    public static final String GET_BASE_URL = API_BASE_URL;
    public static final String APP_BASE_URL = IM_HOST + "app/";
    public static final String APP_SERVER_URL = IM_HOST;
    public static final String APP_CENTER_BASE_URL = IM_HOST + "appcenter/";
    public static final String APP_CENTER_URL = APP_CENTER_BASE_URL;
    public static final String EAPP_SERVER = IM_HOST + "eapp/";
    public static final String EAPP_SERVER_URL = EAPP_SERVER;
    public static final String EAPP_BASE_URL = EAPP_SERVER;
    public static final String PUBLIC_ACCOUNT_BASE_URL = IM_HOST + "pubaccount/";
    /**
     * A separate host, not under IM_HOST; XJ and NOTE_FILE_URL are the same string.
     */
    public static final String FILE_SERVER_URL = "https://files.example/";
    public static final String XJ = FILE_SERVER_URL;
    public static final String NOTE_FILE_URL = FILE_SERVER_URL;
    public static final String FILE_SHARE_BASE_URL = IM_HOST + "fshare/";
    public static final String FSHARE_SERVER = FILE_SHARE_BASE_URL;
    /**
     * Unlike FILE_SHARE_BASE_URL and FSHARE_SERVER, this one has no trailing slash, so whatever is
     * appended to it must bring its own.
     */
    public static final String FSHARE_BASE_URL = IM_HOST + "fshare";
    public static final String BOS_ENDPOINT = "https://bos.files.example";
    public static final String NOTE_API_HOST = IM_HOST + "note";
    /**
     * NOTE_API_HOST lacks the slash and NOTE_API_URL adds it, so NOTE_SEARCH_URL comes out as
     * IM_HOST plus "note/search".
     */
    public static final String NOTE_API_URL = NOTE_API_HOST + "/";
    public static final String NOTE_SERVER_URL = NOTE_API_URL;
    public static final String NOTE_SEARCH_URL = NOTE_API_URL + "search";
    public static final String SEARCH_URL = IM_HOST + "search/";
    public static final String SHORT_URL_SERVER = IM_HOST + "shorturl/";
    /**
     * Resolves to IM_HOST plus "api/version/latest".
     */
    public static final String APP_VERSION_URL = API_BASE_URL + "version/latest";
    /**
     * Resolves to IM_HOST plus "search/meeting".
     */
    public static final String MEETING_SEARCH_URL = SEARCH_URL + "meeting";
    /** 云盘上传界面的 Intent 键: the mode, and the data the mode works on */
    public static final String CLOUDE_INTENT_KEY = "cloude_intent_key";
    public static final String CLOUDE_INTENT_DATA = "cloude_intent_data";
    /** 把已有文件（ForwardData）转存到云盘 */
    public static final int CLOUDE_FILE_UPLOAD_MODE = 1;
    /**
     * Ends in the query parameter name and "=", so the search words are appended straight after
     * it.
     */
    public static final String ALADIN_SEARCH_URL = "https://www.portal.example/s?wd=";
    public static final String CONF_SERVER_URL = IM_HOST + "conf/";
    public static final String BEEP_SERVER_URL = IM_HOST + "beep";
    public static final String BEEP_URL = BEEP_SERVER_URL;
    public static final String AUTH_PAGE_URL = IM_HOST + "auth/page";
    public static final String DEVICE_LIST_URL = IM_HOST + "device/list";
    public static final String ENTERPRISE_QR_URL = IM_HOST + "corp/qrcode";
    public static final String CARD_AVATAR_URL = IM_HOST + "card/avatar";
    /**
     * A host of its own, separate from IM_HOST and PORTAL_HOST.
     */
    public static final String VERIFY_CODE_BASE_URL = "https://verify-box.example/";
    /**
     * The only address built on PORTAL_HOST.
     */
    public static final String SECURITY_BIND_STATUS_URL = PORTAL_HOST + "security/bindstatus";
    public static final String WHITE_LIST_URL = IM_HOST + "proxy/whitelist";
    public static final String PROXY_URL = IM_HOST + "proxy/";
    public static final String HTTP_URL_GET_DEVICE_ID = IM_HOST + "device/id/get";
    public static final String XA = IM_HOST + "picture";
    public static final String Xt = "https://log.im.example";

    /**
     * Eight numbered prefixes, 1/ to 8/, under IM_HOST, each ending in "/".
     */
    public static final String URL_PREFIX_ONE = IM_HOST + "1/";
    public static final String URL_PREFIX_TWO = IM_HOST + "2/";
    public static final String URL_PREFIX_THREE = IM_HOST + "3/";
    public static final String URL_PREFIX_FOUR = IM_HOST + "4/";
    public static final String URL_PREFIX_FIVE = IM_HOST + "5/";
    public static final String URL_PREFIX_SIX = IM_HOST + "6/";
    public static final String URL_PREFIX_SEVEN = IM_HOST + "7/";
    public static final String URL_PREFIX_EIGHT = IM_HOST + "8/";

    // ---------------------------------------------------------------- 语音
    /** Commands the voice control recognizes: name to type (1 call ... 6 instruction). */
    public static final class VoiceControl {
        public static final Map<String, Integer> COMMAND_TYPES;

        static {
            Map<String, Integer> map = new HashMap<>();
            map.put("telephone", 1);
            map.put("message", 2);
            map.put("alarm", 3);
            map.put("search", 4);
            map.put("custom_instruction", 5);
            map.put("instruction", 6);
            // The wrapped HashMap is held by no other code, so the table cannot change after class
            // loading, and put on it throws UnsupportedOperationException. An unknown name returns
            // null, which throws NullPointerException if unboxed to int.
            COMMAND_TYPES = Collections.unmodifiableMap(map);
        }

        private VoiceControl() {
        }
    }

    /**
     * Domains and intents the voice assistant handles: domain 1 calls (intent 11), 2 messages
     * (intent 21), 3 tasks (intent 31), 4 web search, 5 custom instructions.
     */
    public static final class VoiceAssistant {
        /**
         * Intent codes are the domain number times ten plus one, e.g. domain 2 (message) pairs
         * with intent 21 (send).
         */
        public static final Map<String, Integer> DOMAINS;
        public static final Map<String, Integer> INTENTS;

        static {
            Map<String, Integer> domains = new HashMap<>();
            domains.put("telephone", 1);
            domains.put("message", 2);
            domains.put("task", 3);
            domains.put("websearch", 4);
            domains.put("instruction", 5);
            DOMAINS = Collections.unmodifiableMap(domains);

            Map<String, Integer> intents = new HashMap<>();
            intents.put("call", 11);
            intents.put("send", 21);
            intents.put("create", 31);
            // The same word maps differently per table: "search" is command type 4 in VoiceControl
            // but intent 41 here, and its domain is keyed "websearch".
            intents.put("search", 41);
            intents.put("open", 51);
            INTENTS = Collections.unmodifiableMap(intents);
        }

        private VoiceAssistant() {
        }
    }

    /** The domains a recognition result may carry; the same as the assistant's. */
    public static final class Voice {
        /**
         * The very map object of VoiceAssistant.DOMAINS, not a copy, so both names always hold the
         * same entries.
         */
        public static final Map<String, Integer> DOMAINS = VoiceAssistant.DOMAINS;

        private Voice() {
        }
    }
}
