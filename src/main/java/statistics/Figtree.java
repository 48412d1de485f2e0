/*
 * Holds an empty entry point; running it does nothing and returns.
 */
package statistics;

public class Figtree {

	public static void main(String[] args) {
	}

}
