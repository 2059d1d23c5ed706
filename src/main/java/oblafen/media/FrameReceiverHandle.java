/*
 * Configures a frame receiver's size, format, rotation and mirroring, and attaches or detaches
 * surface listeners.
 */
package oblafen.media;

public interface FrameReceiverHandle {

    void setSize(int width, int height);

    void setFormat(int format);

    void release();

    void attach(SurfaceListener surfaceListener);

    void detach(SurfaceListener surfaceListener);

    void setRotation(int rotation);

    void setMirror(boolean isMirrored);
}
