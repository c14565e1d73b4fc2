package rs.cynelin.expedit.common.gui.utils;

import e10.UserProfile;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.ECashOnDeliveryCurrency;
import rs.cynelin.expedit.datamodel.types.ECountryCode;

/**
 * Utility class which contains useful methods to
 * solve problems in getting country codes.
 *
 * 
 */
public final class CountryCodeUtils {

  /**
   * Private constructor.
   */
  private CountryCodeUtils(){}  
  
  /**
   * First checks if country code is country style country: RS, DE, HR,
   * if not, proceeds with enumeration name.
   * @param countryCodeCandidate country code candidate
   * @return Existing country code, or <code>ECountryCode._UNDEFINED</code> if none matches.<br/>
   *         If <pre>countryCodeCandidate</pre> is null or empty, first look for preference stored in user profile (abroad shipping allowed).
   *         If it is set to true, <code>ECountryCode._UNDEFINED</code> is returned,
   *         otherwise default country code from AppConfiguration is returned.
   */
  public static ECountryCode getCountryCode(String countryCodeCandidate){
    // A null or whitespace-only value is resolved from the user's abroad shipping setting. The
    // user profile must be non-null here.
    if (countryCodeCandidate == null || countryCodeCandidate.trim().length() == 0){
      // Not recognized country code, check settings!!!
      //
      if (DataProvider.getInstance().getUserProfile().getAbroadShippingAllowed()){
        // User settings allow international shipping and destination country is not specified,
        // return undefined ECountryCode
        return ECountryCode._UNDEFINED;
      } else {
        // Not allowed international
        return AppConfiguration.getInstance().getDefaultCountryCode();
      }
    }
    //
    ECountryCode[] values = ECountryCode.values();
    // Matching ignores case and takes the first constant in declaration order whose abbreviation
    // or name matches. The candidate is not trimmed, so surrounding spaces prevent a match.
    for (ECountryCode code : values){
      // Firstly check country style country
      if (code.getCountryCodeAbbrev().equalsIgnoreCase(countryCodeCandidate)){
        return code;
      } else if (code.name().equalsIgnoreCase(countryCodeCandidate)){
        // If not valid country style, check enumeration name
        return code;
      }
    }
    //
    return ECountryCode._UNDEFINED;
  } 

  /**
   * From <code>destinationCountry</code> returns <code>ECashOnDeliveryCurrency</code>
   * enumeration value if any currency set for given country exist.
   * @param userProfile
   * @return Valid <code>ECashOnDeliveryCurrency</code> enumeration value or <code>null</code>
   */
  public static ECashOnDeliveryCurrency getCODCurrencyOption(UserProfile userProfile, ECountryCode destinationCountry){
    ECashOnDeliveryCurrency codCurrency = null;
    
    // Expected format is pairs like "RS:1;DE:2", each a country abbreviation and a numeric
    // currency code.
    String codMap = userProfile.getCODcurrencyMap();
  
    if (codMap == null){
      return null;
    } else {
      // Parse codMap
      String[] properties = StringUtils.split(codMap, ";", true, true);
      
      if (properties == null || properties.length == 0){
        return null;
      }
      
      for (String countryCurrencyPair : properties){
        // Now parse pair
        String[] split = StringUtils.split(countryCurrencyPair, ":", true, true);
        // One malformed pair aborts the whole lookup with null, even if a later pair would match.
        if (split == null || split.length != 2){
          // Pair is not good, stop parsing
          return null;
        }
        
        // Check if country exists
        ECountryCode countryCode = ECountryCode.getCountryByAbbrevCode(split[0]);
        if (countryCode == destinationCountry){
          // Country matches, now find currency option
          try {
            // Find currency option
            int CODCurrencyOption = Integer.parseInt(split[1]);
            // Use currency defined in country pair
            codCurrency = ECashOnDeliveryCurrency.getValueByNumericCode(CODCurrencyOption);
            // The first pair for the destination wins and later duplicates are ignored.
            break;
          } catch (Exception e) {
            // Just log
            AppUtils.getLogger().logError(e.getMessage(), true);
            // A non-numeric code is logged and yields null without trying later pairs.
            codCurrency = null;
            break;
          }
          
        }
      }
    }
    
    // Null when no pair names the destination country.
    return codCurrency;
  }
}
