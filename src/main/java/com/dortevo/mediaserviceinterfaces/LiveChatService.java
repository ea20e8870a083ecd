package com.dortevo.mediaserviceinterfaces;

/** Reads the chat of live streams. */
public interface LiveChatService {
}
