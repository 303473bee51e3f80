/*
 * Stand-in for the soft-keyboard visibility listener of a keyboard-visibility library that no
 * registry here serves: a(true) when the keyboard shows, a(false) when it hides.
 */
package b.a.a.a;

public interface c {
    void a(boolean shown);
}
