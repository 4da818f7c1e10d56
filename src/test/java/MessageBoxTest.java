/*
 * Shows a MessageBox from another thread, because its constructor returns only once the dialog
 * closes. The test finds the dialog among the frame's owned windows, checks it is at least its
 * preferred size, then clicks OK with a Robot and expects the caller thread to end.
 */
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import org.junit.Test;

public class MessageBoxTest {
    @Test
    public void dialogHoldsItsContentsAndOkClosesIt() throws Exception {
	Frame frame = new Frame("Call Tracker");
	frame.resize(200, 100);
	frame.show();
	Thread caller = new Thread(() -> new MessageBox(frame, "Call Tracker", "Could not reach the data source"));
	caller.start();
	MessageBox box = null;
	for (int i = 0; i < 100 && box == null; i++) {
	    Thread.sleep(100);
	    for (Window w : frame.getOwnedWindows())
		if (w instanceof MessageBox && w.isShowing())
		    box = (MessageBox) w;
	}
	assertNotNull(box);
	assertTrue(box.getSize().toString(), box.getWidth() >= box.getPreferredSize().width
		&& box.getHeight() >= box.getPreferredSize().height);
	// Gives the dialog time to settle on screen before the button's location is read.
	Thread.sleep(500);
	// The OK button is taken as the first child of the dialog's second component.
	Button ok = (Button) ((java.awt.Container) box.getComponent(1)).getComponent(0);
	Point at = ok.getLocationOnScreen();
	Robot robot = new Robot();
	robot.mouseMove(at.x + ok.getWidth() / 2, at.y + ok.getHeight() / 2);
	robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
	robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
	caller.join(10000);
	assertFalse(caller.isAlive());
	frame.dispose();
    }
}
