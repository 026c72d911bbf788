/*
 * Runs a prepared HttpURLConnection on an AsyncTask worker thread and reports the outcome to
 * native code. doInBackground connects, writes the optional request body, and reads the status
 * code, message and headers. It then reads the response body, decoding gzip or deflate, or reading
 * the error stream when the normal stream fails. Streams are closed and the connection
 * disconnected in all cases. The result always ends in one nativeCall carrying m_ctx, so the
 * native side gets a reply even on failure, with defaults for anything not reached.
 */
package com.linecorp.trident.interop.network;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public final class TridentHttpUrlConnectionAsyncTask extends AsyncTask<Void, Void, Void> {
	
	private static final String TAG = "TridentHttpUrlConnectionAsyncTask";
	
	/**
	 * Native context handle passed back unchanged to nativeCall so native code can match the reply
	 * to its request.
	 */
	private long m_ctx = 0;
	private HttpURLConnection m_connection = null;
	/**
	 * Request body. When null, no output stream is opened and nothing is sent.
	 */
	private byte[] m_data = null;
	
	public TridentHttpUrlConnectionAsyncTask(long ctx, HttpURLConnection connection, byte[] data) {
		m_ctx = ctx;
		m_connection = connection;
		m_data = data;
	}
	
	@SuppressLint("LongLogTag")
	@Override
	protected Void doInBackground(Void... params) {
		// These defaults reach nativeCall if the connection is null or fails before they are set:
		// code -1, with null message, headers and body.
		int responseCode = -1;
		String responseMessage = null;
		String responseHeaders = null;
		byte[] retbuffer = null;
		
		if (m_connection != null) {
			OutputStream out = null;
			InputStream in = null;
			ByteArrayOutputStream bytestream = null;
			try {
				m_connection.connect();
				
				if (m_data != null) {
					// getOutputStream throws unless output was enabled on the connection
					// beforehand; the catch below then reports code -1.
					out = m_connection.getOutputStream();
					out.write(m_data);
					out.flush();
				}
				
				responseCode = m_connection.getResponseCode();
				responseMessage = m_connection.getResponseMessage();
				// The headers come from HttpURLConnectionUtils as a single string for the native
				// side.
				responseHeaders = HttpURLConnectionUtils.getResponseHeaders(m_connection);
				
				// Read the body, decoding compressed content; fall back to the error stream on failure
				try {
                    in = m_connection.getInputStream();
                    String contentEncoding = m_connection.getContentEncoding();
                    if(contentEncoding != null) {
                    	if(contentEncoding.equalsIgnoreCase("gzip")) {
                    		in = new GZIPInputStream(m_connection.getInputStream());
                        } else if (contentEncoding.equalsIgnoreCase("deflate")) {
        					in = new InflaterInputStream(m_connection.getInputStream());
        		        }
                    }
		    	}
		    	catch(IOException e) {
		    		in = m_connection.getErrorStream();
		        }
				
				// Copies the body in chunks of up to 1024 bytes. For example, a 2500-byte body is
				// read as 1024, 1024 and 452 bytes before read returns -1.
				bytestream = new ByteArrayOutputStream();
				int count;
				byte[] b = new byte[1024];
				while( (count = in.read(b, 0, b.length)) != -1) {
				    bytestream.write(b, 0, count);
				}
			    retbuffer = bytestream.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} 
				
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				if (bytestream != null) {
					try {
						bytestream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				m_connection.disconnect();
			}
		}
		
		// Called exactly once per run, on the worker thread rather than the UI thread.
		nativeCall(m_ctx, responseCode, responseHeaders, responseMessage, retbuffer);
		
		return null;
	}
	
	private static native void nativeCall(final long ctx, final long responseCode, final String responseHeaders, final String responseMsg, final byte[] buffer);
}
