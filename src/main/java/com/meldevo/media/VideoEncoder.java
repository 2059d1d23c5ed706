/*
 * Wraps an Android MediaCodec H.264 encoder as a process-wide singleton that takes raw camera
 * frames and hands encoded output to native code. A caller gets the instance from
 * getOrCreateNewInstance, then calls init, which builds a MediaFormat, configures and starts the
 * codec, and moves state to READY. Each encodeFrame call puts the newest frame into FrameLock, and
 * the first call after READY starts EncoderThread. That thread queues pending frames into codec
 * input buffers, drains output buffers and passes each encoded buffer with its rotation to
 * nativeOnFrameEncoded. close stops the thread, releases the codec and clears the singleton, and
 * an error on the thread triggers close as well.
 */
package com.meldevo.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;

import com.meldevo.ndk.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Vector;

public class VideoEncoder
{

	/**
	 * MIME type used both to create the encoder and to build the MediaFormat, so the two always
	 * agree.
	 */
	public static final String CODEC_TYPE_H264 = "video/avc";

	/**
	 * The single worker that runs the codec's input/output loop; encodeFrame creates it on the
	 * first frame after the encoder is READY.
	 */
	private class EncoderThread extends Thread
	{

		/**
		 * Loop condition for run; it is cleared by interrupt() or when an output carries the
		 * end-of-stream flag.
		 */
		private boolean keepReading = true;

		/**
		 * Reused for every output and grown only when an output is larger, so its length can
		 * exceed the valid data; the size passed to native code says how many bytes count.
		 */
		private byte[] nativeBuffer;

		/**
		 * Rotation reported with an output when no queued rotation is left; it starts at 0.
		 */
		private int lastRotation = 0;

		/**
		 * FIFO with one rotation per queued input, taken one per output, so the Nth encoded buffer
		 * is reported with the Nth queued frame's rotation.
		 */
		private final Vector<Integer> rotationList = new Vector<>(20);

		/**
		 * Set from the caller's thread by requestKeyFrame() and consumed once at the top of the
		 * next loop pass.
		 */
		private boolean requestKeyFrame;

		@Override
		public void interrupt()
		{
			// The flag is cleared first so the loop ends at its next check, because each dequeue
			// call returns within its timeout rather than on interruption.
			keepReading = false;
			super.interrupt();
		}

