/*
 * Turns a server error payload into an error code and message. It accepts a JSON object, JSON
 * text, or an encoded string that StringCodec.decode converts to JSON text first. Each field is
 * read from its snake_case key and falls back to the camelCase one.
 */
package com.torberio.fontsdk.model;

import com.torberio.fontsdk.util.StringCodec;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorResponse
{
  private int errorCode = 0;
  private String errorMessage = "";

  public ErrorResponse() {
  }

  public ErrorResponse(int errorCode, String errorMessage) {
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
  }

  public static ErrorResponse fromEncodedString(String encoded) {
    return fromJsonString(StringCodec.decode(encoded));
  }

  public static ErrorResponse fromJson(JSONObject json) {
    // Stays null for null input, so every factory here can return null and callers must check for
    // it.
    ErrorResponse response = null;
    if (json != null) {
      response = new ErrorResponse();
      String message = "";
      if (json.has("error_msg"))
        message = json.optString("error_msg");
      else if (json.has("errorMsg")) {
        message = json.optString("errorMsg");
      }
      // -1 marks a payload with neither code key. The no-arg constructor's default is 0, and an
      // absent message leaves "".
      int code = -1;
      if (json.has("error_code"))
        code = json.optInt("error_code");
      else if (json.has("errorCode")) {
        code = json.optInt("errorCode");
      }
      response.setErrorCode(code);
      response.setErrorMessage(message);
    }
    return response;
  }

  public static ErrorResponse fromJsonString(String text) {
    JSONObject json = null;
    try {
      json = new JSONObject(text);
    }
    catch (JSONException e) {
      // invalid JSON yields a null response
    }
    return fromJson(json);
  }

  public int getErrorCode() {
    return this.errorCode;
  }

  public String getErrorMessage() {
    return this.errorMessage;
  }

  public void setErrorCode(int errorCode) {
    this.errorCode = errorCode; }

  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }
}
