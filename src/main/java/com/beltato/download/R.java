package com.beltato.download;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
  /**
   * Holds constants only; the private constructors keep these classes from being instantiated.
   */
  private R() {
  }

  public static final class string {
    public static final int default_filedownloader_notification_content = 2131624120;

    public static final int default_filedownloader_notification_title = 2131624121;

    private string() {
    }
  }
}