		@Override
		public void run()
		{
			try
			{
				final long startTime_other = System.currentTimeMillis();
				// These counters only feed the once-per-second FPS and bitrate log; a
				// timestampBase of 0 means no frame has been queued yet.
				int frameNumber_output = 0;
				long timestampBase = 0;
				long currentSize_output = 0;
				long startTime = 0;
				long lastDisplay = 0;
				while( this.keepReading )
				{
					if( this.requestKeyFrame )
					{
						this.requestKeyFrame = false;
						// PARAMETER_KEY_REQUEST_SYNC_FRAME and setParameters exist only from API
						// 19, so on older devices the request is logged and dropped.
						if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
						{
							Log.addLog( "VideoEncoder: thread: key frame requested" );
							final Bundle params = new Bundle();
							params.putInt( MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0 );
							VideoEncoder.this.codec.setParameters( params );
						}
						else
						{
							Log.addLog( "requestKeyFrame not available" );
						}
					}
					// Input is tried only when a frame is pending; otherwise the pass goes
					// straight to draining output, so encoded data keeps flowing when no new frame
					// arrives.
					if( VideoEncoder.this.frameLock.hasData() )
					{
						// input
						final int inputBufferIndex = VideoEncoder.this.codec.dequeueInputBuffer( 10000 );
						// The timeout is in microseconds (10 ms). A negative index means no input
						// buffer was free, and the frame stays in FrameLock, where a newer frame
						// may replace it before the next try.
						if( inputBufferIndex >= 0 )
						{
							final ByteBuffer inputBuffer = VideoEncoder.this.inputBuffers[inputBufferIndex];
							( (Buffer) inputBuffer ).position( 0 );
							// copyFrame empties the slot, so the same frame is never queued twice.
							final int length = VideoEncoder.this.frameLock.copyFrame( inputBuffer );
							this.rotationList.add( Integer.valueOf( VideoEncoder.this.frameLock.rotation ) );
							final long timestamp = VideoEncoder.this.frameLock.timestamp;
							// The first queued frame fixes the time base, so presentation times
							// start at 0; startTime anchors the statistics to the same moment.
							if( timestampBase == 0 )
							{
								startTime = System.currentTimeMillis();
								timestampBase = timestamp;
							}
							// Capture times are in milliseconds and MediaCodec expects
							// microseconds; a frame captured 33 ms after the first gets 33000.
							VideoEncoder.this.codec.queueInputBuffer( inputBufferIndex, 0, length,
								( timestamp - timestampBase ) * 1000, 0 );
						}
					}

					// output
					final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

					final int outputBufferIndex = VideoEncoder.this.codec.dequeueOutputBuffer( bufferInfo, 10000 );

					if( outputBufferIndex >= 0 )
					{
						final ByteBuffer encodedData_output = VideoEncoder.this.outputBuffers[outputBufferIndex];

						// The array grows only when needed, so after a 40000-byte output a later
						// 12000-byte output reuses the same array.
						if( this.nativeBuffer == null || this.nativeBuffer.length < bufferInfo.size )
						{
							this.nativeBuffer = new byte[bufferInfo.size];
						}
						( (Buffer) encodedData_output ).position( 0 );
						encodedData_output.get( this.nativeBuffer, 0, bufferInfo.size );

						// If outputs outnumber the recorded rotations, the previous rotation is
						// repeated.
						if( this.rotationList.size() > 0 )
						{
							this.lastRotation = this.rotationList.remove( 0 ).intValue();
						}
						// The callback runs on this thread before the buffer is released, and the
						// same array is overwritten by the next output.
						VideoEncoder.this.nativeOnFrameEncoded( this.nativeBuffer, bufferInfo.size, this.lastRotation );

						VideoEncoder.this.codec.releaseOutputBuffer( outputBufferIndex, true );

						currentSize_output += bufferInfo.size;
						++frameNumber_output;
						// Elapsed milliseconds since the first queued frame. The log fires about
						// once a second: 45 frames in 1500 ms gives 45*1000/1500 = 30 FPS, and
						// 187500 bytes gives 8*187500/1500 = 1000 bits per ms, that is kbps.
						final long currentTime = System.currentTimeMillis() - startTime;
						if( currentTime - lastDisplay > 1000 )
						{
							Log.addLog( "VideoEncoder: FPS: " + ( frameNumber_output * 1000 ) / currentTime,
								", bitate: " + ( 8 * currentSize_output ) / currentTime + "kbps" );
							lastDisplay = currentTime;
						}
					}
					else if( outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER )
					{
						// nothing available yet
					}
					else if( outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED )
					{
						Log.addLog( "VideoEncoder: output INFO_OUTPUT_BUFFERS_CHANGED" );
						// After this signal the cached array no longer matches the codec's
						// buffers, so later indexes must be looked up in the refreshed array.
						VideoEncoder.this.outputBuffers = VideoEncoder.this.codec.getOutputBuffers();
					}
					else if( outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED )
					{
						Log.addLog( "VideoEncoder: output INFO_OUTPUT_FORMAT_CHANGED" );

						// The new output format is only logged; nothing else depends on it.
						Log.addLog( "VideoEncoder: format changed: new format=", VideoEncoder.this.codec.getOutputFormat() );
					}

					// flags is checked even when no buffer was dequeued; a fresh BufferInfo has
					// flags 0, so only a real end-of-stream output ends the loop.
					if( ( bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM ) != 0 )
					{
						Log.addLog( "VideoEncoder: output has reached end of stream" );
						this.keepReading = false;
					}
				}
			}
			catch( final Exception e )
			{
				// Any failure ends the thread and tears the whole encoder down rather than leaving
				// a half-working codec.
				Log.printStackTrace( e );
				shutDownAfterError();
			}
			catch( final Throwable t )
			{
				Log.printStackTrace( t );
				shutDownAfterError();
			}
		}

