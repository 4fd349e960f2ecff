package com.shamanland.aps.ggl;

/**
 * Decides access from the licensing service's answers: access is allowed only after the licensed
 * answer (17737 in LicenseChecker's numbering) and disallowed after any other, and before any.
 * The two decisions travel in callback results through their hash codes.
 */
public class Policy {

    public static final Access ALLOW_ACCESS = new Access(0x0100);

    public static final Access DISALLOW_ACCESS = new Access(0x0231);

    private volatile Access access = DISALLOW_ACCESS;

    public void processServerResponse(ResponseData responseData, int responseCode) {
        access = responseCode == 17737 ? ALLOW_ACCESS : DISALLOW_ACCESS;
    }

    public Access allowAccess() {
        return access;
    }

    public static final class Access {
        private final int code;

        private Access(int code) {
            this.code = code;
        }

        @Override
        public int hashCode() {
            return code;
        }
    }
}
