package etool.main;

/**
 * Opens or runs one code of the toolkit; EToolControl holds one per code name.
 */
public interface CodeStarter {
	/**
	 * Shows the code's own window.
	 */
	void open();

	/**
	 * Runs the code with the given arguments.
	 */
	void run(String[] args);

	String title();
}
