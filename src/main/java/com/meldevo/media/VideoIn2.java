/*
 * Records camera video with MediaRecorder as H.263 in a 3GPP container and streams it over a
 * loopback TCP socket to a port supplied at construction. Native attach and detach bracket use of
 * the class. open connects the socket, wraps it as the recorder's output file descriptor,
 * configures the recorder in MediaRecorder's required order and starts it. close releases socket,
 * recorder and descriptor, and any failed step in open calls close before returning false.
 */
package com.meldevo.media;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.ParcelFileDescriptor;
import android.view.Surface;

import com.meldevo.ndk.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public class VideoIn2 implements MediaRecorder.OnErrorListener
{

	static VideoIn2 instance;

	private static native void attach( Context context );

	private static native void detach();

	static VideoIn2 getInstance()
	{
		return VideoIn2.instance;
	}

	public static void initialize( Context context )
	{
		Log.d( "wavein", "initialize" );
		VideoIn2.attach( context );
	}

	public static void terminate()
	{
		VideoIn2.detach();
	}

	private long nativePeer;
	private int serverPort;
	private Socket clientSocket;
	private ParcelFileDescriptor mOutputFd;
	
	private MediaRecorder mMediaRecorder;

	/**
	 * Keeps the native peer and the port that open connects to.
	 */
	VideoIn2( Context context, long peer, int port )
	{
		this.nativePeer = peer;
		this.serverPort = port;
	}

	/**
	 * Each resource is closed on its own, so a socket error does not stop the recorder release.
	 * The method returns true whatever happened.
	 */
	public boolean close()
	{

		try
		{
			this.clientSocket.close();
		}
		catch ( Exception e )
		{
			Log.e( "VideoIn2", "Socket close threw exception" );
		}

		if ( mMediaRecorder != null )
		{
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}

		if ( mOutputFd != null )
		{
			try
			{
				mOutputFd.close();
			}
			catch ( IOException e )
			{
				Log.e( "VideoIn2", "Output descriptor close threw exception" );
			}
			mOutputFd = null;
		}

		return true;
	}

	public String getResolutions()
	{
		return "QCIF;CIF";
	}
	
	@Override
	public void onError( MediaRecorder mr, int what, int extra ) 
	{
	    Log.e( "VideoIn2", "MediaRecorder.onError" );
	}
	public boolean open( int width, int height, Surface surface )
	{
		try
		{
			clientSocket = new Socket( InetAddress.getByName( "127.0.0.1" ), this.serverPort );
			Log.d( "VideoIn2","Default send buffer size is " + clientSocket.getSendBufferSize() );
			
			// Requests a 128-byte send buffer; the system may adjust the size it actually uses.
			clientSocket.setSendBufferSize( 128 );
			
			Log.d( "VideoIn2","Default linger tim is " + clientSocket.getSoLinger());
			clientSocket.setSoLinger( false, 0 );
			
		}
		catch ( Exception e )
		{
			Log.e( "VideoIn2", "Unable to connect to server socket on port " + this.serverPort );
			return false;
		}

		Log.d( "VideoIn2","Creating recorder" );
		mMediaRecorder = new MediaRecorder();

		Log.d( "VideoIn2","Set Preview Display" );
		mMediaRecorder.setPreviewDisplay( surface );
		
		Log.d( "VideoIn2","Set video source" );
		// MediaRecorder requires the source before the output format, and the file, frame rate,
		// size and encoder after it but before prepare.
		mMediaRecorder.setVideoSource( MediaRecorder.VideoSource.DEFAULT );
		
		Log.d( "VideoIn2","Set output format" );
		mMediaRecorder.setOutputFormat( MediaRecorder.OutputFormat.THREE_GPP );
		
		Log.d( "VideoIn2","Get FD" );
		// The recorder writes its stream into the connected socket through this descriptor, which
		// close releases.
		ParcelFileDescriptor fd = ParcelFileDescriptor.fromSocket(	clientSocket );
		mOutputFd = fd;
		
		Log.d( "VideoIn2","Set Output File" );
		mMediaRecorder.setOutputFile( fd.getFileDescriptor() );
		
		Log.d( "VideoIn2","Set Frame Rate" );
		mMediaRecorder.setVideoFrameRate( 20 );
		
		Log.d( "VideoIn2","Set Video Size" );
		// Only CIF (352x288) and QCIF (176x144) are accepted, matching getResolutions; any other
		// size closes everything and fails.
		if ( width == 352 && height == 288 )
			mMediaRecorder.setVideoSize( 352, 288 );
		else if ( width == 176 && height == 144 )
			mMediaRecorder.setVideoSize( 176, 144 );
		else
		{
			Log.e( "VideoIn2","Invalid resolution " + width + "x" + height );
			close();
			return false;
		}
		
		Log.d( "VideoIn2","Set Encoder" );
		mMediaRecorder.setVideoEncoder( MediaRecorder.VideoEncoder.H263 );

		try
		{
			Log.d( "VideoIn2","Prepare" );
			mMediaRecorder.prepare();

			Log.d( "VideoIn2","Start" );
			mMediaRecorder.start();
		}
		catch ( IOException e )
		{
			// A failed prepare or start undoes the socket and recorder setup before reporting
			// failure.
			Log.e( "VideoIn2", "prepare failed" );
			close();
			return false;
		}

		return true;
	}
}
