package com.evradex;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evradex.channel.fsny";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "C_LCD";
  public static final int VERSION_CODE = 130;
  public static final String VERSION_NAME = "1.3.0";
  public static final String ORG_CODE = "";
  public static final String HOST_URL = "http://gw3.example";
  public static final String SERVICE_TEL = "4000000000";
  public static final String BUSSINESS_CODE = "6584";
  public static final String APP_NAME = "龙充电";
  public static final int WX_SHARE_ICON = R.mipmap.ic_lcd;
  public static final int QQ_SHARE_ICON = R.raw.ic_lcd;
  public static final String H5_PRE = "";
  public static final String COMPANY_NAME = "示例企业";
}
