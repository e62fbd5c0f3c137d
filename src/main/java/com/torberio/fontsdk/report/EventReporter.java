/*
 * Turns SDK and cloud events into JSON payloads, with the event data under a "msg" key. Download
 * events pass a FontInfo with type 1, cloud events pass text with type 2, and the category list
 * passes text with type 1.
 */
package com.torberio.fontsdk.report;

import org.json.JSONException;
import org.json.JSONObject;

import com.torberio.fontsdk.model.FontInfo;

public final class EventReporter
{
  public static void createEmptyReport()
  {
    new JSONObject();
  }
  
  public static void createEmptyReportAlt()
  {
    new JSONObject();
  }
  
  public static void reportCategoryList(String message) {
    sendMessageEvent("sdk_get_category_list", message, 1);
  }
  
  public static void reportCloudStatus(int status) {
    // The int becomes text by concatenation, e.g. 3 becomes "3".
    sendMessageEvent("cloud_status", status + "", 2);
  }
  
  public static void reportCloudNetStatus(int status) {
    sendMessageEvent("cloud_net_status", status + "", 2);
  }
  
  public static void reportCloudFont(String message) {
    sendMessageEvent("cloud_font", message, 2);
  }
  
  public static void reportCloudMessage(String message) {
    sendMessageEvent("cloud_msg", message, 2);
  }
  
  public static void reportDownloadWait(FontInfo font) {
    sendFontEvent("sdk_download_font_wait", font, 1);
  }
  
  public static void reportDownloadSuccess(FontInfo font) {
    sendFontEvent("sdk_download_font_success", font, 1);
  }
  
  public static void reportDownloadFailed(FontInfo font) {
    sendFontEvent("sdk_download_font_failed", font, 1);
  }
  
  public static void reportDownloadPaused(FontInfo font) {
    sendFontEvent("sdk_download_font_paused", font, 1);
  }
  
  public static void reportDownloadCancel(FontInfo font) {
    sendFontEvent("sdk_download_font_cancel", font, 1);
  }
  
  public static void reportDownloadPrepare(FontInfo font) {
    sendFontEvent("sdk_download_font_prepare", font, 1);
  }
  
  // Builds the event payload; nothing is sent from here.
  private static void sendFontEvent(String eventName, FontInfo font, int type)
  {
    JSONObject event = new JSONObject();
    JSONObject message = new JSONObject();
    try
    {
      // Each put failure is caught separately from the next, so a failed field still lets msg be
      // attached. categoryId holds previewTextTtfAlt.
      message.put("fontIdNo", font.getFontIdNo());
      message.put("country", font.getCountry());
      message.put("categoryId", font.getPreviewTextTtfAlt());
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    try
    {
      // Font events nest a JSON object under msg, while sendMessageEvent stores the plain string.
      event.put("msg", message);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }
  
  // Builds the event payload; nothing is sent from here.
  private static void sendMessageEvent(String eventName, String message, int type)
  {
    JSONObject event = new JSONObject();
    try
    {
      event.put("msg", message);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }
}
