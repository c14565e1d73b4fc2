/*
 * Defines the fixed set of address columns that an address import can map, each carrying a display
 * label and a maximum length, and looks up three per-country flags for each column. A static
 * table, keyed first by country code and then by column, holds one EImportConnectingFieldProps per
 * column for each of six country codes. Every lookup (getFields, isRequired, isConnectable,
 * isEditable) reads the default country code from AppConfiguration at call time, so changing that
 * setting changes the answers without rebuilding the table. getValueOfSafely turns a stored
 * constant name back into a constant and falls back to ORDINAL_NR.
 */
package rs.cynelin.expedit.common.gui.visual.views.importer;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.views.EColumnLabel;
import rs.cynelin.expedit.common.gui.visual.views.EImportConnectingField;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.ECountryCode;

/**
 * Each constant serves both as an import field, whose flags are looked up per country, and as a
 * column label with label text, maximum length and fixed column behaviour. Adding a constant needs
 * a matching row in every country block of the static table, because the flag getters expect a row
 * for the constant under whichever country is current.
 */
public enum EImportAddressConnectingField implements EImportConnectingField, EColumnLabel
{
   /*--------------- TABLE HEADERS: LABELS AND MAX LENGTHS ----------------- */

   ORDINAL_NR(   Messages._LBL_ORDINALNR_ABBR,          0 ),
   POSTAL_CODE_AND_CITY(   Messages._F_POSTALCODE_AND_CITY,          0 ),
   CARGOID(      Messages._CARGONET_ID,                 35),
   NAME(         Messages._F_RECIPIENT_NAME,            35),
   CONTACT_NAME( Messages._F_CONTACT_PERSON,            35),
   ADDRESS(      Messages._F_ADDRESS,                   70),
   CITY(         Messages._F_CITY,                      35),
   POSTAL_CODE(  Messages._F_POSTALCODE,                10),
   COUNTRY_CODE( Messages._F_COUNTRY_ABBREV,            3 ),
   PHONE(        Messages._F_PHONE_NUMBER,              30),
   /**
    * The second phone and e-mail labels append " 2" to the shared message, so both columns show
    * the same base text with a suffix; the concatenation is done once, when the constants are
    * created.
    */
   PHONE2(       Messages._F_PHONE_NUMBER  +" 2",       30),
   FAX(          Messages._F_FAX_NUMBER,                30),
   GSM_TEL(      Messages._F_CELL_PHONE_NUMBER,         35),
   EMAIL(        Messages._F_EMAIL,                     70),
   EMAIL2(       Messages._F_EMAIL  +" 2",              70),
   BANK_ACCOUNT( Messages._F_BANK_ACCOUNT_NUMBER,       22),
   /**
    * The question mark is part of the stored label text, so getLabelText returns the message with
    * "?" appended.
    */
   COD_ONLY(     Messages._LBL_COD_ONLY + "?",                 20),
   DESCRIPTION(  Messages.ImportAddressEntry_14,        0 );
   
