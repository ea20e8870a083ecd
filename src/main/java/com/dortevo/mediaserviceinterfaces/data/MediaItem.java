package com.dortevo.mediaserviceinterfaces.data;

/**
 * One video.
 */
public interface MediaItem {
    String getVideoId();
    String getTitle();
    /** The subtitle line that carries the date label ("Chef Ana • 12K views • 2 days ago"). */
    String getSecondTitle();
}
