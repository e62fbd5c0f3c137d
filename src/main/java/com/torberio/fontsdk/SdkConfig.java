package com.torberio.fontsdk;

import org.xvideo.videoeditor.database.ConfigServer;

/**
 * Settings of the font SDK. The font server is the app's one server address
 * (ConfigServer.getBaseUrl()); platform 1 serves fonts as zip archives, platform 2 as APKs.
 */
public class SdkConfig {
  private static final SdkConfig instance = new SdkConfig();

  private int platform = 1;
  private String fileExtension = "zip";

  private SdkConfig() {
  }

  public static SdkConfig getInstance() {
    return instance;
  }

  public int getPlatform() {
    return platform;
  }

  public String getFileExtension() {
    return fileExtension;
  }

  /** The font server's base address, without a trailing slash. */
  public String getServerUrl() {
    return ConfigServer.getBaseUrl();
  }
}
