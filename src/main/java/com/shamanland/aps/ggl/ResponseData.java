/*
 * parse is the only way to build one, since the constructor is private. It drops everything from
 * the first ':' on, splits the rest on '|', turns the first, second and sixth fields into numbers
 * and keeps the others as text. Every field but the timestamp has a getter.
 */
package com.shamanland.aps.ggl;

/**
 * The licensing service's signed response data:
 * "responseCode|nonce|packageName|versionCode|userId|timestamp", with extras after ':'.
 */
public class ResponseData {

    private final int responseCode;
    private final long nonce;
    private final String packageName;
    private final String versionCode;
    private final String userId;
    private final long timestamp;

    private ResponseData(int responseCode, long nonce, String packageName, String versionCode, String userId, long timestamp) {
        this.responseCode = responseCode;
        this.nonce = nonce;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.userId = userId;
        this.timestamp = timestamp;
    }

    /**
     * Throws a RuntimeException (IllegalArgumentException or NumberFormatException) on a
     * malformed string.
     */
    public static ResponseData parse(String responseData) {
        int index = responseData.indexOf(':');
        // Example: "0|42|pkg|7|u|1000:extra" leaves "0|42|pkg|7|u|1000", while a string without
        // ':' is used whole.
        String main = index == -1 ? responseData : responseData.substring(0, index);

        // Limit -1 keeps empty trailing fields, so "0|1|p|v||5" still gives six fields with an
        // empty userId. Fields past the sixth are ignored.
        String[] fields = main.split("\\|", -1);
        if (fields.length < 6) {
            throw new IllegalArgumentException("Wrong number of fields.");
        }

        return new ResponseData(Integer.parseInt(fields[0]), Long.parseLong(fields[1]), fields[2], fields[3], fields[4],
                Long.parseLong(fields[5]));
    }

    public int getResponseCode() {
        return responseCode;
    }

    public long getNonce() {
        return nonce;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getUserId() {
        return userId;
    }
}