   /**
    * Outer map: country code to that country's column table; inner map: column to its three flags.
    * Only the six country codes put below are keys, and any other code gets null from get.
    */
   private static final Map< ECountryCode, Map<EImportAddressConnectingField, EImportConnectingFieldProps>> M_PROPERTIES = new HashMap<>();
   /**
    * Enum static initializers run after all constants are constructed, so the constants can be
    * used as keys here. Each of the six country blocks puts all 18 constants, in declaration
    * order.
    */
   static
   {
      // LinkedHashMap keeps insertion order, so the key set returned by getFields iterates in the
      // order of the put calls below, which matches the constant declaration order.
      M_PROPERTIES.put( ECountryCode._UNDEFINED,   new LinkedHashMap<EImportAddressConnectingField, EImportConnectingFieldProps>() );
      M_PROPERTIES.put( ECountryCode.SERBIA,       new LinkedHashMap<EImportAddressConnectingField, EImportConnectingFieldProps>() );
      M_PROPERTIES.put( ECountryCode.MONTENEGRO,   new LinkedHashMap<EImportAddressConnectingField, EImportConnectingFieldProps>() );
      M_PROPERTIES.put( ECountryCode.BOSNIA,       new LinkedHashMap<EImportAddressConnectingField, EImportConnectingFieldProps>() );
      M_PROPERTIES.put( ECountryCode.SLOVAKIA,     new LinkedHashMap<EImportAddressConnectingField, EImportConnectingFieldProps>() );
      M_PROPERTIES.put( ECountryCode.HUNGARY,      new LinkedHashMap<EImportAddressConnectingField, EImportConnectingFieldProps>() );
      
    // COUNTRY UNDEFINED
      M_PROPERTIES.get( ECountryCode._UNDEFINED ).put( ORDINAL_NR,          new EImportConnectingFieldProps(false, false, false ));
      M_PROPERTIES.get( ECountryCode._UNDEFINED ).put( POSTAL_CODE_AND_CITY, new EImportConnectingFieldProps( false, false, false ) );
      M_PROPERTIES.get( ECountryCode._UNDEFINED ).put( CARGOID,             new EImportConnectingFieldProps(false, false, false ));
      M_PROPERTIES.get( ECountryCode._UNDEFINED ).put( NAME,                new EImportConnectingFieldProps(false, false, false ));
      M_PROPERTIES.get( ECountryCode._UNDEFINED ).put( CONTACT_NAME,        new EImportConnectingFieldProps(false, false, false ));
      M_PROPERTIES.get( ECountryCode._UNDEFINED ).put( ADDRESS,             new EImportConnectingFieldProps(false, false, false ));
      M_PROPERTIES.get( ECountryCode._UNDEFINED ).put( CITY,                new EImportConnectingFieldProps(false, false, false ));
      M_PROPERTIES.get( ECountryCode._UNDEFINED ).put( POSTAL_CODE,         new EImportConnectingFieldProps(false, false, false ));
      M_PROPERTIES.get( ECountryCode._UNDEFINED ).put( COUNTRY_CODE,        new EImportConnectingFieldProps(false, false, false ));
      M_PROPERTIES.get( ECountryCode._UNDEFINED ).put( PHONE,               new EImportConnectingFieldProps(false, false, false ));
      M_PROPERTIES.get( ECountryCode._UNDEFINED ).put( PHONE2,              new EImportConnectingFieldProps(false, false, false ));
      M_PROPERTIES.get( ECountryCode._UNDEFINED ).put( FAX,                 new EImportConnectingFieldProps(false, false, false ));
      M_PROPERTIES.get( ECountryCode._UNDEFINED ).put( GSM_TEL,             new EImportConnectingFieldProps(false, false, false ));
      M_PROPERTIES.get( ECountryCode._UNDEFINED ).put( EMAIL,               new EImportConnectingFieldProps(false, false, false ));
      M_PROPERTIES.get( ECountryCode._UNDEFINED ).put( EMAIL2,              new EImportConnectingFieldProps(false, false, false ));
      M_PROPERTIES.get( ECountryCode._UNDEFINED ).put( BANK_ACCOUNT,        new EImportConnectingFieldProps(false, false, false ));
      M_PROPERTIES.get( ECountryCode._UNDEFINED ).put( COD_ONLY,            new EImportConnectingFieldProps(false, false, false ));
      M_PROPERTIES.get( ECountryCode._UNDEFINED ).put( DESCRIPTION,         new EImportConnectingFieldProps(false, false, false ));
      
    // COUNTRY SERBIA
      M_PROPERTIES.get( ECountryCode.SERBIA ).put( ORDINAL_NR,          new EImportConnectingFieldProps(false, false, false ));
      // The combined postal code and city column is editable but neither required nor connectable,
      // and this holds in all five named countries.
      M_PROPERTIES.get( ECountryCode.SERBIA ).put( POSTAL_CODE_AND_CITY, new EImportConnectingFieldProps( false, false, true ) );
      M_PROPERTIES.get( ECountryCode.SERBIA ).put( CARGOID,             new EImportConnectingFieldProps(false, false, false ));
      M_PROPERTIES.get( ECountryCode.SERBIA ).put( NAME,                new EImportConnectingFieldProps( true,   true,  true  ));
      M_PROPERTIES.get( ECountryCode.SERBIA ).put( CONTACT_NAME,        new EImportConnectingFieldProps( false, true,  true  ));
      M_PROPERTIES.get( ECountryCode.SERBIA ).put( ADDRESS,             new EImportConnectingFieldProps( true,   true,  true  ));
      M_PROPERTIES.get( ECountryCode.SERBIA ).put( CITY,                new EImportConnectingFieldProps( true,   true,  true  ));
      M_PROPERTIES.get( ECountryCode.SERBIA ).put( POSTAL_CODE,         new EImportConnectingFieldProps( true,   true,  true  ));
      M_PROPERTIES.get( ECountryCode.SERBIA ).put( COUNTRY_CODE,        new EImportConnectingFieldProps( false, true,  true  ));
      M_PROPERTIES.get( ECountryCode.SERBIA ).put( PHONE,               new EImportConnectingFieldProps( false, true,  true  ));
      M_PROPERTIES.get( ECountryCode.SERBIA ).put( PHONE2,              new EImportConnectingFieldProps(false, false, false ));
      M_PROPERTIES.get( ECountryCode.SERBIA ).put( FAX,                 new EImportConnectingFieldProps( false, true,  true  ));
      M_PROPERTIES.get( ECountryCode.SERBIA ).put( GSM_TEL,             new EImportConnectingFieldProps( false, true,  true  ));
      M_PROPERTIES.get( ECountryCode.SERBIA ).put( EMAIL,               new EImportConnectingFieldProps( false, true,  true  ));
      M_PROPERTIES.get( ECountryCode.SERBIA ).put( EMAIL2,              new EImportConnectingFieldProps(false, false, false ));
      M_PROPERTIES.get( ECountryCode.SERBIA ).put( BANK_ACCOUNT,        new EImportConnectingFieldProps( false, true,  true  ));
      M_PROPERTIES.get( ECountryCode.SERBIA ).put( COD_ONLY,            new EImportConnectingFieldProps(false, false, false ));
      M_PROPERTIES.get( ECountryCode.SERBIA ).put( DESCRIPTION,         new EImportConnectingFieldProps( false, true,  true  ));
      
    // COUNTRY MONTENEGRO
      M_PROPERTIES.get( ECountryCode.MONTENEGRO ).put( ORDINAL_NR,          new EImportConnectingFieldProps(false, false, false ));
      M_PROPERTIES.get( ECountryCode.MONTENEGRO ).put( POSTAL_CODE_AND_CITY, new EImportConnectingFieldProps( false, false, true ) );
      M_PROPERTIES.get( ECountryCode.MONTENEGRO ).put( CARGOID,             new EImportConnectingFieldProps(false, false, false ));
      M_PROPERTIES.get( ECountryCode.MONTENEGRO ).put( NAME,                new EImportConnectingFieldProps( true,   true,  true  ));
      M_PROPERTIES.get( ECountryCode.MONTENEGRO ).put( CONTACT_NAME,        new EImportConnectingFieldProps( false, true,  true  ));
      M_PROPERTIES.get( ECountryCode.MONTENEGRO ).put( ADDRESS,             new EImportConnectingFieldProps( true,   true,  true  ));
      M_PROPERTIES.get( ECountryCode.MONTENEGRO ).put( CITY,                new EImportConnectingFieldProps( true,   true,  true  ));
      M_PROPERTIES.get( ECountryCode.MONTENEGRO ).put( POSTAL_CODE,         new EImportConnectingFieldProps( true,   true,  true  ));
      M_PROPERTIES.get( ECountryCode.MONTENEGRO ).put( COUNTRY_CODE,        new EImportConnectingFieldProps( false, true,  true  ));
      M_PROPERTIES.get( ECountryCode.MONTENEGRO ).put( PHONE,               new EImportConnectingFieldProps( false, true,  true  ));
      M_PROPERTIES.get( ECountryCode.MONTENEGRO ).put( PHONE2,              new EImportConnectingFieldProps(false, false, false ));
      M_PROPERTIES.get( ECountryCode.MONTENEGRO ).put( FAX,                 new EImportConnectingFieldProps( false, true,  true  ));
      M_PROPERTIES.get( ECountryCode.MONTENEGRO ).put( GSM_TEL,             new EImportConnectingFieldProps( false, true,  true  ));
      M_PROPERTIES.get( ECountryCode.MONTENEGRO ).put( EMAIL,               new EImportConnectingFieldProps( false, true,  true  ));
      M_PROPERTIES.get( ECountryCode.MONTENEGRO ).put( EMAIL2,              new EImportConnectingFieldProps(false, false, false ));
      M_PROPERTIES.get( ECountryCode.MONTENEGRO ).put( BANK_ACCOUNT,        new EImportConnectingFieldProps( false, true,  true  ));
      M_PROPERTIES.get( ECountryCode.MONTENEGRO ).put( COD_ONLY,            new EImportConnectingFieldProps(false, false, false ));
      M_PROPERTIES.get( ECountryCode.MONTENEGRO ).put( DESCRIPTION,         new EImportConnectingFieldProps( false, true,  true  ));

    // COUNTRY BOSNIA
      M_PROPERTIES.get( ECountryCode.BOSNIA ).put( ORDINAL_NR,          new EImportConnectingFieldProps(false, false, false ));
      M_PROPERTIES.get( ECountryCode.BOSNIA ).put( POSTAL_CODE_AND_CITY, new EImportConnectingFieldProps( false, false, true ) );
      M_PROPERTIES.get( ECountryCode.BOSNIA ).put( CARGOID,             new EImportConnectingFieldProps(false, false, false ));
      M_PROPERTIES.get( ECountryCode.BOSNIA ).put( NAME,                new EImportConnectingFieldProps( true,   true,  true  ));
      M_PROPERTIES.get( ECountryCode.BOSNIA ).put( CONTACT_NAME,        new EImportConnectingFieldProps( false, true,  true  ));
      M_PROPERTIES.get( ECountryCode.BOSNIA ).put( ADDRESS,             new EImportConnectingFieldProps( true,   true,  true  ));
      M_PROPERTIES.get( ECountryCode.BOSNIA ).put( CITY,                new EImportConnectingFieldProps( true,   true,  true  ));
      M_PROPERTIES.get( ECountryCode.BOSNIA ).put( POSTAL_CODE,         new EImportConnectingFieldProps( true,   true,  true  ));
      M_PROPERTIES.get( ECountryCode.BOSNIA ).put( COUNTRY_CODE,        new EImportConnectingFieldProps( false, true,  true  ));
      // The only row in which the Bosnia block differs from the Serbia block.
      M_PROPERTIES.get( ECountryCode.BOSNIA ).put( PHONE,               new EImportConnectingFieldProps( true,   true,  true  ));
      M_PROPERTIES.get( ECountryCode.BOSNIA ).put( PHONE2,              new EImportConnectingFieldProps(false, false, false ));
      M_PROPERTIES.get( ECountryCode.BOSNIA ).put( FAX,                 new EImportConnectingFieldProps( false, true,  true  ));
      M_PROPERTIES.get( ECountryCode.BOSNIA ).put( GSM_TEL,             new EImportConnectingFieldProps( false, true,  true  ));
      M_PROPERTIES.get( ECountryCode.BOSNIA ).put( EMAIL,               new EImportConnectingFieldProps( false, true,  true  ));
      M_PROPERTIES.get( ECountryCode.BOSNIA ).put( EMAIL2,              new EImportConnectingFieldProps(false, false, false ));
      M_PROPERTIES.get( ECountryCode.BOSNIA ).put( BANK_ACCOUNT,        new EImportConnectingFieldProps( false, true,  true  ));
      M_PROPERTIES.get( ECountryCode.BOSNIA ).put( COD_ONLY,            new EImportConnectingFieldProps(false, false, false ));
      M_PROPERTIES.get( ECountryCode.BOSNIA ).put( DESCRIPTION,         new EImportConnectingFieldProps( false, true,  true  ));

    // COUNTRY SLOVAKIA
      M_PROPERTIES.get( ECountryCode.SLOVAKIA ).put( ORDINAL_NR,          new EImportConnectingFieldProps(false, false, false ));
      M_PROPERTIES.get( ECountryCode.SLOVAKIA ).put( POSTAL_CODE_AND_CITY, new EImportConnectingFieldProps( false, false, true ) );
      M_PROPERTIES.get( ECountryCode.SLOVAKIA ).put( CARGOID,             new EImportConnectingFieldProps(false, true,  true  ));
      M_PROPERTIES.get( ECountryCode.SLOVAKIA ).put( NAME,                new EImportConnectingFieldProps( true,   true,  true  ));
      M_PROPERTIES.get( ECountryCode.SLOVAKIA ).put( CONTACT_NAME,        new EImportConnectingFieldProps( false, true,  true  ));
      M_PROPERTIES.get( ECountryCode.SLOVAKIA ).put( ADDRESS,             new EImportConnectingFieldProps( true,   true,  true  ));
      M_PROPERTIES.get( ECountryCode.SLOVAKIA ).put( CITY,                new EImportConnectingFieldProps( true,   true,  true  ));
      M_PROPERTIES.get( ECountryCode.SLOVAKIA ).put( POSTAL_CODE,         new EImportConnectingFieldProps( true,   true,  true  ));
      M_PROPERTIES.get( ECountryCode.SLOVAKIA ).put( COUNTRY_CODE,        new EImportConnectingFieldProps( false, true,  true  ));
      M_PROPERTIES.get( ECountryCode.SLOVAKIA ).put( PHONE,               new EImportConnectingFieldProps( false, true,  true  ));
      M_PROPERTIES.get( ECountryCode.SLOVAKIA ).put( PHONE2,              new EImportConnectingFieldProps(false, true,  true  ));
      M_PROPERTIES.get( ECountryCode.SLOVAKIA ).put( FAX,                 new EImportConnectingFieldProps( false, false, false ));
      M_PROPERTIES.get( ECountryCode.SLOVAKIA ).put( GSM_TEL,             new EImportConnectingFieldProps( false, true,  true  ));
      M_PROPERTIES.get( ECountryCode.SLOVAKIA ).put( EMAIL,               new EImportConnectingFieldProps( false, true,  true  ));
      M_PROPERTIES.get( ECountryCode.SLOVAKIA ).put( EMAIL2,              new EImportConnectingFieldProps(false, true,  true  ));
      M_PROPERTIES.get( ECountryCode.SLOVAKIA ).put( BANK_ACCOUNT,        new EImportConnectingFieldProps( false, true,  true  ));
      M_PROPERTIES.get( ECountryCode.SLOVAKIA ).put( COD_ONLY,            new EImportConnectingFieldProps(false, true,  true  ));
      M_PROPERTIES.get( ECountryCode.SLOVAKIA ).put( DESCRIPTION,         new EImportConnectingFieldProps( false, true,  true  ));

    // COUNTRY HUNGARY
      M_PROPERTIES.get( ECountryCode.HUNGARY ).put( ORDINAL_NR,          new EImportConnectingFieldProps(false, false, false ));
      M_PROPERTIES.get( ECountryCode.HUNGARY ).put( POSTAL_CODE_AND_CITY, new EImportConnectingFieldProps( false, false, true ) );
      M_PROPERTIES.get( ECountryCode.HUNGARY ).put( CARGOID,             new EImportConnectingFieldProps(false, false, false ));
      M_PROPERTIES.get( ECountryCode.HUNGARY ).put( NAME,                new EImportConnectingFieldProps( true,   true,  true  ));
      M_PROPERTIES.get( ECountryCode.HUNGARY ).put( CONTACT_NAME,        new EImportConnectingFieldProps( false, true,  true  ));
      M_PROPERTIES.get( ECountryCode.HUNGARY ).put( ADDRESS,             new EImportConnectingFieldProps( true,   true,  true  ));
      M_PROPERTIES.get( ECountryCode.HUNGARY ).put( CITY,                new EImportConnectingFieldProps( true,   true,  true  ));
      M_PROPERTIES.get( ECountryCode.HUNGARY ).put( POSTAL_CODE,         new EImportConnectingFieldProps( true,   true,  true  ));
      M_PROPERTIES.get( ECountryCode.HUNGARY ).put( COUNTRY_CODE,        new EImportConnectingFieldProps( false, true,  true  ));
      M_PROPERTIES.get( ECountryCode.HUNGARY ).put( PHONE,               new EImportConnectingFieldProps( false, true,  true  ));
      M_PROPERTIES.get( ECountryCode.HUNGARY ).put( PHONE2,              new EImportConnectingFieldProps(false, false, false ));
      M_PROPERTIES.get( ECountryCode.HUNGARY ).put( FAX,                 new EImportConnectingFieldProps( false, true,  true  ));
      M_PROPERTIES.get( ECountryCode.HUNGARY ).put( GSM_TEL,             new EImportConnectingFieldProps( false, true,  true  ));
      M_PROPERTIES.get( ECountryCode.HUNGARY ).put( EMAIL,               new EImportConnectingFieldProps( false, true,  true  ));
      M_PROPERTIES.get( ECountryCode.HUNGARY ).put( EMAIL2,              new EImportConnectingFieldProps(false, false, false ));
      M_PROPERTIES.get( ECountryCode.HUNGARY ).put( BANK_ACCOUNT,        new EImportConnectingFieldProps( false, true,  true  ));
      M_PROPERTIES.get( ECountryCode.HUNGARY ).put( COD_ONLY,            new EImportConnectingFieldProps(false, false, false ));
      M_PROPERTIES.get( ECountryCode.HUNGARY ).put( DESCRIPTION,         new EImportConnectingFieldProps( false, true,  true  ));
   }
   
