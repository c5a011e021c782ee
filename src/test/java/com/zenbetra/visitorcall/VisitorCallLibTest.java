/*
 * Tests the VisitorCallLib singleton by installing a proxy callback that records every invocation
 * as text, then checking return values and the exact recorded sequence. The proxy answers
 * int-returning callbacks with 7, so a 7 in the assertions is the proxy's answer passed back.
 */
package com.zenbetra.visitorcall;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;

public class VisitorCallLibTest
{
	private final StringBuilder events = new StringBuilder();
	private VisitorCallLib lib;
	private int h;

	@Before
	public void start() {
		lib = VisitorCallLib.getInstance();
		lib.setCallback((VisitorCallLib.Callback) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { VisitorCallLib.Callback.class }, (proxy, method, values) -> {
					// Drops the first six characters of each callback method name; deepToString
					// prints byte arrays as [4, 5].
					events.append(method.getName().substring(6) + Arrays.deepToString(values));
					return method.getReturnType() == int.class ? 7 : null;
				}));
		h = lib.ndkHandle;
		// Every call below passes this handle back to the library.
		assertEquals(1, h);
	}

	@Test
	public void registration() {
		lib.SetInternalServerInfo("127.0.0.1", 5060);
		assertEquals("<registration server=\"127.0.0.1:5060\" nt=\"3\"><a/></registration>", lib.Registration(h, 10, "<a/>", 3, 0));
		assertEquals(0, lib.SetSecurityOffice(h, 1, "sign"));
		assertEquals(0, lib.SendRegistrationKey(h, 1, "k1"));
		assertEquals("RequestShowAuthorityKey[1, k1]", events.toString());
	}

	@Test
	public void session() {
		assertEquals(7, lib.OpenEx(h, 2, "door", "ddns"));
		lib.Close(h);
		assertEquals("StartCalling[1, 2]ClosedSession[1, 0]", events.toString());
	}

	@Test
	public void doorCommands() {
		lib.Open(h, 3, "door");
		assertEquals(7, lib.SendCommand(h, 1, "door"));
		assertEquals(7, lib.SendCommand(h, 2, "cam"));
		// Command 9 is reported as OtherEvent with an extra trailing 3 and returns 0, not the
		// callback's 7.
		assertEquals(0, lib.SendCommand(h, 9, "hé"));
		assertEquals("StartCalling[1, 3]UnlockDoor[1, 3, door]RequestMonitor[1, 3, cam]OtherEvent[1, 9, hé, 3]", events.toString());
	}

	@Test
	public void media() {
		lib.SendMedia(h, 1, new byte[] { 4, 5 }, 2, 0);
		assertEquals("AudioData[1, [4, 5], 2]", events.toString());
	}

	@Test
	public void registeredUsers() {
		lib.GetRegisteredUserList(h, 5);
		lib.DelRegisteredUserList(h, 8, "a,b");
		lib.SetUserAuthority(h, 8, "pw", 1, 2, 3, 4);
		assertEquals("RegisteredUserList[1, <users start=\"5\"/>]DelRegisteredUserList[1, 8, <deleted uids=\"a,b\"/>]"
				+ "SetUserAuthority[1, 8, <authority from=\"1\" to=\"2\" cast=\"3\" level=\"4\"/>]", events.toString());
	}

	@Test
	public void mediaTest() throws Exception {
		String cache = Files.write(Files.createTempFile("cache", ".bin"), new byte[] { 9, 8 }).toString();
		assertEquals(0, lib.testOpen(cache));
		// A missing file yields -1.
		assertEquals(-1, lib.testOpen(cache + ".missing"));
		assertEquals(0, lib.testClose());
		assertEquals("TestMedia[0, [9, 8], 2, 0]", events.toString());
	}

	@Test
	public void eventsWithoutCallback() {
		// With no callback installed, Open returns -1 and Close must still complete without
		// throwing.
		lib.setCallback(null);
		assertEquals(-1, lib.Open(h, 1, "door"));
		lib.Close(h);
	}
}
