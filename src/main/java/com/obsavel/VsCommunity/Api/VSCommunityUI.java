package com.obsavel.VsCommunity.Api;

/** A screen that sends community requests (passed along with a request, not called back). */
public interface VSCommunityUI {
}
