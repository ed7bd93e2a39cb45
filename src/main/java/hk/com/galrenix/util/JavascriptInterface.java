package hk.com.galrenix.util;

import android.os.ConditionVariable;

public class JavascriptInterface {
	private final ConditionVariable eventHandled = new ConditionVariable();

	public boolean isExecuted = false;
	public boolean result = false;
	

	public void sendResult(boolean result) {
		this.isExecuted = true;
		this.result = result;
		this.eventHandled.open();
	}

	public void waitForEvent() {
		this.isExecuted = false;
		this.result = false;
		// Closed again, so that this check waits for a result of its own. Returns after 2000 ms
		// even without a result, leaving isExecuted false.
		this.eventHandled.close();
		this.eventHandled.block(2000);
	}
}