		/**
		 * Detaches this thread so close does not wait on it, then tears the encoder down so later
		 * frames are ignored and a new instance can be created.
		 */
		private void shutDownAfterError()
		{
			// The field is cleared only if it still points at this thread, so a thread that has
			// already been replaced cannot detach its successor.
			if( VideoEncoder.this.encoderThread == this )
			{
				VideoEncoder.this.encoderThread = null;
			}
			VideoEncoder.this.close();
		}

	}

	/**
	 * A single-slot mailbox between the thread calling encodeFrame and the encoder thread. A new
	 * frame overwrites one not yet copied, so frames are dropped rather than queued when encoding
	 * falls behind.
	 */
	private static class FrameLock
	{

		private byte[] data;

		private long timestamp;

		private int rotation;

		public synchronized void clear()
		{
			this.data = null;
		}

		/**
		 * Writes the whole array from position 0, empties the slot and returns the byte count, or
		 * -1 when empty. If the target is smaller than the frame, ByteBuffer.put throws, and that
		 * reaches run's catch.
		 */
		public synchronized int copyFrame( final ByteBuffer target )
		{
			if( this.data != null )
			{
				( (Buffer) target ).position( 0 );
				target.put( this.data, 0, this.data.length );
				final int length = this.data.length;
				this.data = null;
				return length;
			}
			return -1;
		}

		public synchronized boolean hasData()
		{
			return this.data != null;
		}

		/**
		 * The caller's array is held by reference until the encoder thread copies it out.
		 */
		public synchronized void setFrame( final byte[] data, final long timestamp, final int rotation )
		{
			this.data = data;
			this.timestamp = timestamp;
			this.rotation = rotation;
		}

	}

	/**
	 * The state only moves forward: INITIAL until doInit succeeds, READY while encoding, and
	 * TERMINATED after close.
	 */
	private static final int STATE_INITIAL = 0;

	private static final int STATE_READY = 1;

	private static final int STATE_TERMINATED = 2;

	/**
	 * Cleared by close, so the next getOrCreateNewInstance builds a fresh encoder.
	 */
	private static VideoEncoder instance;

	public static VideoEncoder getCurrentInstance()
	{
		return VideoEncoder.instance;
	}

	public static VideoEncoder getOrCreateNewInstance()
	{
		// A new encoder replaces the current one only when none exists or the current one is
		// terminated; a READY or not-yet-initialised instance is returned as is.
		if( VideoEncoder.instance == null || VideoEncoder.instance.state == VideoEncoder.STATE_TERMINATED )
		{
			if( VideoEncoder.instance != null )
			{
				VideoEncoder.instance.close();
			}
			VideoEncoder.instance = null;

			VideoEncoder.instance = new VideoEncoder();
		}

		return VideoEncoder.instance;
	}

	/**
	 * Support is decided only by API level: 17 or higher.
	 */
	public static boolean isSupported()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	private static native boolean nativeInit();

	private long peer;

	private int state;

	private MediaCodec codec;

	private ByteBuffer[] inputBuffers;

	private ByteBuffer[] outputBuffers;

	private MediaFormat format;

	private final FrameLock frameLock = new FrameLock();

	private EncoderThread encoderThread;

	/**
	 * Reachable only through getOrCreateNewInstance, which keeps a single instance registered.
	 */
	private VideoEncoder()
	{
		nativeInit();
	}

	private void doInit()
	{
		// Setup happens once: only in INITIAL with a format set, so a later init call stores the
		// new format but does not reconfigure a READY codec.
		if( this.state == VideoEncoder.STATE_INITIAL && this.format != null )
		{
			try
			{
				this.codec = MediaCodec.createEncoderByType( VideoEncoder.CODEC_TYPE_H264 );
			}
			catch( final Throwable e )
			{
				Log.printStackTrace( e );
			}
			Log.addLog( "VideoEncoder: doInit: format=", this.format );
			// No surface is passed, so input arrives through byte buffers that run copies frames
			// into.
			this.codec.configure( this.format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE );
			this.codec.start();
			// The indexes returned by the dequeue calls in run point into these cached arrays.
			this.inputBuffers = this.codec.getInputBuffers();
			this.outputBuffers = this.codec.getOutputBuffers();

			this.state = VideoEncoder.STATE_READY;
			Log.addLog( "VideoEncoder: doInit: done" );
		}
	}

