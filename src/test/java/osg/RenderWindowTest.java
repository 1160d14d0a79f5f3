package osg;

import static org.junit.Assert.*;

import org.eclipse.swt.graphics.*;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.*;
import org.junit.*;

public class RenderWindowTest {
	static final RGB BACKGROUND = new RGB(0x33, 0x33, 0x66);
	Display display = Display.getDefault();
	Shell shell = new Shell(display);
	Group group = new Group(shell, 0);
	RenderWindow window;

	@Before
	public void open() {
		shell.setLayout(new FillLayout());
		shell.setSize(200, 200);
		shell.open();
		window = new RenderWindow(group.handle);
	}

	@After
	public void close() {
		window.dispose();
		shell.dispose();
	}

	// Renders a frame and reads back the group's pixels.
	ImageData frame() {
		while (display.readAndDispatch());
		window.render();
		Rectangle area = group.getClientArea();
		Image image = new Image(display, area.width, area.height);
		new GC(group).copyArea(image, 0, 0);
		ImageData data = image.getImageData();
		image.dispose();
		return data;
	}

	static boolean drawn(ImageData data, int x, int y) {
		return !data.palette.getRGB(data.getPixel(x, y)).equals(BACKGROUND);
	}

	@Test
	public void showsAxes() {
		OrientedObject box = new OrientedObject();
		box.addChild(OrientedObject.createLine(new float[]{1, 0, 0}));
		box.addChild(OrientedObject.createLine(new float[]{0, 1, 0}));
		box.addChild(OrientedObject.createLine(new float[]{0, 0, 1}));
		window.addObject(box);
		ImageData data = frame();
		int drawn = 0;
		for (int x = 0; x < data.width; x++)
			for (int y = 0; y < data.height; y++)
				if (drawn(data, x, y)) drawn++;
		assertFalse(drawn(data, 1, 1));
		assertTrue(drawn > 0);
	}
}
