/*
 * Evaluates a variable expression in MATLAB asynchronously on a private looper and reports the
 * outcome to an MLArrayRefEditorPanel. Setup happens once, in the static initializer, and only if
 * MATLAB is available; otherwise evaluateExpression does nothing and the panel is never called
 * back. The handler passes the panel the resulting MLArrayRef on success, and null otherwise.
 */
package com.mathworks.jmi.types;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.message.MWLooper;

/* package */ class MLArrayRefEditorLooper {
	private static boolean sAvailable;
	private static Matlab sMatlab;
	private static MWLooper sLooper;

	static {
		if (Matlab.isMatlabAvailable()) {
			sAvailable = true;
			sLooper = new MWLooper("MLArrayRefEditor Looper");
			sMatlab = new Matlab(sLooper);
		}
	}

	/* package */ static void evaluateExpression(
			String varString, MLArrayRefEditorPanel panel)
	{
		if (sAvailable) {
            // varString is inserted unquoted as the second argument, and the resulting text is run
            // through eval with one output requested.
            String expr = new StringBuffer().
			append("system_dependent(45,").
			append(varString).
			append(")").
			toString();

			Object arguments[] = new Object[1];
			arguments[0] = expr;
			sMatlab.feval("eval", arguments, 1, new EvalExprHandler(panel));
		}
	}

	/* package */ static class EvalExprHandler implements CompletionObserver {
		private MLArrayRefEditorPanel fPanel;

		/* package */ EvalExprHandler(MLArrayRefEditorPanel panel) {
			fPanel = panel;
		}

		public void completed(int status, Object result) {
			if (successful(status) && (result instanceof MLArrayRef)) {
				fPanel.expressionEvaluated((MLArrayRef)result);
			} else {
				fPanel.expressionEvaluated(null);
			}
		}
	}

	private static final boolean successful(int status) {
		boolean result = true;
		// An execution status of 0 means normal completion.
		if (Matlab.getExecutionStatus(status) != 0) {
			result = false;
		}
		return result;
	}
}
