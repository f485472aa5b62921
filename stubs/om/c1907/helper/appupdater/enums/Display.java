// Stand-in for AppUpdater's Display enum: the ways an update notice could be shown. Values only.
package om.c1907.helper.appupdater.enums;

public enum Display {
    DIALOG,
    SNACKBAR,
    NOTIFICATION
}
