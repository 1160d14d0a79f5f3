/*
 * Creates a native render window inside the given host window handle and forwards scene, render
 * and cleanup calls through its index.
 */
package osg;

public class RenderWindow {
	public RenderWindow(long ahandle){
		index = createWindow(ahandle);
	}
	
	public native void addObject(OrientedObject object);
	public native void render();
	public native void zoomAll();
	public native void dispose();
	
	private native static int createWindow(long handle);
	private int index;
	static {System.loadLibrary("OSGWrapper");	}

}
