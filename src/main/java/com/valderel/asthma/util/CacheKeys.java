/*
 * Names the keys under which cached data is stored: the nested class holds one group of names, the
 * outer class holds a second group of cache names, and extractPrefix returns the part of a key
 * that comes before its first hyphen.
 */
package com.valderel.asthma.util;

import android.text.TextUtils;

public class CacheKeys {

  /**
   * This group of key names sits apart from the outer cache names. Most of its entries pair with a
   * similarly named outer field.
   */
  public static class SpKeys {
    public static String patientBbsListKey = "patient_bbs_list_key";
    public static String askDocHotListKey = "ask_doc_hot_list_key";
    public static String consultRoomMsgDataKey = "consult_room_msg_data_key";
    public static String videoTeachKey = "video_teach";
    public static String wikiGoodListKey = "wiki_good_list_key";
    public static String wikiThreeListKey = "wiki_three_list_key";
    public static String topActivityKey = "top_activity_key";
    public static String userInfoKey = "user_info";
    public static String consultLabelKey = "consult_label_key";
    public static String deviceOrderListKey = "device_order_list_key";
    public static String bindProHosKey = "cache_bind_pro_hos_key";
    public static String myVideoListKey = "my_video_list_key";
  }

  public static String patientBbsListCache = "cache_json_patient_bbs_list";
  public static String askDocHotListCache = "cache_ask_doc_hot_list";
  public static String consultRoomMsgCache = "cache_consult_room_msg_data";
  public static String pubVideoTeachCache = "cache_json_pub_video_teach";
  public static String wikiGoodListCache = "cache_wiki_good_list";
  public static String wikiThreeListCache = "cache_wiki_three_list";
  public static String topActivityCache = "cache_top_activity";
  public static String userInfoCache = "cache_user_info";
  public static String consultLabelCache = "cache_consult_label";
  public static String deviceOrderListCache = "cache_device_order_list";
  public static String bindProHosCache = "cache_bind_pro_hos";
  public static String myVideoListCache = "cache_my_video_list";
  public static String recordHcyCache = "cache_record_hcy";
  public static String recordHcwCache = "cache_record_hcw";
  public static String recordHcdCache = "cache_record_hcd";
  public static String diaryCachePrefix = "cache_json_diary_";

  /**
   * Returns the text before the first hyphen, so "abc-def-ghi" gives "abc". A null or empty key,
   * or a key with no hyphen, gives "".
   */
  public static String extractPrefix(String cache) {
    if (TextUtils.isEmpty(cache))
      return "";
    if (!cache.contains("-"))
      return "";
    String[] strArr = cache.split("-");
    // A key made only of hyphens, such as "-", splits into a zero-length array and so falls
    // through to "". A key starting with a hyphen returns "".
    if (strArr.length > 0)
      return strArr[0];
    return "";
  }
}
