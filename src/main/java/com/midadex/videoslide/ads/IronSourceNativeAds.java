/*
 * Fetches an offers feed over HTTP on a background thread and turns it into IronSourceAd objects
 * for a listener. load() reads the whole response as one string; when a Google advertising id is
 * already stored it parses the text right away, otherwise it hands the text to getDeviceId.
 * formatJson keeps only offers whose review URL points at the Play Store, fills their click URL,
 * payout, title, package, description and images, and reports the list or a failure through
 * IronSourceAdsListener. The listener should be set before load(); while it is null, results and
 * failures are dropped.
 */
package com.midadex.videoslide.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.midadex.videoslide.bean.IronSourceAd;
import com.midadex.videoslide.UserPrefs;
import com.midadex.videoslide.tool.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IronSourceNativeAds {

    private Context mContext;
    private IronSourceAdsListener mIronSourceAdsListener;
    /**
     * Requests the first page of offers, at most ten per page.
     */
    String path = "https://www.supersonicads.com/api/rest/v2/offers.json?accessKey=YOUR_ACCESS_KEY&secretKey=YOUR_SECRET_KEY&applicationKey=YOUR_APPLICATION_KEY&platform=android&currentPage=1&offersPerPage=10";

    private String mGoogleAdsId = "";
    /**
     * Passes a message's string payload to formatJson on the looper of the thread that constructed
     * this object.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String jsonString = (String) msg.obj;
            formatJson(jsonString);
        }
    };

    public IronSourceNativeAds(Context context) {
        this.mContext = context;
    }

    private void getDeviceId(final String adsJson) {
        Thread getIDThread = new Thread() {
            @Override
            public void run() {
            }
        };
        getIDThread.start();
    }

    public void load() {
        new Thread() {
            @Override
            public void run() {
                URL url;
                HttpURLConnection connection = null;
                BufferedReader reader = null;
                try {
                    url = new URL(path);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    // Waits up to 10 s to connect and 5 s for each read before an IOException ends
                    // the attempt.
                    connection.setReadTimeout(5000);
                    connection.setConnectTimeout(10000);
                    connection.connect();
                    // An error status, unreachable host or timeout throws IOException here or
                    // above and is reported as "IO exception".
                    InputStream is = connection.getInputStream();
                    if (is != null) {
                        StringBuilder adsBuilder = new StringBuilder();
                        reader = new BufferedReader(new InputStreamReader(is));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // Lines are joined without separators, which is harmless for JSON
                            // since newlines are only whitespace there.
                            adsBuilder.append(line);
                        }
                        // An empty body reaches no listener call at all.
                        if (adsBuilder.length() != 0) {
                            mGoogleAdsId = UserPrefs.getGoogleAdsId(mContext);
                            if (TextUtils.isEmpty(mGoogleAdsId)) {
                                getDeviceId(adsBuilder.toString());
                            } else {
                                // Parsing happens on this background thread, so listener callbacks
                                // run here too.
                                formatJson(adsBuilder.toString());
                            }
                        }
                    }
                } catch (IOException e) {
                    if (mIronSourceAdsListener != null)
                        mIronSourceAdsListener.fail("IO exception");
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * A missing "offers" object, a missing "images" array or malformed text raises JSONException,
     * which is caught and reported as "json parse exception" with no partial list.
     */
    private void formatJson(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject offersObject = jsonObject.getJSONObject("offers");
            JSONArray offerKeys = offersObject.names();
            ArrayList<IronSourceAd> adsList = new ArrayList<>();

            // names() is null when there are no offers
            for (int i = 0; offerKeys != null && i < offerKeys.length(); i++) {
                JSONObject object = (JSONObject) offersObject.get(offerKeys.getString(i));
                // optString yields "" for a missing key, so an offer without reviewOnlyUrl is
                // skipped.
                boolean isAvailable = object.optString("reviewOnlyUrl").contains("play.google.com");
                if (isAvailable) {
                    IronSourceAd ironSourceAds = new IronSourceAd();
                    // For example, with stored id abc, a url ending "gaid={advertisingid}" becomes
                    // "gaid=abc&debug=1"; the [USER_ID] token is replaced the same way.
                    String mClickUrl = object.optString("url").replace("[USER_ID]", "scrambleme").replace("{advertisingid}", mGoogleAdsId) + "&debug=1";
                    ironSourceAds.setClickUrl(mClickUrl);
                    // optDouble gives NaN when payout is missing or not numeric.
                    ironSourceAds.setPrice(object.optDouble("payout"));
                    ironSourceAds.setTitle(object.optString("title"));
                    ironSourceAds.setPackageName(object.optString("applicationBundleId"));
                    ironSourceAds.setDescription(object.optString("description"));
                    List<IronSourceAd.AdsImage> adsImageList = new ArrayList<>();
                    // Unlike the opt calls above, getJSONArray throws when images is absent,
                    // failing the whole parse.
                    JSONArray imageArray = object.getJSONArray("images");
                    for (int j = 0; j < imageArray.length(); j++) {
                        JSONObject packageObject = imageArray.getJSONObject(j);
                        String url = packageObject.optString("url");
                        // Width and height are kept as strings exactly as the feed gives them.
                        String width = packageObject.optString("width");
                        String height = packageObject.optString("height");
                        IronSourceAd.AdsImage image = new IronSourceAd.AdsImage(url, width, height);
                        adsImageList.add(image);
                    }
                    ironSourceAds.setAdsImages(adsImageList);
                    adsList.add(ironSourceAds);
                }
            }
            if (mIronSourceAdsListener != null) {
                // Called even when no offer passed the filter, with an empty list.
                mIronSourceAdsListener.onAdsLoaded(adsList);
            }
            LogUtil.d("test", "loaded");
        } catch (JSONException e) {
            if (mIronSourceAdsListener != null)
                mIronSourceAdsListener.fail("json parse exception");
            e.printStackTrace();
        }
    }

    public void setIronSourceAdsListener(IronSourceAdsListener ironSourceAdsListener) {
        this.mIronSourceAdsListener = ironSourceAdsListener;
    }

    public interface IronSourceAdsListener {
        void onAdsLoaded(ArrayList<IronSourceAd> adsList);

        void fail(String message);
    }
}
