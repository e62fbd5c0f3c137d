package com.midadex.videoslide.youtube;

/**
 * Developer key handed to the YouTube player when it initializes. Like the other network keys of
 * the app, it is a placeholder to be replaced by the real key.
 */
public class YouTubeApiKeyProvider {
    private static final String API_KEY = "YOUR_YOUTUBE_API_KEY";

    public static String getApiKey() {
        return API_KEY;
    }
}
