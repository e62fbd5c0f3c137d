package com.midadex.videoslide.util;

import com.obsavel.VsCommunity.Api.VscUserinfoSession;

public class LoginStateUtil {

    /**
     * 0: not logged in; 1: logged in without a Google (YouTube) channel; 2: logged in with one.
     */
    public static int getLoginState() {
        if (VscUserinfoSession.getUserID() == 0) {
            return 0;
        }
        String channelId = VscUserinfoSession.getGoogle_channel_id();
        if (channelId == null || channelId.length() == 0) {
            return 1;
        }
        return 2;
    }

    /** Clears the community session, the saved one too. */
    public static void logout() {
        VscUserinfoSession.clearCurrentUserSession();
    }
}