	public void close()
	{
		// Setting TERMINATED first makes repeated calls no-ops and makes encodeFrame ignore frames
		// during teardown.
		if( this.state != VideoEncoder.STATE_TERMINATED )
		{
			this.state = VideoEncoder.STATE_TERMINATED;
			try
			{
				this.frameLock.clear();
				if( this.encoderThread != null )
				{
					try
					{
						this.encoderThread.interrupt();
					}
					catch( final Exception e )
					{
						Log.printStackTrace( e );
					}
					try
					{
						// The wait is capped at 500 ms, so close returns even if the thread is
						// still inside a codec call.
						this.encoderThread.join( 500 );
					}
					catch( final Exception e )
					{
						Log.printStackTrace( e );
					}
					this.encoderThread = null;
				}
				if( this.codec != null )
				{
					try
					{
						// stop and release are in separate try blocks, so a failed stop does not
						// prevent release.
						this.codec.stop();
					}
					catch( final Exception e )
					{
						Log.printStackTrace( e );
					}
					try
					{
						this.codec.release();
					}
					catch( final Exception e )
					{
						Log.printStackTrace( e );
					}
					this.codec = null;
				}
			}
			catch( final Throwable e )
			{
				Log.printStackTrace( e );
			}
			finally
			{
				// The finally block clears every field and the singleton even if teardown threw
				// part way.
				this.encoderThread = null;

				this.codec = null;
				this.inputBuffers = null;
				this.outputBuffers = null;

				this.format = null;

				VideoEncoder.instance = null;
			}
		}
	}

	public void encodeFrame( final byte[] data, final int rotation )
	{
		try
		{
			// Frames are ignored unless the encoder is READY; the capture time recorded is the
			// wall-clock millisecond at this call.
			if( this.state == VideoEncoder.STATE_READY )
			{
				this.frameLock.setFrame( data, System.currentTimeMillis(), rotation );

				if( this.encoderThread == null )
				{
					this.encoderThread = new EncoderThread();
					this.encoderThread.start();
				}
			}
		}
		catch( final Throwable e )
		{
			Log.printStackTrace( e );
		}
	}

	private native void nativeOnFrameEncoded( byte[] data, int length, int rotation );

	public void init( final int width, final int height, int bitRate )
	{
		try
		{
			Log.addLog( "VideoEncoder: init: width=", Integer.valueOf( width ), ", height=", Integer.valueOf( height ),
				", bitrate=", bitRate );
			// A width of 1280 forces 1.5 Mbps and 640 forces 1 Mbps, replacing the argument; any
			// other width keeps the caller's bitrate.
			if( width == 1280 )
			{
				bitRate = 1500000;
			}
			else if( width == 640 )
			{
				bitRate = 1000000;
			}
			final MediaFormat format = MediaFormat.createVideoFormat( VideoEncoder.CODEC_TYPE_H264, width, height );
			format.setInteger( MediaFormat.KEY_COLOR_FORMAT,
				MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar );
			format.setInteger( MediaFormat.KEY_FRAME_RATE, 30 );
			format.setInteger( MediaFormat.KEY_BIT_RATE, bitRate );
			// The I-frame interval is in seconds, so without requestKeyFrame a sync frame comes
			// only every 600 s.
			format.setInteger( MediaFormat.KEY_I_FRAME_INTERVAL, 600 );
			init( format );
		}
		catch( final Throwable e )
		{
			Log.printStackTrace( e );
		}
	}

	public void init( final MediaFormat format )
	{
		Log.addLog( "VideoEncoder: init: format=", format );
		// The format is stored before doInit, which reads it from the field.
		this.format = format;
		doInit();
	}

	public void requestKeyFrame()
	{
		// The field is read once so a concurrent close nulling it cannot cause a null dereference.
		// With no thread yet started, before the first encodeFrame, the request is dropped.
		final EncoderThread thread = this.encoderThread;
		if( thread != null )
		{
			thread.requestKeyFrame = true;
		}
	}

}
