package au.jalrara.atnf.util;

/**
 * Contains shared constants.
 */
public class Constants {

    /**
     * Each constant's text can differ from its name, such as IP_ADDRESS holding "IPAddress" and
     * FILE_COMPRESSION_TYPE holding "fileCompressType".
     */
    public static final String IP_ADDRESS = "IPAddress";
    public static final String COMMAND = "command";
    public static final String TOKEN = "token";
    public static final String FILE_LIST_KEY = "fileListKey";
    public static final String FILE_COMPRESSION_TYPE = "fileCompressType";

    public static final String VERSION = "VERSION";
    public static final String MESSAGE = "MESSAGE";
    public static final String AUTHORISATION_STATUS = "AUTHORISATION_STATUS";

    public static final String SUCCESS = "SUCCESS";
    public static final String FAIL = "FAIL";
    public static final String ERROR = "ERROR";

    public static final String LOCATION = "Location";
    
    /**
     * The maximum number of characters in a URL built by each sub-query
     * of the SGML generation.
     */
    public static final int SGML_MAX_URL_LENGTH = 1024;
    
}
