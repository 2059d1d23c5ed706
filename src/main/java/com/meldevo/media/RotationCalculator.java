/*
 * Keeps the rotation of an incoming video, the phone's current angle and the display's start
 * orientation, and turns them into sizes and quad vertex orders for OpenGL drawing. Setters store
 * sizes and angles, and the getIntent* methods swap width and height when the phone or the video
 * is turned by 90 or 270 degrees. For GL10, the video angle alone picks a start corner; the four
 * given corners are rotated from it and expanded into two triangles. For GL20, the summed angle
 * picks a start corner, and that corner's signs are forced onto an interleaved vertex array.
 * setCurrentPhoneAngle raises a flag that readPhoneAngleChangedQueue reports once and then clears.
 */
package com.meldevo.media;

import android.view.Surface;

import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * rotation: 接收到的视频源本身的角度
 * currentPhoneAngle: 手机的当前角度
 * <p/>
 * 生成顶点顺序以gl顺序 :  从左下角开始逆时针
 * <p/>
 */
public final class RotationCalculator {

    public static final String TAG = "RotationCalculator";

    /**
     * 接收到的视频的角度
     */
    private int rotationAngle = 0;
    /**
     * Phone angle in degrees. isScreenRotationNeeded tests it against 90 and 270, and
     * getAddedRotationAngle adds it to rotationAngle, so multiples of 90 are the values these
     * checks match.
     */
    private int currentPhoneAngle = 0;

    /**
     * 这个角度是起始的方向：0：为holdUp（只有2个选项）
     * 1： holdRight（只有2个选项）
     */
    private int displayRotation = Surface.ROTATION_0;
    /*****************************************************/

    /**
     * 后台背景的大小
     */
    private int fakeBackgroundWidth;

    /**
     * 这个是显示窗口的大小
     */
    private int viewHeight;
    private int viewWidth;

    /**
     * 接收到的视频的大小
     */
    private int acceptVideoHeight;
    private int acceptVideoWidth;

    /**
     * 当设备方向改变时置为 true，在 readPhoneAngleChangedQueue() 被调用时读取并清除。
     */
    private boolean isRefreshRotationOnNextDraw = false;

    /**
     * Mutable 2D point used for quad corners. The public constructor logs each vertex, so every
     * call of getGL20VertexRotation writes four log lines.
     */
    public static final class Vertext {
        public float x;
        public float y;

        public Vertext(float x, float y) {

            Log.add(TAG + " : vertex: x ", x, " y ", y);

            this.x = x;
            this.y = y;
        }

        private Vertext() {
        }


        /**
         * Exact float comparison against another vertex. A mismatch in x or y throws
         * IllegalAccessError with both values; a match only logs.
         */
        public void check(Vertext other) {
            if (other.x != x) {
                throw new IllegalAccessError(" x is not the same x " + x + " v1 x : " + other.x);
            }
            if (other.y != y) {
                throw new IllegalAccessError(" y is not the same y " + y + " v1 y: " + other.y);
            }
            Log.add("Vertext equals y is  the same y " + y + " x: " + other.x);
        }
    }

    /**
     * Returns value with its sign made to match point while its magnitude is kept: a product of
     * zero or more leaves it as is, and a negative product flips it. Example: value 0.5 with point
     * -1 gives -0.5, value -0.5 with point -1 stays -0.5, and value 0 stays 0 for any point.
     */
    private static float forceSign(float value, float point) {
        if (value * point >= 0) {
            return value;
        } else {
            return value * -1;
        }
    }

    public void refresh() {
    }

    /**
     * 接收到的视频的角度
     *
     * @return
     */
    public int getRotationAngle() {
        return rotationAngle;
    }


    /**
     * 设置用户彩色图片 宽高
     *
     * @param width
     * @param height
     */
    public void setBackgroundDimens(int width, int height) {
        fakeBackgroundWidth = Math.abs(width);
        fakeBackgroundWidth = Math.abs(height);
        if (fakeBackgroundWidth != fakeBackgroundWidth) {
            throw new IllegalArgumentException(" witdth != height");
        }
    }

    public int getFakeBackgroundWidth() {
        return fakeBackgroundWidth;
    }

    /**
     * Stores the width as given, without the Math.abs that setAcceptVideoDimens applies.
     */
    public void setAcceptVideoWidth(int acceptVideoWidth) {
        this.acceptVideoWidth = acceptVideoWidth;
    }

