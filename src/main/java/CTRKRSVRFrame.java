/*
 * Window for standalone runs; closing it disposes the frame and exits the JVM, which ends every
 * server thread.
 */
import java.awt.Event;
import java.awt.Frame;

class CTRKRSVRFrame extends Frame {
    public boolean handleEvent(Event evt) {
	switch (evt.id) {
	case Event.WINDOW_DESTROY:
	    dispose();
	    System.exit(0);
	    return true;

	default:
	    return super.handleEvent(evt);
	}
    }

    public CTRKRSVRFrame(String title) {
	super(title);
    }
}
