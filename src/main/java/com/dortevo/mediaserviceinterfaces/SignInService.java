package com.dortevo.mediaserviceinterfaces;

/** Signs the user in and out. */
public interface SignInService {
}
