/*
 * Groups the sketch feature's small mode enums, such as canvas size, map or draw mode, and
 * download state.
 */
package com.meldevo.sharedsession.util;

public class SketchUtils {
	
	public static  enum CanvasSize{ FULL, SQUARE};
	public static  enum SketchMapMode{MAP,DRAW};
	public static  enum SketchImageMode{MASTER,SLAVE};
	public static  enum SketchCoordinate{RELATIVE,ABSOLUTE};
	public static  enum SketchDownloadMode{NONE, DOWNLOAD_DISABLED, DOWNLOAD, DOWNLOADED};

	
}
