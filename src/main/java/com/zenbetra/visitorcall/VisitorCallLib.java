/*
 * Exposes a native library named visitor-call to Java through JNI method declarations, and
 * forwards event methods to a Callback that the application supplies. The static initializer loads
 * the library when the class is initialized, so the native methods are bound before any
 * constructor calls Initialize. When no callback is set, the int-returning event methods return -1
 * and the void ones return at once. Set a callback with setCallback before events are expected.
 * getInstance lazily creates one shared instance, and every construction calls Initialize.
 */
package com.zenbetra.visitorcall;

public final class VisitorCallLib 
{
	/**
	 * Shared instance; it stays null until the first getInstance call creates it.
	 */
	private static VisitorCallLib handler;
	/**
	 * Receives every forwarded event. While it is null, events are dropped or answered with -1.
	 */
	private Callback callback;
	public int ndkHandle = -1;
    /**
     * These declarations have no Java body; the JVM binds each one to the loaded visitor-call
     * library when it is first called.
     */
    public native int  Initialize();
    public native int  Finalize();
    public native int  ShowLog(int show);
    public native int  SetInternalServerInfo(String ipaddr, int port); 
    public native String Registration(int hInterface, int timeout,  
                                       String xml,  int nt, 
                                       int autoregkey);
    public native int  SetSecurityOffice(int hInterface, int od, 
                                          String oksign);
    public native int  SendRegistrationKey(int hInterface, int od,  
                                            String okkey);  
    public native int  Open(int hInterface, int callmode, 
                             String locationid);
    public native int  OpenEx(int hInterface, int callmode,  
                               String locationid, String exddns); 
    public native int  GetRegisteredUserList(int hInterface, 
                                              int startid); 
    public native int  DelRegisteredUserList(int hInterface, 
                                              int key,  
                                              String uids); 
    public native int  SetUserAuthority(int hInterface, int key, 
                                         String pwd,  int from, 
                                         int to, int cast, int level); 
    public native int  SendMedia(int hInterface,  
                                  int mid, byte[] buf, int size, 
                                  int castflag);
    public native int  Close(int hInterface); 
    public native int  SendCommand(int hInterface, int cmdid, 
                                    String arg);
    public native int  testOpen(String cachepath); 
    public native int  testClose(); 
    /**
     * Replaces any earlier callback. Passing null stops forwarding, and the event methods then
     * fall back to -1 or an early return.
     */
    public void setCallback(Callback callback){
    	this.callback = callback;
    }
    /**
     * Later calls return the same object. Only the first call constructs it, which also runs
     * Initialize.
     */
    public static VisitorCallLib getInstance() {
		if(handler == null){
			handler = new VisitorCallLib();
		}
		return handler;
	}
    public VisitorCallLib(){
    	// The result of Initialize is discarded, so a failure here is not reported to the caller.
    	Initialize();
    }
    /**
     * Returns -1 when no callback is set. Otherwise the callback's result is returned unchanged.
     */
    public int  EVENT_StartCalling(int hInterface, 
                                    String callmode) {
    	if(callback == null){
    		return -1;
    	}
    	return callback.EVENT_StartCalling(hInterface, callmode);
    }
    public int  EVENT_UnlockDoor(int hInterface, 
                                  String callmode, 
                                  String locationid) {
    	if(callback == null){
    		return -1;
    	}
    	return callback.EVENT_UnlockDoor(hInterface, callmode, locationid);
    }
    public int  EVENT_RequestMonitor(int hInterface, 
                                  String callmode, 
                                  String locationid) {
    	if(callback == null){
    		return -1;
    	}
    	return callback.EVENT_RequestMonitor(hInterface, callmode, locationid);
    }
    public int  EVENT_RequestShowAuthorityKey(int hInterface, 
                                               String okkey) {
    	if(callback == null){
    		return -1;
    	}
    	// The callback's int result is ignored, so this method reports 0 whenever a callback
    	// exists, whatever the callback returned.
    	callback.EVENT_RequestShowAuthorityKey(hInterface, okkey);
    	return 0;
    }
    /**
     * Unlike the int-returning events, a missing callback here leaves the caller no signal; the
     * event is simply dropped.
     */
    public void  EVENT_RegisteredUserList(int hInterface, 
                                                String xml) {
    	if(callback == null){
    		return;
    	}
    	callback.EVENT_RegisteredUserList(hInterface, xml);
    }
    public void EVENT_AudioData(int hInterface, byte[] buf, 
                                  int size) {
    	if(callback == null){
    		return;
    	}
    	callback.EVENT_AudioData(hInterface, buf, size);
    }

    public void EVENT_ClosedSession(int hInterface, int state) {
    	if(callback == null){
    		return;
    	}
    	callback.EVENT_ClosedSession(hInterface, state);
    }
    public void EVENT_DelRegisteredUserList(int hInterface, 
                                             int key, String xml) {
    	if(callback == null){
    		return;
    	}
    	callback.EVENT_DelRegisteredUserList(hInterface, key, xml);
    }
    public void EVENT_SetUserAuthority(int hInterface, 
                                        int key, String xml) {
    	if(callback == null){
    		return;
    	}
    	callback.EVENT_SetUserAuthority(hInterface, key, xml);
    }

    public void EVENT_OtherEvent(int hInterface, int etype, 
                                   String msg, int size) {
    	if(callback == null){
    		return;
    	}
    	callback.EVENT_OtherEvent(hInterface, etype, msg, size);
    }

    /**
     * Unlike the other events, this one carries no hInterface; it passes only a type, the buffer,
     * its size and ctyp.
     */
    public void EVENT_TestMedia(int ntype, byte[] buf, int size, 
                                 int ctyp) {
    	if(callback == null){
    		return;
    	}
    	callback.EVENT_TestMedia(ntype, buf, size, ctyp);
    }
    static {
    	System.loadLibrary("visitor-call");
    }
    
    /**
     * Implemented by the application and installed through setCallback. Each method receives the
     * arguments of the matching EVENT_ method on the outer class unchanged.
     */
    public static interface Callback{
    	public int  EVENT_StartCalling(int hInterface, 
                String callmode);
		public int  EVENT_UnlockDoor(int hInterface, 
                String callmode, 
                String locationid);
		public int  EVENT_RequestMonitor(int hInterface, 
                String callmode, 
                String locationid);
		/**
		 * The int declared here is discarded by EVENT_RequestShowAuthorityKey, which always
		 * returns 0 once a callback is present.
		 */
		public int   EVENT_RequestShowAuthorityKey(int hInterface,
                String okkey);
		public void  EVENT_RegisteredUserList(int hInterface, 
                String xml);
		public void EVENT_AudioData(int hInterface, byte[] buf, 
                int size);
		public void EVENT_ClosedSession(int hInterface, int state);
		public void EVENT_DelRegisteredUserList(int hInterface, 
                int key, String xml);
		public void EVENT_SetUserAuthority(int hInterface, 
                int key, String xml);
		public void EVENT_OtherEvent(int hInterface, int etype, 
                String msg, int size);
		public void EVENT_TestMedia(int ntype, byte[] buf, int size, 
                int ctyp) ;
    }
}
