/*
 * Passes the device's system CA certificates to native code. init runs the native setup, and
 * loadCaCerts reads each file under /etc/security/cacerts/ whole and hands its raw bytes, flagged
 * as a trusted root, to callbackCaCert along with the caller's param.
 */
package com.meldevo.oblafen;

import com.meldevo.utils.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

public class SecurityHelper {

    
    private static final CertificateFactory CERT_FACTORY;

    static {
        try {
            CERT_FACTORY = CertificateFactory.getInstance("X509");
        } catch (CertificateException ce) {
            throw new AssertionError(ce);
        }
    }
    
    static public void init() {
        nativeInit();
    }
    
    private static native void nativeInit();
    
    private static native boolean callbackCaCert(long param, byte[] cert, boolean isTrustedCseRootCert);
    
    private static boolean loadCaCerts(long param) {
    	InputStream isTmpStream = null;
    	try {
    		Log.addLog("SecurityHelper: loadCaCerts: nativeParam: " + param);
    		
            String parentPath = "/etc/security/cacerts/";
            File parent = new File(parentPath);
            String fileNames[] = parent.list();
 
            // A missing or unreadable directory makes parent.list() return null, and the method
            // reports false.
            if (null == fileNames) {
                return false;
            }
            
            Log.addLog("SecurityHelper: loadCaCerts: files.length: " + fileNames.length);
			
			for (String subName : fileNames) {
				
			    File file = new File(parentPath + subName);
			    
				// Subdirectories and other non-file entries are skipped.
				if (!file.isFile()) {
					continue;
				}

				// A failure reading one file is logged, and the loop moves on to the next file.
				try {
					isTmpStream = new BufferedInputStream(new FileInputStream(parentPath+ subName));
					
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					
				    int b;
				    while ((b = isTmpStream.read()) != -1) {
				    	
				        baos.write(b);
				    }
					
					// stop loading once the native side declines a certificate
					if (!callbackCaCert(param, baos.toByteArray(), true)) {
						break;
					}
				}
				catch (Exception e) {
					Log.printStackTrace(e);
				}
				finally {
					// The close runs in finally. If it throws, the exception leaves the loop, the
					// outer catch logs it and the method returns false.
					if (isTmpStream != null) {
						isTmpStream.close();
						isTmpStream = null;
					}
				}
			}
			
            // Returns true even when some files failed or callbackCaCert stopped the loop early.
            return true;
    	}
    	catch (Throwable t) {
    		Log.printStackTrace(t);
		}
    	
    	return false;
    }
}
