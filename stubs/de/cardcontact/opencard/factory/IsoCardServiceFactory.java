// Stand-in for the maker's card service factory, which is not to be had.
package de.cardcontact.opencard.factory;

import opencard.core.service.CardServiceFactory;

public class IsoCardServiceFactory extends CardServiceFactory {
}
