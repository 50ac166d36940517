package com.fendenor.tmq.event;

/**
 * 
 * Event carrying a service control code.
 * 
 * The event can be :
 * - a SCMEvent#JS_SERVICE_STOPPED event when the service is stopped.
 * - a SCMEvent#JS_SHUTDOWN event on shutdown.
 * - a SCMEvent#JS_CLOSE event on close.
 * - a SCMEvent#JS_LOGOFF event on logoff.
 */
public class SCMEvent {
	
	/**
	 * Event code for a service stop
	 */ 
	public static final int JS_SERVICE_STOPPED = 1;

	/**
	 * Event code for a shutdown
	 */ 
	public static final int JS_SHUTDOWN = 2;

	/**
	 * Event code for a close
	 */ 
	public static final int JS_CLOSE = 3;

	/**
	 * Event code for a logoff
	 */ 
	public static final int JS_LOGOFF = 4;

	private int id;
	
	/**
	 * @param nId the event code
	 */
	public SCMEvent(int nId) {
		// Any int is stored; it is not checked against the four codes above.
		this.id = nId;
	}

	/**
	 * Gets the event code
	 * @return the event code
	 */
	public int getID() {
		return id;
	}
	
	
	

}
