package com.dortevo.mediaserviceinterfaces;

/** Pairs with and answers remote control devices. */
public interface RemoteControlService {
}
