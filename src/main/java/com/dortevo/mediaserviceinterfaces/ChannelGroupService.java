package com.dortevo.mediaserviceinterfaces;

/** Keeps the user's groups of channels. */
public interface ChannelGroupService {
}
