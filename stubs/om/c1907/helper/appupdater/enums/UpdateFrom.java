// Stand-in for AppUpdater's UpdateFrom enum: where an update could be looked up. Values only.
package om.c1907.helper.appupdater.enums;

public enum UpdateFrom {
    GOOGLE_PLAY,
    GITHUB,
    AMAZON,
    FDROID,
    XML,
    JSON
}
