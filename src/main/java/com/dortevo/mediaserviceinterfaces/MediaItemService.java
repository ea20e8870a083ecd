package com.dortevo.mediaserviceinterfaces;

/** Gives the details and playback data of single videos. */
public interface MediaItemService {
}
