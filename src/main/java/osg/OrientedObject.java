/*
 * Wraps a native scene object that is known on the Java side only by the integer index a native
 * create, load or copy call returns, and forwards each operation to native code with that index.
 * Ownership is tracked by native reference counting: copy and bindTo take a reference with incRef,
 * and dispose or finalize releases one with decRef. The static block loads the OSGWrapper library
 * when the class is initialised, so the library is in place before any native method is called.
 */
package osg;

public final class OrientedObject {
	
	//Construct an object
	public OrientedObject() {
		index = create_empty();
	}
	
	protected OrientedObject(int idx) {
		index = idx;
	}
	
	//create a standard object
	public static OrientedObject createSphere() {
		return new OrientedObject(create_sphere());
	}
	public static OrientedObject createFromFile(String filename) {
		return new OrientedObject(load_from_file(filename));
	}
	public static OrientedObject createLine(float[] vec) {
		return new OrientedObject(create_line(vec));
	}
	

	protected void dispose() throws Throwable {
		// This guard lets dispose run more than once without harm: a second call, or finalize
		// after an explicit dispose, finds the index already -1 and does not release the reference
		// again.
		if(index==INVALID_INDEX)return;
		try {
			decRef();
		} finally {
			// The finally block marks the object invalid even if decRef throws, so a failed
			// release is never tried again.
			index = INVALID_INDEX;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			dispose();
		} finally {
			super.finalize();
		}
	}

	public int getID() {
		return index;
	}
	
	public native static void setSearchPath(String path);
	public native static void appendToSearchPath(String path);
	
	//Transformations
	public native void setPosition(float[] position);
	public native void setScale(float[] scale);
	public native void translate(float[] vector);
	public native void rotate(float angle,float[] axis);
	public native void scale(float[] factors);
	
	public native void addChild(OrientedObject child);
	public native void removeChild(OrientedObject child);
	
	public void bindTo(OrientedObject other){
		// The order matters: the old index releases its reference before it is overwritten, and
		// incRef runs after the assignment so that the shared index gains a reference.
		decRef();
		index = other.index;
		incRef();
	}
	
	public OrientedObject copy(boolean deep){
		int newidx =  copy_private(deep);
		OrientedObject newobj = new OrientedObject(newidx);
		// The copy takes its own reference, so disposing it later releases one reference.
		newobj.incRef();
		return newobj;
	}
	
	protected native void incRef();
	protected native void decRef();
	
	/*
	 * protected methods
	 */
	protected static native int create_empty();
	protected static native int load_from_file(String filename);
	protected static native int create_sphere();
	protected static native int create_line(float[] vec);
	protected native int copy_private(boolean deep);

	/**
	 * The value -1 marks an object that has no native counterpart, as after dispose.
	 */
	public final int INVALID_INDEX = -1;
	private int index = INVALID_INDEX;
	private String name;

	static {
		System.loadLibrary("OSGWrapper");
	}
}