   /**
    * Label text stored by the constructor and returned unchanged by getLabelText.
    */
   private String m_lbl;
   private final int m_maxLength;

   /** constructors *********************************************/
   private EImportAddressConnectingField( String lbl, int maxLength )
   {
      m_lbl = lbl;
      m_maxLength = maxLength;
   }

   /**
    * Returns the columns configured for the current default country, in table order: all 18
    * constants for any of the six configured countries, or an empty immutable set for a code with
    * no table. The non-empty result is the inner map's own key view, so removing from it would
    * drop that row from the shared table for every later caller.
    */
   static public Set< EImportAddressConnectingField > getFields()
   {
      // Read on every call rather than cached, so the result follows the current configuration.
      ECountryCode countryCode = AppConfiguration.getInstance().getDefaultCountryCode();
      Map< EImportAddressConnectingField, EImportConnectingFieldProps > map = M_PROPERTIES.get( countryCode );
      if ( map == null )
      {
         return Collections.emptySet();
      }
      return map.keySet();
   }

   @Override
   public String getLabelText()
   {
      return m_lbl;
   }


   @Override
   public boolean isRequired()
   {
      ECountryCode countryCode = AppConfiguration.getInstance().getDefaultCountryCode();
      // Looks up this constant's row in the current country's table, so the default country must
      // be one of the six keys in M_PROPERTIES; under _UNDEFINED the answer is false for every
      // column.
      return M_PROPERTIES.get( countryCode ).get( this ).isRequired();
   }


