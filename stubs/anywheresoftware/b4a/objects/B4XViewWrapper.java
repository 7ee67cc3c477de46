// Stand-in for the B4J runtime library: only created by the program.
package anywheresoftware.b4a.objects;

public class B4XViewWrapper {
	public static class XUI {
	}
}