    public void setAcceptVideoDimens(int width, int height) {
        acceptVideoWidth = Math.abs(width);
        acceptVideoHeight = Math.abs(height);
    }

    public int getAcceptVideoHeight() {
        return acceptVideoHeight;
    }

    public int getAcceptVideoWidth() {
        return acceptVideoWidth;
    }

    /**
     * Stored as given, with no Math.abs. The getIntentView* pair reads them back, swapped when the
     * phone is turned sideways.
     */
    public void setViewDimens(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    /****************************************************************
     *
     * 一. 屏幕部分
     *
     ****************************************************************/
    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    /**
     * 返回接收到得到视频的角度 和 用户手机的方向 相加后的角度
     *
     * @return
     */
    public int getAddedRotationAngle() {

        // Sums the video and phone angles, subtracts 90 when the display starts in ROTATION_90,
        // then wraps once in each direction. Example: video 0, phone 0 and display ROTATION_90
        // give -90, which becomes 270; video 270 and phone 270 give 540, which becomes 180. A
        // result of exactly 360 is kept, and getGL20StartPoint treats it like 0.
        int angle = Math.abs(rotationAngle + currentPhoneAngle);
        if (displayRotation == Surface.ROTATION_90) {
            angle = angle - 90;
        }

        if (angle < 0) {
            angle = angle + 360;
        }
        if (angle > 360) {
            angle = angle - 360;
        }
        Log.add(TAG, TAG + ": getAddedRotationAngle: result=" + angle + ", rotationAngle=", rotationAngle, ", currentPhoneAngle=", currentPhoneAngle + ", displayRotation=" + displayRotation);
        return angle;
    }

    /**
     * 获取显示视频区的宽度或者：长度.
     * @return
     */
    public int getIntentViewWidth() {
        // A sideways phone (90 or 270) swaps the view sides, so a 1080x1920 view reports width
        // 1920 here.
        if (isScreenRotationNeeded()) {
            return viewHeight;
        } else {
            return viewWidth;
        }
    }

    public int getIntentViewHeight() {
        if (isScreenRotationNeeded()) {
            return viewWidth;
        } else {
            return viewHeight;
        }
    }


    public int getCurrentPhoneAngle() {
        return currentPhoneAngle;
    }

    /**
     * 屏幕方向是否发生了旋转
     *
     * @return
     */
    public boolean isScreenRotationNeeded() {
        // Only exact 90 and 270 count; any other value, including negative ones, reads as upright.
        boolean screenRotationNeeded = (currentPhoneAngle == 90 || currentPhoneAngle == 270);
        Log.add(TAG, ": isScreenRotationNeeded: currentPhoneAngle=", currentPhoneAngle, ", screenRotationNeeded=", screenRotationNeeded);
        return screenRotationNeeded;
    }

    /****************************************************************
     *
     * 二. 视频部分
     *
     ****************************************************************/


    /**
     * 视频角度是否发生的旋转
     *
     * @return
     */
    private boolean isRotationNeeded() {
        // With a ROTATION_0 start, a 90 or 270 video needs its sides swapped. With a ROTATION_90
        // start the test is inverted, so 0 and 180 swap instead. Any other displayRotation leaves
        // the result false.
        boolean isRotationNeeded = false;
        if (displayRotation == Surface.ROTATION_0) {
            isRotationNeeded = (rotationAngle == 270 || rotationAngle == 90);
        } else if (displayRotation == Surface.ROTATION_90) {
            isRotationNeeded = !(rotationAngle == 270 || rotationAngle == 90);
        }
        Log.add(TAG, ", isRotationNeeded: displayRotation=", displayRotation, ", rotationAngle=", rotationAngle, ", isRotationNeeded=", isRotationNeeded);
        return isRotationNeeded;
    }


    /**
     * 视频输出宽度
     *
     * @return
     */
    public int getIntentVideoWidth() {
        // Example: with display ROTATION_0, video angle 90 and accepted size 640x480, this returns
        // width 480 and getIntentVideoHeight returns 640.
        if (isRotationNeeded()) {
            return acceptVideoHeight;
        } else {
            return acceptVideoWidth;
        }
    }

    /**
     * 视频输出的高度
     *
     * @return
     */
    public int getIntentVideoHeight() {

        if (isRotationNeeded()) {
            return acceptVideoWidth;
        } else {
            return acceptVideoHeight;
        }
    }


    /**
     * Maps the video angle alone to the corner index where reordering starts: 90 gives 1, 180
     * gives 2 and 270 gives 3. Any other value, including 0 and 360, gives 0.
     */
    private int getGL10StartPoint() {
        int startPoint = 0;
        if (rotationAngle == 270) {
            startPoint = 3;
        } else if (rotationAngle == 90) {
            startPoint = 1;
        } else if (rotationAngle == 180) {
            startPoint = 2;
        } else {
            startPoint = 0;
        }
        return startPoint;
    }


    public float[] getGL10VerTextPostion(Vertext[] vertices) {
        if (vertices.length != 4) {
            throw new IllegalArgumentException(" size must be 4 ");
        }

        // Twelve floats hold six x,y pairs, which are two triangles covering the quad.
        float[] gl10VerTextPosition = new float[3 * 4];
        List<Vertext> rotationTexturePosition = resortVertextDependOnRotation(vertices);

        // After reordering to a,b,c,d, inserting c at index 3 gives a,b,c,c,d, and inserting a at
        // index 5 gives a,b,c,c,d,a. The output is therefore triangle a,b,c followed by triangle
        // c,d,a.
        Vertext thirdCorner = rotationTexturePosition.get(2);
        rotationTexturePosition.add(3, thirdCorner);
        // 多加入一项，并generate strip 格式
        Vertext firstCorner = rotationTexturePosition.get(0);
        rotationTexturePosition.add(5, firstCorner);

        //注意清零
        int j = 0;
        // The step of 2 writes x and then y, while j walks the six list entries in order.
        for (int i = 0; i < gl10VerTextPosition.length; i = i + 2) {
            final Vertext vertex = rotationTexturePosition.get(j);
            gl10VerTextPosition[i] = vertex.x;
            gl10VerTextPosition[i + 1] = vertex.y;
            j++;
        }
        return gl10VerTextPosition;
    }

    /**
     * Builds the full-screen quad from bottom-left counterclockwise, then rotates it left by
     * getGL20StartPoint positions through a queue. Example: start 1 gives
     * (1,-1),(1,1),(-1,1),(-1,-1).
     */
    private Vertext[] getGL20VertexRotation() {
        Vertext[] gl20 = new Vertext[4];
        gl20[0] = new Vertext(-1f, -1f);
        gl20[1] = new Vertext(1f, -1f);
        gl20[2] = new Vertext(1f, 1f);
        gl20[3] = new Vertext(-1f, 1f);


        Queue<Vertext> orderedArray = new LinkedList<Vertext>();
        orderedArray.add(gl20[0]);
        orderedArray.add(gl20[1]);
        orderedArray.add(gl20[2]);
        orderedArray.add(gl20[3]);

        int startPoint = getGL20StartPoint();

        for (int i = 0; i < startPoint; i++) {
            Vertext remove = orderedArray.remove();
            orderedArray.add(remove);
        }

        return orderedArray.toArray(new Vertext[4]);
    }


    /**
     * Reads the x,y pairs of four vertices at offsets 0, 5, 10 and 15, so the array needs a
     * five-float stride and at least 17 entries. Only the signs of those pairs change; all other
     * floats are left as they are.
     */
    public void applyGL20Rotation(float[] arrays) {

        Vertext[] vertices = getGL20VertexRotation();
        Log.add(TAG, ": applyGL20Rotation rotation is ", rotationAngle);
        arrays[0] = forceSign(arrays[0], vertices[0].x);
        arrays[0 + 1] = forceSign(arrays[0 + 1], vertices[0].y);

        Log.add(TAG, ": applyGL20Rotation p1 (", vertices[0].x, " , ", vertices[0].y, " )");

        arrays[5] = forceSign(arrays[5], vertices[1].x);
        arrays[5 + 1] = forceSign(arrays[5 + 1], vertices[1].y);

        Log.add(TAG, ": applyGL20Rotation p2 (", vertices[1].x, " , ", vertices[1].y, " )");


        arrays[10] = forceSign(arrays[10], vertices[2].x);
        arrays[10 + 1] = forceSign(arrays[10 + 1], vertices[2].y);


        Log.add(TAG, ": applyGL20Rotation p3 (", vertices[2].x, " , ", vertices[2].y, " )");

        arrays[15] = forceSign(arrays[15], vertices[3].x);
        arrays[15 + 1] = forceSign(arrays[15 + 1], vertices[3].y);

        Log.add(TAG, ": applyGL20Rotation p4 (", vertices[3].x, " , ", vertices[3].y, " )");
    }


    /**
     * Maps the summed angle to a queue rotation count: 270 gives 1, 90 gives 3, 180 gives 2, and
     * anything else, such as 0 or 360, gives 0. The 90 and 270 cases are the reverse of those in
     * getGL10StartPoint.
     */
    private int getGL20StartPoint() {
        // 加上角度
        int addedRotationAngle = getAddedRotationAngle();

        int startPoint = 0;
        if (addedRotationAngle == 270) {
            startPoint = 1;
        } else if (addedRotationAngle == 90) {
            startPoint = 3;
        } else if (addedRotationAngle == 180) {
            startPoint = 2;
        } else {
            startPoint = 0;
        }
        return startPoint;
    }

    private List<Vertext> resortVertextDependOnRotation(Vertext[] vertices) {
        int startPoint = getGL10StartPoint();
        int size = vertices.length;

        List<Vertext> resortVertextArray = new ArrayList<Vertext>(size);

        // 从起始点开始循环重排:
        // rotation 0:   0,1,2,3
        // rotation 90:  1,2,3,0
        // rotation 180: 2,3,0,1
        // rotation 270: 3,0,1,2

        int  counter=  0;
        // startPoint wraps to 0 on reaching size, so each of the four input corners is taken
        // exactly once.
        for (int i = 0; i < size; i++) {
            if (startPoint == size) {
                startPoint = 0;
            }
            resortVertextArray.add(counter,vertices[startPoint]);
            counter++;
            startPoint++;
        }
        return resortVertextArray;
    }

    /**
     * Other values than Surface.ROTATION_0 and ROTATION_90 make isRotationNeeded return false and
     * skip the 90 degree correction in getAddedRotationAngle.
     */
    public void setDisplayRotation(int rotation) {
        Log.add(TAG, ": setDisplayRotation=", rotation);
        displayRotation = rotation;
    }


    /**
     * 视频接收的角度的改变
     *
     * @param rotation
     */
    public void setRotation(int rotation) {
        // Compares the raw argument with the stored absolute value, so a negative angle counts as
        // a change on every call. For example, setRotation(-90) stores 90, and a repeated
        // setRotation(-90) logs again.
        if (rotationAngle != rotation) {
            Log.add(TAG, ": setRotation : new rotationAngle ", rotation, " old angle : ", this.rotationAngle);
            rotationAngle = Math.abs(rotation);
            onRotationAngleChanged();
        }
    }

    private void onRotationAngleChanged() {

    }

    /****************************************************************
     *
     * 三. 手机角度change部分
     *
     ****************************************************************/
    public void setCurrentPhoneAngle(int angle) {
        // Raises the flag even when the angle is unchanged, so readPhoneAngleChangedQueue reports
        // every call once.
        Log.add(TAG, ": setCurrentPhoneAngle=", angle);
        currentPhoneAngle = angle;
        isRefreshRotationOnNextDraw = true;
    }


    /**
     * 判断是否手机角度发生了改变。
     *
     * @return true ： 角度发生了变化。 false ： 角度没有发生变化
     */
    public boolean readPhoneAngleChangedQueue() {

        boolean queue = false;
        // Read and clear: the first call after setCurrentPhoneAngle returns true, and later calls
        // return false until the angle is set again.
        if (isRefreshRotationOnNextDraw) {
            queue = true;
            Log.add(TAG, ": readPhoneAngleChangedQueue called:  phone or", currentPhoneAngle, " videoAngle : ", rotationAngle);
            isRefreshRotationOnNextDraw = false;
        }
        return queue;
    }


    /**
     * Element-wise exact float comparison. A length or value mismatch logs and throws
     * IllegalAccessError; a full match only logs.
     */
    public static void testCompare(final float[] arrays0, final float[] arrays1) {
        if (arrays0.length != arrays1.length) {
            Log.add(TAG + ": testCompare : false 1 length : ", arrays0.length);
            throw new IllegalAccessError(" length not same");
        }
        for (int i = 0; i < arrays0.length; i++) {
            if (arrays0[i] != arrays1[i]) {
                Log.add(TAG + ": testCompare : false 2 index : ", i);
                throw new IllegalAccessError(" value not the same");
            }
        }
        Log.add(TAG + ": testCompare : true");
    }

}
