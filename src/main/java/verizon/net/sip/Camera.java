/*
 * Declares smooth-zoom calls and a zoom-change listener interface; each method body is empty and
 * keeps no state.
 */
package verizon.net.sip;

public class Camera {
    public void startSmoothZoom(int zoom) {
        
    }

    public void stopSmoothZoom() {
        
    }

    public void setZoomChangeListener(OnZoomChangeListener zoomChangeListener) {
        
    }

    public interface OnZoomChangeListener {
        void onZoomChange(int zoom, boolean stopping);
    }
}
