package com.dortevo.mediaserviceinterfaces;

/** Reads and posts the comments of videos. */
public interface CommentsService {
}
