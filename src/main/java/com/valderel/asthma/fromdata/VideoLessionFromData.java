/*
 * Holds an error code and a list of VideoItems entries.
 */
package com.valderel.asthma.fromdata;

import java.util.List;

public class VideoLessionFromData {

    public String errorCode;

    public List<VideoItems> videos;
}
