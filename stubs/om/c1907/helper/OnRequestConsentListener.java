// Stand-in for the app maker's consent callback interface. Interface only.
package om.c1907.helper;

public interface OnRequestConsentListener {

    void onRequestConsentFinish();
}
