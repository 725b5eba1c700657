/*
 * Stand-in for ConsistencyCheck, a separate program not in this
 * repository: the type that the toolkit's frame names.
 */
package consistency.base;

public class EnsdfGroup {
}
