package com.dortevo.mediaserviceinterfaces;

/** Reads and changes the user's notifications. */
public interface NotificationsService {
}
