/*
 * Single entry point that hands out each media service, plus app-wide controls for caching,
 * restricted videos, and switching clients and subs formats, so callers need not reach into the
 * individual services.
 */
package com.dortevo.mediaserviceinterfaces;

public interface ServiceManager {
    SignInService getSignInService();
    MediaItemService getMediaItemService();
    ContentService getContentService();
    RemoteControlService getRemoteControlService();
    NotificationsService getNotificationsService();
    CommentsService getCommentsService();
    ChannelGroupService getChannelGroupService();
    LiveChatService getLiveChatService();
    void invalidateCache();
    void refreshCacheIfNeeded();
    void reloadPlayerResponse(String videoId, String playerResponseMaybe);
    void allowRestrictedVideos(boolean value);
    void switchNextClient();
    void switchNextClientNow();
    void switchNextSubsFormat();
}
