/*
 * Single-method contract for work run through execute.
 */
package app.text.extract;

public interface Task {
    void execute();
}
