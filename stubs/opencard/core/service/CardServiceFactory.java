// Stand-in for the maker's card service factory, which is not to be had.
package opencard.core.service;

public abstract class CardServiceFactory {
}
