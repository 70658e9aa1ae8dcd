// Stand-in for the maker's card service exception, which is not to be had.
package opencard.core.service;

public class CardServiceException extends Exception {

	private static final long serialVersionUID = 1L;
}
