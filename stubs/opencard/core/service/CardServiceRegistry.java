// Stand-in for the maker's card service registry, which is not to be had.
package opencard.core.service;

import java.util.ArrayList;
import java.util.List;

public class CardServiceRegistry {

	private static final CardServiceRegistry registry = new CardServiceRegistry();

	private List<CardServiceFactory> factories = new ArrayList<CardServiceFactory>();

	public static CardServiceRegistry getRegistry() {
		return registry;
	}

	public synchronized void add(CardServiceFactory factory) {
		factories.add(factory);
	}

	synchronized void removeAll() {
		factories.clear();
	}

	@Override
	public synchronized String toString() {
		return factories.toString();
	}
}
