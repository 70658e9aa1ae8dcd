// Stand-in for the maker's card service factory, which is not to be had.
package opencard.opt.util;

import opencard.core.service.CardServiceFactory;

public class PassThruCardServiceFactory extends CardServiceFactory {
}
