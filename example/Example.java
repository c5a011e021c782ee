/*
 * Runs one open, command, media and close cycle on the VisitorCallLib instance for the location in
 * args[0], printing each callback invocation.
 */
import com.zenbetra.visitorcall.VisitorCallLib;
import java.lang.reflect.Proxy;
import java.util.Arrays;

public class Example
{
	public static void main(String[] args) {
		String location = args[0];
		VisitorCallLib lib = VisitorCallLib.getInstance();
		lib.setCallback((VisitorCallLib.Callback) Proxy.newProxyInstance(VisitorCallLib.Callback.class.getClassLoader(),
				new Class<?>[] { VisitorCallLib.Callback.class }, (proxy, method, values) -> {
					System.out.println(method.getName() + " " + Arrays.deepToString(values));
					// A proxy cannot return null for a primitive int, so int-returning callbacks
					// get 0.
					return method.getReturnType() == int.class ? 0 : null;
				}));
		int h = lib.ndkHandle;
		lib.ShowLog(1);
		lib.Open(h, 1, location);
		lib.SendCommand(h, 1, location);
		lib.SendMedia(h, 1, new byte[] { 1, 2, 3 }, 3, 0);
		lib.Close(h);
		lib.Finalize();
	}
}