   @Override
   public boolean isConnectable()
   {
      ECountryCode countryCode = AppConfiguration.getInstance().getDefaultCountryCode();
      // Same lookup as isRequired. Example: under SLOVAKIA, CARGOID gives true here, while under
      // SERBIA it gives false.
      return M_PROPERTIES.get( countryCode ).get( this ).isConnectable();
   }


   @Override
   public boolean isEditable()
   {
      ECountryCode countryCode = AppConfiguration.getInstance().getDefaultCountryCode();
      // Same lookup as isRequired. Example: POSTAL_CODE_AND_CITY gives true under each of the five
      // named countries but false under _UNDEFINED.
      return M_PROPERTIES.get( countryCode ).get( this ).isEditable();
   }


   @Override
   public String getEnumName()
   {
      // Returns the constant's declared name, which getValueOfSafely accepts back through valueOf.
      return name();
   }


   /***
    * @see rs.cynelin.expedit.common.gui.visual.views.EColumnLabel#getMaxLength()
    */
   @Override
   public int getMaxLength()
   {
      // Returns the value given in the constant's declaration, e.g. 35 for NAME.
      return m_maxLength;
   }


   /***
    * @see rs.cynelin.expedit.common.gui.visual.views.EColumnLabel#getWidth()
    */
   @Override
   public int getWidth()
   {
      // Same value for every constant, independent of the country.
      return 0;
   }


   /***
    * @see rs.cynelin.expedit.common.gui.visual.views.EColumnLabel#isResizable()
    */
   @Override
   public boolean isResizable()
   {
      // Every column may be resized but not moved (see isMoveable).
      return true;
   }


   /***
    * @see rs.cynelin.expedit.common.gui.visual.views.EColumnLabel#isMoveable()
    */
   @Override
   public boolean isMoveable()
   {
      return false;
   }


   /**
    * Converts a stored name back to a constant without throwing. Example: "CITY" gives CITY, while
    * "city" or null gives ORDINAL_NR, because valueOf matches names exactly and is case-sensitive.
    */
   public static EImportAddressConnectingField getValueOfSafely( String backupDataMode )
   {
      try
      {
         return valueOf( backupDataMode );
      }
      catch ( Exception e )
      {
         // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
         // for null; both end here, so a caller cannot tell a bad name from a stored ORDINAL_NR.
         return EImportAddressConnectingField.ORDINAL_NR;
      }
   }

}
