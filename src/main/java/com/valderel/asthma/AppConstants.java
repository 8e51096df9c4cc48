/*
 * Gives each intent or argument key one string, then aliases it under the other names screens use,
 * so a value put under one name is found under another.
 */
package com.valderel.asthma;

/**
 * Intent and argument keys. Where a screen puts a value under one name and the screen it opens
 * reads it under another, both names stand for the same key.
 */
public final class AppConstants {

    public static final String EXTRA_TEST_TYPE = "testType";
    public static final String EXTRA_TYPE = EXTRA_TEST_TYPE;

    public static final String ALLERGY_HISTORY = "allergyHistory";
    public static final String EXTRA_ALLERGY_HISTORY = ALLERGY_HISTORY;
    public static final String ALLERGY_HISTORY_EXTRA = ALLERGY_HISTORY;

    public static final String EXTRA_USER_ID = "userId";
    public static final String USER_ID = EXTRA_USER_ID;
    public static final String userIdKey = EXTRA_USER_ID;
    /**
     * EXTRA_CIRCLE_KEY is the same string as the user id key, so one intent cannot carry both
     * values: the later put replaces the earlier.
     */
    public static final String EXTRA_CIRCLE_KEY = EXTRA_USER_ID;

    public static final String KEY_URL = "url";
    public static final String WEB_URL = KEY_URL;
    /**
     * The web and video screens share these keys, so a url and a title each land under one string
     * whichever constant is used.
     */
    public static final String EXTRA_VIDEO_URL = KEY_URL;
    public static final String KEY_VIDEO_TITLE = "title";
    public static final String WEB_TITLE = KEY_VIDEO_TITLE;
    public static final String EXTRA_VIDEO_TITLE = KEY_VIDEO_TITLE;

    public static final String KEY_MEDIA_INTENT = "mediaIntent";
    public static final String EXTRA_MEDIA = KEY_MEDIA_INTENT;

    public static final String PUBLISH_TYPE = "submitType";
    public static final String EXTRA_SUBMIT_TYPE = PUBLISH_TYPE;

    public static final String EXTRA_TASK_ID = "taskId";
}
