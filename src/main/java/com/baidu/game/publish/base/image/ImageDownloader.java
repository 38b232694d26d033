package com.baidu.game.publish.base.image;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public abstract class ImageDownloader {

    public enum Scheme {
        HTTP("http"), HTTPS("https"), FILE("file"), UNKNOWN("");

        private String scheme;
        private String uriPrefix;

        Scheme(String scheme) {
            this.scheme = scheme;
            uriPrefix = scheme + "://";
        }
        private boolean matchesUri(String scheme) {
            return scheme.toLowerCase(Locale.US).startsWith(uriPrefix);
        }

        /**
         * Returns UNKNOWN for null or for any URI without a known prefix.
         */
        public static Scheme fromUri(String scheme) {
            if (scheme != null) {
                for (Scheme s : values()) {
                    if (s.matchesUri(scheme)) {
                        return s;
                    }
                }
            }
            return UNKNOWN;
        }

        public String stripScheme(String uri) {
            if (matchesUri(uri)) {
                return uri.substring(uriPrefix.length());
            }
            throw new IllegalArgumentException("没有和uri匹配的scheme");
        }

        public String toUri(String path) {
            return uriPrefix + path;
        }
    }

    /**
     * The argument is a full URI, not just its scheme.
     */
    public  InputStream getStream(String scheme) throws IOException{

        InputStream imageStream;
        Scheme used = Scheme.fromUri(scheme);
        switch (used) {
            case HTTP:
            case HTTPS:
                imageStream = getNetworkStream(scheme);
                break;
            case FILE:
                imageStream = getFileStream(scheme);
                break;
            default:
                imageStream = getOtherStream(scheme);
                break;
        }
        return imageStream;
    }

    protected abstract InputStream getNetworkStream(String scheme)throws IOException;

    protected InputStream getFileStream(String scheme)throws IOException{
        String filePath = Scheme.FILE.stripScheme(scheme);
        return new BufferedInputStream(new FileInputStream(filePath), BUFFER_SIZE);
    }

    protected InputStream getOtherStream(String scheme) throws IOException{
        return null;
    }

    public static final int BUFFER_SIZE = 32 * 1024;
}
