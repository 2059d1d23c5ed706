/*
 * Defines two enums whose constants carry fixed integer codes. Each enum builds a code-to-constant
 * lookup once, when the class loads, so raw integers exchanged with native code can be turned back
 * into constants.
 */
package com.meldevo.ndk.sharedsession;

import android.util.SparseArray;

public class Constants
{
	public static enum SharedSessionType
	{
		SKETCH2D(0),
		SKETCH3D(1),
		MAP(2);
		
		public final int code;
		
		private SharedSessionType(int code)
		{
			this.code = code;
		}
		
		/**
		 * The lookup is filled by the static block below. It works because a static initializer
		 * cannot read a field declared after it, and this field's initializer runs first.
		 */
		private static SparseArray<SharedSessionType> map = new SparseArray<SharedSessionType>();
		
		static
		{
          for (SharedSessionType type : SharedSessionType.values())
          {
               map.put(type.code, type);
          }
     }
		
		/**
		 * Overloads the implicit valueOf(String). A code with no constant, such as 7, gets null
		 * from SparseArray.get rather than an exception.
		 */
		public static SharedSessionType valueOf(int code)
		{
			return map.get(code);
		}
	}
	
	public static enum SharedSessionConnectionState 
	{
		IDLE(0),
		CONNECTING_MSRP(1),
		CONNECTING_SHARED_SESSION(2),
		CONNECTED(3),
		DISCONNECTING_SHARED_SESSION(4),
		DISCONNECTING_MSRP(5),
		DISCONNECTED(6);
		
		public final int code;
		
		private SharedSessionConnectionState(int code)
		{
			this.code = code;
		}
		
		private static SparseArray<SharedSessionConnectionState> map = new SparseArray<SharedSessionConnectionState>();
		
		static
		{
          for (SharedSessionConnectionState type : SharedSessionConnectionState.values())
          {
               map.put(type.code, type);
          }
     }
		
		public static SharedSessionConnectionState valueOf(int code)
		{
			return map.get(code);
		}
	}
}
