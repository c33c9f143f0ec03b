package com.mathworks.toolbox.instrument;

import com.mathworks.util.Timer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
* Poller periodically polls the registered instruments.
*/
public class Poller implements ActionListener {
	/**
	 * Created lazily by the first addInstrument; children and timer are static but assigned by the
	 * constructor.
	 */
	private static Poller poller = null;

	private Poller(){
		children = new Vector();
		timer = new Timer(50, this, 2, 5, "InstrumentReadWritePoll");
	}
	
	private static Vector children = null;
	private static Timer timer;

	public static final void addInstrument(Instrument instr) {
		boolean justStarted = false;
		if (poller == null) {
			poller = new Poller();
			timer.start();
			justStarted = true;
		}
		children.addElement(instr);
		// The first add starts the timer. Afterwards, reset resumes a timer held by
		// removeInstrument once the list goes from empty to one.
		if (children.size() == 1 && !justStarted) {
			timer.reset();
		}
	}
	
	/**
	 * Remove an instrument and hold the timer if none are left
	 */
	public static final void removeInstrument(Instrument instr) {
		// Nothing was ever registered, so there is no timer to hold.
		if (poller == null) {
			return;
		}
		int index = children.indexOf(instr);
		if (index != -1) {
			children.removeElementAt(index);
		}
		if (children.isEmpty()) {
			// Hold rather than stop, so a later add can resume with reset.
			timer.hold();
		}
	}
	
	/**
	 * This method is called by the poller thread whenever the
	 * poll period has elapsed.
	 */
	public void actionPerformed(ActionEvent ae) 
  	{
		Instrument obj = null;

	  	double t0 = System.currentTimeMillis();
	    
		// The size is reread on every pass; an index that disappears through concurrent removal is
		// swallowed.
		for (int i=0;i<children.size();i++) {
			try {
					obj=(Instrument)children.elementAt(i);
					obj.poll();
			} catch(ArrayIndexOutOfBoundsException e) {/* children was modified while polling */}
		}
		
		/*
		 * Keep the poll period at 50 ms by subtracting the time
		 * spent polling from the next delay.
		 */
		double t1=System.currentTimeMillis() - t0;
		// Polling that takes 12 ms gives a next delay of 38 ms; 50 ms or more gives a full 50.
		if (t1<50) {
			timer.setDelay(50-(int)t1);
		} else {
			timer.setDelay(50);
		}
		timer.reset();
  	}
  	
	/**
	 * Stop the poller timer.
	 */
	public static void dispose() {
		// poller is cleared, so a later addInstrument creates and starts a new timer.
		if (timer != null) {
			timer.stop();
		}
		poller = null;
	}
}
