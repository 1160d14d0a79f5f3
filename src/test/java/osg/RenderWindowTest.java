/*
 * Tests a RenderWindow embedded in an SWT group by rendering frames and checking the captured
 * pixels. Before each test, a fresh window is created on the group's native handle and one frame
 * is drawn. After each test, the window and shell are disposed. Most checks only ask whether the
 * centre pixel differs from the background colour.
 */
package osg;

import static org.junit.Assert.*;
import static osg.OrientedObject.*;

import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.*;
import org.junit.*;

public class RenderWindowTest {
	/**
	 * The tests expect an object moved by this offset to leave the centre pixel showing
	 * background.
	 */
	static final float[] FAR = {5, 0, 0};
	Display display = Display.getDefault();
	Shell shell = new Shell(display);
	Group group = new Group(shell, 0);
	RenderWindow window;

	@Before
	public void open() {
		group.setSize(200, 200);
		shell.open();
		// The shell is opened first, so the group's handle is live when the window is created on
		// it.
		window = new RenderWindow(group.handle);
		frame();
	}

	@After
	public void close() {
		window.dispose();
		shell.dispose();
	}

	// Renders, then reads the group's pixels.
	ImageData frame() {
		while (display.readAndDispatch());
		window.render();
		Image image = new Image(display, group.getClientArea());
		// copyArea reads what is on screen, so the render call must come before it.
		new GC(group).copyArea(image, 0, 0);
		return image.getImageData();
	}

	// Tells if the centre differs from OpenSceneGraph's background.
	void showsAtCentre(boolean expected) {
		ImageData data = frame();
		assertEquals(expected, !data.palette.getRGB(data.getPixel(data.width / 2, data.height / 2)).equals(new RGB(0x33, 0x33, 0x66)));
	}

	@Test
	public void showsAxes() {
		byte[] empty = frame().data;
		OrientedObject box = new OrientedObject();
		box.addChild(createLine(new float[]{1, 0, 0}));
		box.addChild(createLine(new float[]{0, 1, 0}));
		box.addChild(createLine(new float[]{0, 0, 1}));
		window.addObject(box);
		assertFalse(Arrays.equals(empty, frame().data));
	}

	@Test
	public void transformsAndRemoves() {
		OrientedObject parent = new OrientedObject(), sphere = createSphere();
		parent.addChild(sphere);
		window.addObject(parent);
		sphere.translate(new float[]{.5f, 0, 0});
		sphere.scale(new float[]{.2f, .2f, .2f});
		showsAtCentre(false);
		parent.rotate((float)Math.PI / 2, new float[]{0, 0, 1});
		showsAtCentre(true);
		parent.setPosition(FAR);
		showsAtCentre(false);
		window.zoomAll();
		showsAtCentre(true);
		parent.removeChild(sphere);
		showsAtCentre(false);
	}

	@Test
	public void loadsFromSearchPath() throws Exception {
		var dir = Files.createTempDirectory("osg");
		Files.writeString(dir.resolve("t.obj"), "v -1 -1 0\nv 1 -1 0\nv 0 1 0\nf 1 2 3\n");
		appendToSearchPath(dir.toString());
		// This replaces the path appended just before, so the first load finds no file and the
		// centre stays background.
		setSearchPath("/");
		window.addObject(createFromFile("t.obj"));
		showsAtCentre(false);
		appendToSearchPath(dir.toString());
		window.addObject(createFromFile("t.obj"));
		showsAtCentre(true);
	}

	@Test
	public void copiesAndBinds() {
		OrientedObject sphere = createSphere(), copy = sphere.copy(true);
		window.addObject(sphere);
		window.addObject(copy);
		sphere.translate(FAR);
		showsAtCentre(true);
		// A zero scale hides the copy, and the sphere was already moved away, so the centre is
		// empty.
		copy.setScale(new float[]{0, 0, 0});
		showsAtCentre(false);
		// After binding, the test expects the sphere to show at the centre again even though it
		// was translated away.
		sphere.bindTo(copy);
		sphere.setScale(new float[]{1, 1, 1});
		showsAtCentre(true);
	}
}
