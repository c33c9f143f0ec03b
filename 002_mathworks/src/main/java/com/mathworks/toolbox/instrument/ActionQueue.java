package com.mathworks.toolbox.instrument;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.types.MLArrayRef;

/**
 * ActionQueue runs one callback of an instrument object when the engine is ready for it (it is posted
 * with Matlab.whenMatlabReady by Instrument.executeEvent). A string callback is evaluated. A
 * function handle is called with the object and the event structure; for a cell array the first
 * element is the function and the other elements follow the event structure as extra arguments.
 * A callback that fails is disabled with a warning; setting the callback again or FOPEN enables it.
 */
public class ActionQueue implements Runnable {

	private final Instrument instrument;
	private final int callbackType;
	private final Object data;

	public ActionQueue(Instrument instrument, int callbackType, Object data) {
		this.instrument = instrument;
		this.callbackType = callbackType;
		this.data = data;
	}

	public void run() {
		try {
			if (instrument.callbackType[callbackType] == Instrument.EVAL) {
				Matlab.mtFevalConsoleOutput("eval", new Object[] {instrument.evalString[callbackType]}, 0);
			} else {
				MLArrayRef callback = instrument.callbackData[callbackType];
				if (callback.getType() == MLArrayRef.mxCELL_CLASS) {
					int n = callback.getN();
					Object[] args = new Object[n + 2];
					args[0] = callback.cellInfoAt(0);
					args[1] = instrument;
					args[2] = data;
					for (int i = 1; i < n; i++)
						args[i + 2] = callback.cellInfoAt(i);
					try {
						Matlab.mtFevalConsoleOutput("feval", args, 0);
					} finally {
						((MLArrayRef)args[0]).dispose();
						for (int i = 3; i < args.length; i++)
							((MLArrayRef)args[i]).dispose();
					}
				} else {
					Matlab.mtFevalConsoleOutput("feval", new Object[] {callback, instrument, data}, 0);
				}
			}
		} catch (Exception e) {
			instrument.disabledCallbacks[callbackType] = 1;
			instrument.displayWarning("An error occurred while executing the callback: " + e.getMessage() +
				Instrument.LINESEP + "The callback has been disabled.");
		} finally {
			if (callbackType == Instrument.TIMER_FCN)
				instrument.timerCallbackCount--;
		}
	}
}
