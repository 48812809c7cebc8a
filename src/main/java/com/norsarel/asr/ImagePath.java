package com.norsarel.asr;

/**
 * Directory names and file names for display images.
 */
public final class ImagePath {
  /**
   * CID Images Path
   */
  public final static String IP_CID="BMP";
  /**
   * CID Images Path (CIDWIN)
   */
  public final static String IP_CIDWIN="gif";
  /**
   * Home CIDWIN Page File
   */
  public final static String IN_CIDWIN="CIDWIN"+ImagePath.DEFAULT_EXT;
  /**
   * Hot Images Path
   */
  public final static String IP_HOT="hot";
  /**
   * Home CIDWIN SubPanel
   */
  public final static String IN_PROMO="PROMO";
  /**
   * Default Image Extension
   */
  public final static String DEFAULT_EXT=".GIF";
  /**
   * Other Images Path
   */
  public final static String IP_OTHER="gif";
  /**
   * Journal Images Path
   */
  public final static String IP_JOURNAL="gif";
  /**
   * Other Extension
   */
  public final static String OTHER_EXT=".JPG";
  /**
   * Cafe Images Path
   */
  public final static String IP_CAFE="gif";
  /**
   * Dyna Images Path
   */
  public final static String IP_DYNA="gif";
  /**
   * Html Files Extension
   */
  public final static String HTML_EXT=".html";
  /**
   * Html Files Path
   */
  public final static String IP_HTML="gif";
  /**
   * Bounce File
   */
  public final static String IN_BOUNCE="BOUNCE"+ImagePath.DEFAULT_EXT;
}
