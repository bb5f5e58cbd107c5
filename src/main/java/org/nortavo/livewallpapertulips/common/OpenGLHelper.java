/*
 * Reads the GL_VERSION string of the current OpenGL ES context and takes the major and minor
 * numbers from its first two integer tokens, falling back to 2.0 when the string is null.
 */
package org.nortavo.livewallpapertulips.common;

import android.opengl.GLES20;

import java.util.Scanner;

public class OpenGLHelper {

	private enum OpenGLVersionType { Minor, Major };
	

	public static int getOpenGLVersionMajor()
	{
		return getOpenGLVersion(OpenGLVersionType.Major);
	}
	
	public static int getOpenGLVersionMinor()
	{
		return getOpenGLVersion(OpenGLVersionType.Minor);
	}
	

	private static int getOpenGLVersion(OpenGLVersionType type)
	{
		int major = 2;
		int minor = 0;
		String glVersionString = GLES20.glGetString(GLES20.GL_VERSION);

		if (glVersionString != null)
		{
		    Scanner scanner = new Scanner(glVersionString);
		    // Splits on runs of characters other than letters, digits, underscore and apostrophe;
		    // for "OpenGL ES 2.0 build" the first integers read are 2, then 0.
		    scanner.useDelimiter("[^\\w']+");
		    int intsRead = 0;
		    while ( scanner.hasNext()) 
		    {
		        if (scanner.hasNextInt())
		        {
		        	if (intsRead == 0)
		        	{
		        		major = scanner.nextInt();
		        		intsRead++;
		        	}
		        	
		        	if (intsRead == 1)
		        	{
		        		minor = scanner.nextInt();
		        		intsRead++;
		        	}
		        }
		        if (scanner.hasNext())
		        {
		            scanner.next();
		        }
		    }
		    
		    if(glVersionString.contains("OpenGL ES 3"))
		    {
		    	major = 3;
		    }
		}
		
		if (type == OpenGLVersionType.Major)
			return major;
		else
			return minor;
	}
}
