/*
 * Holds one campaign record: ad id, image and click URLs, expiry, title, text, width, an enabled
 * flag and a level. The single constructor sets them all once, and they are then only read through
 * getters, because the class has no setters.
 */
package com.lordatra.smi.loader;

public final class CampaignInfo {
  private String category;
  private String region;
  private String adId;
  private String imageUrl;
  private long expiry;
  private String title;
  private String text;
  private int width;
  private String clickUrl;
  private boolean enabled = false;
  private int level = 1;
  
  /**
   * Arguments are stored exactly as passed, with no checks, so null strings and any expiry, width
   * or level pass through unchanged; the field defaults for enabled and level are always
   * overwritten here.
   */
  public CampaignInfo(String category, String region, String adId, String imageUrl, long expiry, String title, String text, int width, String clickUrl, boolean enabled, int level) {
    this.category = category;
    this.region = region;
    this.adId = adId;
    this.imageUrl = imageUrl;
    this.expiry = expiry;
    this.title = title;
    this.text = text;
    this.width = width;
    this.clickUrl = clickUrl;
    this.enabled = enabled;
    this.level = level;
  }

  public final String getAdId() {
    return adId;
  }

  public final String getImageUrl() {
    return imageUrl;
  }

  public final long getExpiry() {
    return expiry;
  }

  public final String getTitle() {
    return title;
  }

  public final String getText() {
    return text;
  }

  public final int getWidth() {
    return width;
  }

  public final String getClickUrl() {
    return clickUrl;
  }

  public final boolean isEnabled() {
    return enabled;
  }

  public final int getLevel() {
    return level;
  }
}
