/*
 * Modal dialog showing one message line above an Ok button. The constructor lays it out, sizes it
 * and shows it at once.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;

class MessageBox extends Dialog {
    public MessageBox(Frame parent, String title, String message) {
	super(parent, title, true);
	Panel South = new Panel();
	South.setLayout(new BorderLayout());
	add("Center", new Label(message));
	add("South", South);
	South.add("Center", new Button("Ok"));
	pack();
	show();
    }

    public boolean action(Event evt, Object obj) {
	// Every action event is reported as handled, but only the "Ok" button label disposes the
	// dialog.
	if ("Ok".equals(obj)) {
	    dispose();
	}
	return true;
    }
    
}
