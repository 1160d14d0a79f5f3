/*
 * Opens an SWT shell that a FillLayout splits into two groups, hands the native handle of each
 * group to its own RenderWindow, and shows one object made of three axis lines in both windows.
 * The loop dispatches events and renders both windows until the shell is closed, then disposes
 * both windows and then the display.
 */
package osg.test;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

import osg.OrientedObject;
import osg.RenderWindow;

public class Simple {
	public static void main(String[] args){
		Display display = new Display();
		Shell shell = new Shell(display);
		FillLayout shell_layout = new FillLayout();
		shell.setLayout(shell_layout);
		shell.setSize(800,800);
		
		Group group = new Group(shell, SWT.NONE);
		Group group2 = new Group(shell, SWT.NONE);
		
		shell.open();
		
		// The SWT handle field is a long, as RenderWindow takes it.
		long handle = group.handle;
		long handle2 = group2.handle;
		
		RenderWindow r1 = new RenderWindow(handle);
		RenderWindow r2 = new RenderWindow(handle2);
		
		OrientedObject.appendToSearchPath("C:\\Builds\\OSG_OP_OT-0.9.9\\OpenSceneGraph-Data");
		OrientedObject box = new OrientedObject();
		// The three unit vectors along x, y and z give one line per axis as children of the empty
		// root.
		box.addChild(OrientedObject.createLine(new float[]{1,0,0}));
		box.addChild(OrientedObject.createLine(new float[]{0,1,0}));
		box.addChild(OrientedObject.createLine(new float[]{0,0,1}));
		
		r1.addObject(box);
		// The same box is added to both windows, so the two views show one shared object rather
		// than copies.
		r2.addObject(box);
		
		while (!shell.isDisposed()) {
	          display.readAndDispatch();
	          // Rendering each window on every pass of the loop keeps both views redrawn while SWT
	          // events are handled.
	          r1.render();
	          r2.render();
	        }
		
		r1.dispose();
		r2.dispose();
		display.dispose();
	}
}
