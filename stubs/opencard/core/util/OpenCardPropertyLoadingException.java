// Stand-in for the maker's property loading exception, which is not to be had.
package opencard.core.util;

public class OpenCardPropertyLoadingException extends Exception {

	private static final long serialVersionUID = 1L;
}
