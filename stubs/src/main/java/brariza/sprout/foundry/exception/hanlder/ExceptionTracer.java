/*
 * Stand-in for the maker's foundry library, which no registry serves: only the members this
 * auto-configuration calls, doing the work it expects.
 */
package brariza.sprout.foundry.exception.hanlder;

public interface ExceptionTracer {
	void trace(Throwable exception, String code, String message);
}
