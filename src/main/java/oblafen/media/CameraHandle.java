/*
 * Controls one camera: select and open it by facing, stream at a requested size, then stop, close
 * and release it.
 */
package oblafen.media;

public interface CameraHandle {

    boolean hasCameraFacingFront();

    void initCamera(int cameraId, int packetization);

    void setCameraFacing(boolean isFront);

    void open(boolean facingFront);

    void release();

    void startStream(int width, int heigth);

    void stopStream();

    void close();
}
