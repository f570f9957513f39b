/*
 * Collects speech-recognition settings into one Android Intent plus a space-separated argument
 * string, and buildIntent returns them together. Setters either put extras straight onto the
 * shared intent or append "--" options to argsBuilder. buildIntent then derives the "vad" extra
 * from enableVad, vadVersion and the "prop" extra, and copies the argument string into the "args"
 * extra. setMode, setText and enableNlu must run before setResType, because setResType computes
 * its protocol code from their state at that moment. resolveProductId picks an id from the
 * constructor argument, the mode and the language.
 */
package com.baidu.voicerecognition.android;

import android.content.Intent;
import android.media.AudioRecord;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class VoiceRecognitionConfig {

    public static final int ERROR_CODE_10001 = 10001;
    public static final int ERROR_CODE_10002 = 10002;
    public static final int ERROR_CODE_10003 = 10003;
    public static final int ERROR_CODE_10004 = 10004;
    public static final int ERROR_CODE_10005 = 10005;
    public static final int ERROR_CODE_10006 = 10006;
    public static final int ERROR_CODE_10007 = 10007;
    public static final int ERROR_CODE_10008 = 10008;
    public static final int ERROR_CODE_10009 = 10009;
    public static final int ERROR_CODE_10052 = 10052;
    public static final int ERROR_CODE_10053 = 10053;
    public static final int ERROR_CODE_10054 = 10054;
    public static final int ERROR_CODE_10055 = 10055;
    public static final int ERROR_CODE_10056 = 10056;
    public static final int ERROR_CODE_10057 = 10057;
    public static final int ERROR_CODE_10058 = 10058;
    public static final int ERROR_CODE_10060 = 10060;

    public static final int PROP_VALUE_20000 = 20000;

    public static final int DEFAULT_PRODUCT_ID = 10000;

    public static final int VAD_VERSION_1 = 1;
    public static final int MODE_0 = 0;
    public static final int VAD_VERSION_2 = 1;
    public static final int VAD_VERSION_3 = 2;
    public static final int VAD_VERSION_4 = 3;
    public static final int VAD_VERSION_5 = 4;
    public static final int RES_TYPE_8 = 8;
    public static final String VAD_SEARCH = "search";
    public static final String ENABLE_VALUE = "enable";
    public static final String DISABLE_VALUE = "disable";
    public static final String DISABLE_ONLY_LOCAL_VALUE = "disable_only_local";
    private static final String KEY_SAMPLE = "sample";
    private static final String KEY_SOUND_START = "sound_start";
    private static final String KEY_SOUND_END = "sound_end";
    private static final String KEY_SOUND_SUCCESS = "sound_success";
    private static final String KEY_SOUND_ERROR = "sound_error";
    private static final String KEY_SOUND_CANCEL = "sound_cancel";
    private static final String KEY_INFILE = "infile";
    private static final String KEY_OUTFILE = "outfile";
    private static final String KEY_CONTACT = "contact";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_NLU = "nlu";
    private static final String KEY_VAD = "vad";
    private static final String KEY_PROP = "prop";
    private static final String KEY_ASR_BASE_FILE_PATH = "asr-base-file-path";
    private static final String KEY_LICENSE_FILE_PATH = "license-file-path";
    public static final int RES_TYPE_9 = 9;
    public static final String VAD_INPUT = "input";
    private static final String KEY_LM_RES_FILE_PATH = "lm-res-file-path";
    private static final String KEY_SLOT_DATA = "slot-data";
    private static final String KEY_NAME = "name";
    private static final String KEY_SONG = "song";
    private static final String KEY_ARTIST = "artist";
    private static final String KEY_APP = "app";
    private static final String KEY_USER_COMMAND = "usercommand";
    private static final String KEY_CITY_ID = "city_id";
    private static final String KEY_DISABLE_PUNCTUATION = "disable-punctuation";
    private static final String LOG_TAG = "VoiceRecognitionConfig";
    public static final String VAD_TOUCH = "touch";
    public static final int SAMPLE_RATE_8K = 8000;
    public static final int SAMPLE_RATE_16K = 16000;
    public static final int LANGUAGE_TYPE_0 = 0;
    public static final int LANGUAGE_TYPE_1 = 1;
    public static final String LANG_MANDARIN = "cmn-Hans-CN";
    public static final String LANG_CANTONESE = "yue-Hans-CN";
    public static final String LANG_SICHUAN = "sichuan-Hans-CN";
    public static final String LANG_EN_GB = "en-GB";
    public static final String NLU_ENABLE_VALUE = "enable";
    public static final String NLU_DISABLE_VALUE = "disable";
    public static final int PROP_1 = 1;
    public static final int PROP_2 = 2;
    public static final int PROP_3 = 3;
    public static final int PROP_4 = 1;
    public static final int PROP_0 = 0;
    public static final int PROP_5 = 1;
    public static final int PROP_6 = 0;
    private static String sLastMessage = "";
    String appKey;
    int mode;
    int resType;

    String token;

    AudioRecord audioRecord;
    String appName;
    /**
     * Starts at 8000, but the "sample" extra is only written once setSampleRate is called.
     */
    int sampleRate = SAMPLE_RATE_8K;
    int mode2 = VAD_VERSION_1;
    int vadVersion = VAD_VERSION_1;

    String statistics;

    String nluSwitch = ENABLE_VALUE;

    boolean enableVad = true;
    String nluText;
    int sourceType = PROP_1;
    int defaultResType = DEFAULT_PRODUCT_ID;
    private String decoderUrl = Constants.DEFAULT_DECODER_URL;

    private Intent intent;
    private int productId = -1;
    String filename;

    String language;
    ArrayList<Integer> cityIdList = new ArrayList<Integer>();
    String inputText;
    String searchText = "";
    boolean enableCompress = false;
    boolean enableLtp = false;
    boolean enableRecordCheck = true;
    boolean useDefaultSource = true;
    boolean nluEnabled = false;
    String languageCode = LANG_MANDARIN;
    boolean enableBluetooth = false;
    boolean enableTouch = true;
    boolean enableContacts = false;
    int decoderPtc = Constants.DEFAULT_DECODER_PTC;
    /**
     * Both start from defaultResType, which must stay declared above them because field
     * initializers run in textual order; its value 10000 tells computeDecoderPtc that no explicit
     * type was chosen.
     */
    int resTypeValue = defaultResType;
    int resTypeDefault = defaultResType;
    HashMap<String, String> extraParams = new HashMap<String, String>();
    String cityId;
    ArrayList<String> cityList = new ArrayList<String>();
    int productIdArg;
    boolean enableFlag = false;
    @Deprecated
    public Integer deprecatedId;

    /**
     * Only ever appended to and never cleared, so each setter call adds another option even when
     * the same key was set before, and resetIntent leaves it intact.
     */
    StringBuilder argsBuilder;

    public VoiceRecognitionConfig(int productId) {
        // A productId of -1 makes resolveProductId derive the id from mode and language; any other
        // value is returned as it is.
        this.productIdArg = productId;
        this.argsBuilder = new StringBuilder();
        this.intent = new Intent();
    }

    public VoiceRecognitionConfig() {
        this(-1);
    }

    public Intent buildIntent() {
        // With VAD enabled the mode comes from vadVersion; with VAD disabled the result is always
        // touch.
        if (this.enableVad) {
            if (vadVersion == VAD_VERSION_1) {
                // prop is a String when it was set through setProps and an Integer when set
                // through setProp; for example, setProps({20000, 1}) stores "20000,1", which
                // selects input.
                Object obj = this.intent.getExtras() != null ? this.intent.getExtras().get(KEY_PROP) : null;
                if (obj instanceof String) {
                    String str = (String) obj;

                    // This is a substring test, so a prop string containing 20000 anywhere selects
                    // input; the empty string from setProps(new int[0]) selects search.
                    if (str.contains(PROP_VALUE_20000 + "")) {
                        intent.putExtra(KEY_VAD, VAD_INPUT);
                    } else {
                        intent.putExtra(KEY_VAD, VAD_SEARCH);
                    }
                } else if (obj instanceof Integer) {
                    Integer propInt = (Integer) obj;
                    if (propInt == PROP_VALUE_20000) {
                        intent.putExtra(KEY_VAD, VAD_INPUT);
                    } else {
                        intent.putExtra(KEY_VAD, VAD_SEARCH);
                    }
                } else {
                    // With no prop extra at all, the mode defaults to input.
                    this.intent.putExtra(KEY_VAD, VAD_INPUT);
                }
            } else if (vadVersion == 2) {
                // vadVersion 2 is only rejected here, not in setVadVersion, so the exception
                // surfaces at build time.
                throw new IllegalArgumentException("The new version sdk does not surpport this argument any more");
            } else if (vadVersion == 3) {
                this.intent.putExtra(KEY_VAD, VAD_TOUCH);
            } else {
                // Any other vadVersion, such as 0 or 4, falls back to input.
                this.intent.putExtra(KEY_VAD, VAD_INPUT);
            }
        } else {
            this.intent.putExtra(KEY_VAD, VAD_TOUCH);
        }

        Log.d(LOG_TAG, "argsBuilder = " + argsBuilder.toString());

        String args = argsBuilder.toString();
        // Appends a default basic.decoder option to the local copy only, so argsBuilder is
        // unchanged and repeated builds add it just once each time.
        if (!args.contains("basic.decoder")) {
            args += " --basic.decoder 0 ";
        }

        if (args != null && !args.equals("")) {
            intent.putExtra("args", args);
        }

        // The same intent object is mutated and returned on every call, so a later build
        // overwrites vad and args on the intent a caller already holds.
        return intent;
    }

    public void setSoundStartResource(int soundResourceId) {
        intent.putExtra(KEY_SOUND_START, soundResourceId);
    }

    public void setSoundEndResource(int soundResourceId) {
        intent.putExtra(KEY_SOUND_END, soundResourceId);
    }

    public void setSampleRate(int rate) {
        // The check runs before any state changes, so an invalid rate leaves both the field and
        // the extra untouched.
        if (rate != SAMPLE_RATE_8K && rate != SAMPLE_RATE_16K) {
            throw new IllegalArgumentException("the sample rate can only be set to 8000 or 16000");
        }

        sampleRate = rate;
        intent.putExtra(KEY_SAMPLE, sampleRate);
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setProps(int[] propArray) {
        String props = "";
        // Joins the values with commas, so {1, 2, 3} becomes "1,2,3"; a null array throws
        // NullPointerException at .length.
        for (int i = 0; i < propArray.length; ++i) {
            if (i == 0) {
                props += propArray[i];
            } else {
                props += "," + propArray[i];
            }
        }

        intent.putExtra(KEY_PROP, props);
    }

    public void setProp(int prop) {
        // Stores an Integer under the same key, replacing any String from setProps; buildIntent
        // handles both types.
        intent.putExtra(KEY_PROP, prop);
    }

    public void enableNlu() {
        intent.putExtra(KEY_NLU, ENABLE_VALUE);
        // nluEnabled also steers computeDecoderPtc toward resource type 3, so call this before
        // setResType.
        nluEnabled = true;
    }

    public void disableNlu() {
        intent.putExtra(KEY_NLU, DISABLE_VALUE);
        nluEnabled = false;
    }

    public void setLanguage(String language) {
        intent.putExtra(KEY_LANGUAGE, language);
        // languageCode drives resolveProductId and must not be null there, since it calls
        // languageCode.equals.
        languageCode = language;
    }

    public void setVadVersion(int vad_version) {
        this.vadVersion = vad_version;
    }

    public void setEnableVad(boolean enable) {
        this.enableVad = enable;
    }

    public void setVad(String vad) {
        // Only the exact string "enable" turns VAD on; null or any other value turns it off.
        if (ENABLE_VALUE.equals(vad)) {
            setEnableVad(true);
        } else {
            setEnableVad(false);
        }
    }

    public void setCompressEnabled(boolean enableCompress) throws Exception {
    }

    public void disablePunctuation() {
        intent.putExtra(KEY_DISABLE_PUNCTUATION, true);
    }

    public void enablePunctuation() {
        intent.putExtra(KEY_DISABLE_PUNCTUATION, false);
    }

    public void setCityId(int cityId) {
        // Out-of-range ids such as 0 or 10001 are replaced with 1 rather than rejected.
        if (cityId >= 1 && cityId <= 10000) {
            intent.putExtra(KEY_CITY_ID, cityId);
        } else {
            intent.putExtra(KEY_CITY_ID, 1);
        }
    }

    public void setUseDefaultSource(boolean useDefaultSource) {
        this.useDefaultSource = useDefaultSource;
        if (!useDefaultSource) {
            // The infile value names the static getExtSource method of VoiceRecognitionClient,
            // prefixed with #; the other branch writes an empty string instead of removing the
            // extra.
            String sourceClass = "#" + VoiceRecognitionClient.class.getName() + ".getExtSource()";
            this.intent.putExtra(KEY_INFILE, sourceClass);
        } else {
            this.intent.putExtra(KEY_INFILE, "");
        }
    }

    public void setDecoderServerUrl(String inputUrl) {
        decoderUrl = inputUrl;
        // Appends rather than replaces, so two calls leave two --decoder-server.url options in
        // args while decoderUrl keeps only the last one.
        argsBuilder.append(" --decoder-server.url " + decoderUrl);
    }

    String getDecoderServerUrl() {
        return decoderUrl;
    }

    public void setSearchUrl(String searchUrl) {
        // Has the same effect as setDecoderServerUrl, since both share decoderUrl and the same
        // option name.
        decoderUrl = searchUrl;
        argsBuilder.append(" --decoder-server.url " + decoderUrl);
    }

    void disableInputSource() {
        this.enableTouch = false;
    }

    public void setMode(int mode) {
        // Values other than 0 and 1 are stored but change neither resTypeDefault nor args, and
        // they make resolveProductId return -1 when no id was passed.
        mode2 = mode;
        if (mode2 == MODE_0) {
            resTypeDefault = 0;
            argsBuilder.append(" --vad-mfe.params-10 0");
        } else if (mode2 == VAD_VERSION_1) {
            resTypeDefault = 4;
            argsBuilder.append(" --vad-mfe.params-10 1");
        }
    }

    public void setResType(int resType) {
        resTypeValue = resType;
        // The code is computed now from searchText, nluEnabled and resTypeDefault as they stand,
        // then appended as text; later changes to those fields do not update it.
        argsBuilder.append(" --decoder-server.ptc " + computeDecoderPtc());
    }

    // Maps the resource type to the decoder-server protocol code.
    int computeDecoderPtc() {
        int defaultDecoderPtc = 304;

        // The value 10000 means "use the mode default". For example, after setMode(1) it becomes
        // 4, which maps to 101; with NLU enabled it becomes 3, which maps to 305 when there is no
        // search text. The resolved value is written back into resTypeValue.
        if (resTypeValue == defaultResType) {
            resTypeValue = resTypeDefault;
            if (nluEnabled) {
                resTypeValue = 3;
            }
        }

        // Types 1, 2 and 3 choose between two codes depending on whether searchText is non-empty,
        // so setText must precede setResType; unlisted types fall through to 101.
        switch (resTypeValue) {
            case MODE_0:
                decoderPtc = 1;
                break;
            case VAD_VERSION_1:
                if (searchText != null && searchText.length() > 0) {
                    decoderPtc = 304;
                } else {
                    decoderPtc = 303;
                }

                break;
            case VAD_VERSION_3:
                if (searchText != null && searchText.length() > 0) {
                    decoderPtc = 301;
                } else {
                    decoderPtc = 300;
                }

                break;
            case VAD_VERSION_4:
                if (searchText != null && searchText.length() > 0) {
                    decoderPtc = defaultDecoderPtc;
                } else {
                    decoderPtc = 305;
                }

                break;
            case VAD_VERSION_5:
                decoderPtc = 101;
                break;
            case RES_TYPE_8:
                decoderPtc = 302;
                break;
            case RES_TYPE_9:
                decoderPtc = 306;
                break;
            default:
                decoderPtc = 101;
                break;
        }

        return decoderPtc;
    }

    /**
     * Reads the languageCode field, which starts as cmn-Hans-CN and is also set by setLanguage.
     * A mode2 other than 0 or 1 leaves -1.
     */
    int resolveProductId() {
        int pid = -1;
        // Only the -1 from the no-argument constructor triggers derivation; an explicit id wins
        // regardless of mode and language.
        if (productIdArg == -1) {
            if (mode2 == MODE_0) {
                if (languageCode.equals(LANG_MANDARIN)) {
                    pid = Constants.PRODUCT_ID_MODE0_MANDARIN;
                } else if (languageCode.equals(LANG_SICHUAN)) {
                    pid = 1836;
                } else if (languageCode.equals(LANG_CANTONESE)) {
                    pid = 1636;
                } else if (languageCode.equals(LANG_EN_GB)) {
                    pid = 1736;
                } else {
                    // An unlisted language in mode 0 uses a separate default constant, while in
                    // mode 1 it falls back to the Mandarin id.
                    pid = Constants.PRODUCT_ID_MODE0_DEFAULT;
                }
            } else if (mode2 == VAD_VERSION_1) {
                if (languageCode.equals(LANG_MANDARIN)) {
                    pid = Constants.PRODUCT_ID_MODE1_MANDARIN;
                } else if (languageCode.equals(LANG_SICHUAN)) {
                    pid = 1837;
                } else if (languageCode.equals(LANG_CANTONESE)) {
                    pid = 1637;
                } else if (languageCode.equals(LANG_EN_GB)) {
                    pid = 1737;
                } else {
                    pid = Constants.PRODUCT_ID_MODE1_MANDARIN;
                }
            }
        } else {
            pid = productIdArg;
        }

        return pid;
    }

    public void enableContacts() {
        intent.putExtra(KEY_CONTACT, true);
    }

    public void setEnableRecordCheck(boolean enable) {
        enableRecordCheck = enable;
    }

    @Deprecated
    public void setAudioRecord(AudioRecord record) throws Exception {
        // Each deprecated method in this class throws unconditionally without touching state, so
        // callers must handle the checked Exception.
        throw new Exception("The new version sdk does not surpport this method any more");
    }

    @Deprecated
    public String deprecatedGetString() throws Exception {
        throw new Exception("The new version sdk does not surpport this method any more");
    }

    @Deprecated
    public static String deprecatedStaticString() throws Exception {
        throw new Exception("The new version sdk do not surpport this method any more");
    }

    public void setText(String text) {
        // searchText is read only by computeDecoderPtc, where null and empty both count as no
        // text.
        searchText = text;
    }

    public void addDecoderArg(String key, String value) {
        // Builds " --decoder-server.<key> <value>"; for example, key "abc" with value "1" appends
        // " --decoder-server.abc 1".
        argsBuilder.append(" --decoder-server." + key + " " + value);
    }

    public void setPam(String param) {
        argsBuilder.append(" --decoder-server.pam " + param);
    }

    @Deprecated
    public void setLtpParam(String ltpParam) throws Exception {
        throw new Exception("The new version sdk does not surpport this method any more");
    }

    @Deprecated
    public void setStatistics(String statistics) throws Exception {
        throw new Exception("The new version sdk does not surpport this method any more");
    }

    @Deprecated
    private void deprecatedPrivateVoid() throws Exception {
        throw new Exception("The new version sdk does not surpport this method any more");
    }

    @Deprecated
    public void deprecatedVoid() throws Exception {
        throw new Exception("The new version sdk does not surpport this method any more");
    }

    public void setToken(String token) {
        // Like every argsBuilder option, the token travels inside the args extra rather than as
        // its own extra.
        argsBuilder.append(" --decoder-server.tok " + token);
    }

    String getAppKey() {
        return appKey;
    }

    @Deprecated
    public void setFilename(String filename) throws Exception {
        throw new Exception("The new version sdk does not surpport this method any more");
    }

    @Deprecated
    public void setApp(String app) throws Exception {
        throw new Exception("The new version sdk does not surpport this method any more");
    }

    @Deprecated
    public void setUseBluetooth(boolean useBlueThooth) throws Exception {
        throw new Exception("The new version sdk does not surpport this method any more");
    }

    @Deprecated
    boolean deprecatedBoolean() throws Exception {
        throw new Exception("The new version sdk does not surpport this method any more");
    }

    public void resetIntent() {
        // Drops every extra set so far, including sample, prop and nlu, but keeps argsBuilder and
        // fields such as sampleRate and nluEnabled, so buildIntent still adds vad and args from
        // them.
        intent = new Intent();
    }
}
