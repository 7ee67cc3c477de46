// Stand-in for the B4J runtime library: only created by the program.
package anywheresoftware.b4j.objects;

public class JFX {
}
