package com.obleno;

/**
 * Holds configuration values.
 *
 */
public class Constants {
        /**
         * Static resource
         */
        public static final String STATIC_RESOURCE = "StaticResource";
        /**
         * HTML resource
         */
        public static final String HTML_RESOURCE = "HTMLResource";
        /**
         * IFrame resource
         */
        public static final String IFRAME_RESOURCE = "IFrameResource";

        /**
         * The timeout value in miliseconds to wait for a server to provide data.
         */
        public static final int REQUEST_TIMEOUT = 30000;
        /**
         * Variable name for listener ID
         */
        public static final String LISTENER_ID_VAR_NAME = "OblenoListenerId";
        /**
         * Variable name for session ID
         */
        public static final String SESSION_ID_VAR_NAME = "OblenoSessionId";
        /**
         * Variable name for session time 
         */
        public static final String SESSION_TIME_VAR_NAME = "OblenoTimeId";
        /**
         * Life time for session ID
         */
        public static final int SESSION_ID_LFETIME = 30;
        /**
         * Variable name under which the ETag is kept, alongside the listener, session and time
         * variable names above.
         */
        public static final String ETAG = "OblenoETag";
        /**
         * Update interval in minutes
         */
        public static final int UPDATE_MINUTES_TIME = 1;
        /**
         * Address of the jar 
         */
        public static final String JAR_ADDRESS = "/www/components/phantomObleno.jar";
        /**
         * The proxy settings. 
         */
        public static String proxyIp=null;
        /**
         * Unlike the values above, these two can be changed at runtime; null and -1 mean no proxy
         * has been set.
         */
        public static int proxyPort=-1;

}
