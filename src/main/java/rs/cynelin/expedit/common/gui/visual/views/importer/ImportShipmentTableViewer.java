/*
 * Validates and auto-corrects the rows of an SWT table of imported shipments. checkForErrors takes
 * the viewer's input in sorter order from getInputSorted. It commits any pending cell edit and
 * clears the viewer-wide error flag, then asks isValueAcceptable about every configured field of
 * every entry and gives each cell a NO_ERROR or ERROR state. When asked, it can repair failing
 * combined postal-code-and-city cells and box-delivery receiver names, using a postal code lookup
 * or the box machine list from BoxServicesSessionManager; cells it cannot repair set the error
 * flag again. It returns true only when at least one cell became AUTOFIXED.
 */
package rs.cynelin.expedit.common.gui.visual.views.importer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

import rs.cynelin.expedit.common.gui.utils.CountryCodeUtils;
import rs.cynelin.expedit.common.gui.utils.ImportDataUtils;
import rs.cynelin.expedit.common.gui.visual.BoxServicesSessionManager;
import rs.cynelin.expedit.common.gui.visual.views.EImportConnectingField;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.EBillingOption;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.PostalCode;
import rs.cynelin.expedit.datamodel.types.remotedelivery.BoxServiceAddressRecord;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

public class ImportShipmentTableViewer extends AbstractImportTableViewer {
	public ImportShipmentTableViewer(Composite composite, List<EImportShipmentConnectingField> aFieldList, int style) {
		// The list is copied into an array of the general connecting-field type for the
		// superclass; the cast in isValueAcceptable relies on every element being a shipment
		// field.
		super(composite, aFieldList.toArray(new EImportConnectingField[aFieldList.size()]), style);
	}

	/**
	 * Analizira listu import entry-ja i vraca true u slucaju da je doslo do prepravke models
	 *
	 * Ova implementacija moze da vrsi "papertrail" prebacivanja vrednosti, na primer:
	 *
	 * Prebacivanje vrednosti Postal Code_City u Postal code i city, pod uslovom da je u relaciji 1-1 (a dodeljeni i provereni su u ORIGINAL i FORMATED vrednosti)
	 */
	@Override
	public boolean checkForErrors(boolean applyAutomaticFix) {
		// Entries come back in the order the table shows them, so rows are checked top to bottom;
		// null means the viewer has no input and nothing is checked.
		List<ImportShipmentEntry> shipments = getInputSorted();
		boolean listChanged = false;

		if (shipments == null) {
			return false;
		}

		// apply the original string from the cell editor, in case user left the control in an ERROR state
		applyEditorValue();

		// check each cell value and set the error flag
		setErrorsInData(false);

		for (ImportShipmentEntry shipmentEntry : shipments) {
			for (EImportConnectingField currentImportConnectingField : getFieldList()) {
				boolean fieldIsOk = isValueAcceptable(shipmentEntry, currentImportConnectingField);

				// Every field first gets a plain ok or error state; the repair branches below may
				// overwrite it with AUTOFIXED.
				shipmentEntry.setFieldState(currentImportConnectingField, fieldIsOk ? EDataErrorState.NO_ERROR : EDataErrorState.ERROR, true);

				if (!fieldIsOk) {
					// Only three fields have repair rules, and only when applyAutomaticFix is set;
					// any other failing field, or any failure with applyAutomaticFix false, falls
					// to the final else and raises the error flag.
					if (applyAutomaticFix && EImportShipmentConnectingField.RECEIVER_POSTAL_CODE_AND_CITY.equals(currentImportConnectingField)) {
						String fldPLZCity = shipmentEntry.getFormattedField(EImportShipmentConnectingField.RECEIVER_POSTAL_CODE_AND_CITY);
						// Here a service flag counts as active only when its trimmed text is
						// exactly "1", while the RECEIVER_NAME branch below reads the same flags
						// through ImportShipmentComposite.getBooleanValue.
						boolean fldDropBoxActive = shipmentEntry.getFormattedField(EImportShipmentConnectingField.SERVICE_DROPBOX_DELIVERY).trim().equals("1");
						boolean fldParcelShopActive = shipmentEntry.getFormattedField(EImportShipmentConnectingField.SERVICE_PARCEL_SHOP).trim().equals("1");

						if (!fldDropBoxActive && !fldParcelShopActive) {
							// For ordinary delivery the combined text is looked up, and a result
							// fills the separate postal code and city fields.
							PostalCode postalCode = getPostalCodeSuggestion(fldPLZCity);

							if (postalCode == null) {
								setErrorsInData(true);

								// continue moves on to the next field of the same entry and leaves
								// this cell in ERROR.
								continue;
							}

							shipmentEntry.setFieldValue(EImportShipmentConnectingField.RECEIVER_POSTAL_CODE, postalCode.getPostalCode());
							shipmentEntry.setFieldValue(EImportShipmentConnectingField.RECEIVER_CITY, postalCode.getCity());

							// The combined text read before the fix is kept as the original
							// display text, and the AUTOFIXED state replaces ERROR so the cell no
							// longer counts as an error.
							shipmentEntry.setOriginalDisplayText(currentImportConnectingField, fldPLZCity);
							shipmentEntry.setFieldState(currentImportConnectingField, EDataErrorState.AUTOFIXED, false);
							listChanged = true;
						} else {
							EServiceCode serviceCode = fldDropBoxActive ? EServiceCode.DROPBOX_DELIVERY : EServiceCode.PARCEL_SHOP;
							String fldCountryCode = shipmentEntry.getFormattedField(EImportShipmentConnectingField.RECEIVER_COUNTRY_CODE);
							// An empty or missing receiver country falls back to the configured
							// default country.
							ECountryCode currentCountryCode = (fldCountryCode != null && fldCountryCode.trim().length() != 0) ? ECountryCode.getCountryByAbbrevCode(fldCountryCode)
									: AppConfiguration.getInstance().getDefaultCountryCode();
							List<BoxServiceAddressRecord> boxMachines = BoxServicesSessionManager.getInstance().getBoxMachines(serviceCode, currentCountryCode);

							if (boxMachines == null) {
								setErrorsInData(true);

								continue;
							}

							String fldDropBoxName = shipmentEntry.getFormattedField(EImportShipmentConnectingField.RECEIVER_NAME);

							// Box codes are matched against the receiver name ignoring case; the
							// first match copies the record's code, address, postal code and city
							// into the entry and stops. With no match the cell stays in ERROR, and
							// this path does not raise the error flag.
							for (BoxServiceAddressRecord currDMRecord : boxMachines) {
								if (currDMRecord.getCode().equalsIgnoreCase(fldDropBoxName)) {
									shipmentEntry.setFieldValue(EImportShipmentConnectingField.RECEIVER_NAME, currDMRecord.getCode());
									shipmentEntry.setFieldValue(EImportShipmentConnectingField.RECEIVER_ADDRESS, currDMRecord.getAddress());
									shipmentEntry.setFieldValue(EImportShipmentConnectingField.RECEIVER_POSTAL_CODE, currDMRecord.getPostalCode());
									shipmentEntry.setFieldValue(EImportShipmentConnectingField.RECEIVER_CITY, currDMRecord.getCity());

									shipmentEntry.setOriginalDisplayText(currentImportConnectingField, fldPLZCity);
									shipmentEntry.setFieldState(currentImportConnectingField, EDataErrorState.AUTOFIXED, false);
									listChanged = true;

									break;
								}
							}
						}
					} else if (applyAutomaticFix && EImportShipmentConnectingField.SENDER_POSTAL_CODE_AND_CITY.equals(currentImportConnectingField)) {
						// procitaj vrednost grada ako je moguce izpeglati je, koja bi bila vrednost Postal Code-a
						String fldPLZCity = shipmentEntry.getFormattedField(EImportShipmentConnectingField.SENDER_POSTAL_CODE_AND_CITY);

						// procitaj PostalCode koji odgovara ovom vidu
						PostalCode postalCode = getPostalCodeSuggestion(fldPLZCity);
						// Sender repair uses the same lookup as ordinary receiver delivery, with
						// no box-service check; an unresolved value keeps the cell in ERROR and
						// sets the error flag.
						if (postalCode == null) {
							setErrorsInData(true);

							continue;
						}

						// setuj vrednost polja Postal Code
						shipmentEntry.setFieldValue(EImportShipmentConnectingField.SENDER_POSTAL_CODE, postalCode.getPostalCode());
						shipmentEntry.setFieldValue(EImportShipmentConnectingField.SENDER_CITY, postalCode.getCity());

						shipmentEntry.setOriginalDisplayText(currentImportConnectingField, fldPLZCity);

						// setuj vrednost da je automatski ispravljeno
						shipmentEntry.setFieldState(currentImportConnectingField, EDataErrorState.AUTOFIXED, false);
						listChanged = true;
					} else if (applyAutomaticFix && EImportShipmentConnectingField.RECEIVER_NAME.equals(currentImportConnectingField)) {
						// A failing receiver name can be repaired only when box delivery or parcel
						// shop is chosen; otherwise it counts as an error.
						boolean useDropBox = ImportShipmentComposite.getBooleanValue(shipmentEntry.getFormattedField(EImportShipmentConnectingField.SERVICE_DROPBOX_DELIVERY));
						boolean useParcelShop = ImportShipmentComposite.getBooleanValue(shipmentEntry.getFormattedField(EImportShipmentConnectingField.SERVICE_PARCEL_SHOP));

						if (!useDropBox && !useParcelShop) {
							setErrorsInData(true);

							continue;
						}

						EServiceCode serviceCode = useDropBox ? EServiceCode.DROPBOX_DELIVERY : EServiceCode.PARCEL_SHOP;
						ECountryCode currentCountryCode = CountryCodeUtils.getCountryCode(shipmentEntry.getFormattedField(EImportShipmentConnectingField.RECEIVER_COUNTRY_CODE));

						List<BoxServiceAddressRecord> boxMachines = BoxServicesSessionManager.getInstance().getBoxMachines(serviceCode, currentCountryCode);

						if (boxMachines == null) {
							setErrorsInData(true);

							continue;
						}

						String fldName = shipmentEntry.getFormattedField(EImportShipmentConnectingField.RECEIVER_NAME);
						boolean boxFound = false;

						// The loop has no break, so if several codes match ignoring case, the last
						// match's values remain. Unlike the branches above, this one changes
						// neither the cell state nor listChanged.
						for (BoxServiceAddressRecord boxRecord : boxMachines) {
							if (boxRecord.getCode().equalsIgnoreCase(fldName)) {
								boxFound = true;
								shipmentEntry.setFieldValue(EImportShipmentConnectingField.RECEIVER_NAME, boxRecord.getCode());
								shipmentEntry.setFieldValue(EImportShipmentConnectingField.RECEIVER_ADDRESS, boxRecord.getAddress());
								shipmentEntry.setFieldValue(EImportShipmentConnectingField.RECEIVER_CITY, boxRecord.getCity());
								shipmentEntry.setFieldValue(EImportShipmentConnectingField.RECEIVER_POSTAL_CODE, boxRecord.getPostalCode());
							}
						}

						if (!boxFound) {
							setErrorsInData(true);
						}
					} else {
						setErrorsInData(true);
					}
				}
			}
		}

		return listChanged;
	}

	/**
	 * Gets whether the value of the specified field is acceptable, taking the related fields of the entry into account (for example the box delivery and pickup
	 * services).
	 *
	 * @param entry
	 *          the corresponding overall import data entry
	 * @param field
	 *          the the column that backs the table value we want to decide whether it is invalid
	 *
	 * @return true if the value is ok false otherwise
	 */
	@Override
	protected boolean isValueAcceptable(IImportDataEntry entry, EImportConnectingField field) {
		// The service flags and the receiver country are read up front for every field, because
		// several cases depend on them.
		boolean usePickupOrder = ImportShipmentComposite.getBooleanValue(entry.getFormattedField(EImportShipmentConnectingField.SERVICE_PICKUP_ORDER));
		boolean useDropBox = ImportShipmentComposite.getBooleanValue(entry.getFormattedField(EImportShipmentConnectingField.SERVICE_DROPBOX_DELIVERY));
		boolean useDHLParcelShop = ImportShipmentComposite.getBooleanValue(entry.getFormattedField(EImportShipmentConnectingField.SERVICE_PARCEL_SHOP));
		ECountryCode currentCountryCode = CountryCodeUtils.getCountryCode(entry.getFormattedField(EImportShipmentConnectingField.RECEIVER_COUNTRY_CODE));

		// The cast throws ClassCastException for any field outside the shipment enum.
		switch ((EImportShipmentConnectingField) field) {
			case RECEIVER_POSTAL_CODE_AND_CITY:
				if (!(useDropBox || useDHLParcelShop)) {
					// da li pokusavamo da posaljemo u inostranstvo
					if (AppConfiguration.getInstance().getDefaultCountryCode() != currentCountryCode) {
						// A receiver country other than the configured default is decided only by
						// the user profile's abroad-shipping permission, and the postal code is
						// not checked.
						return DataProvider.getInstance().getUserProfile().getAbroadShippingAllowed();
					}

					String finalPostalCode = entry.getFormattedField(EImportShipmentConnectingField.RECEIVER_POSTAL_CODE);

					// A domestic row needs a non-empty separate postal code and a combined value
					// that PostalCode.getPostalCode can resolve; the combined text is what gets
					// parsed, not the separate field.
					if (finalPostalCode.length() > 0) {
						if (PostalCode.getPostalCode(entry.getFormattedField(EImportShipmentConnectingField.RECEIVER_POSTAL_CODE_AND_CITY)) == null) {
							return false;
						}

						return true;
					}

					return false;
				}

				// With box or parcel shop delivery the combined field is always accepted.
				return true;
			case RECEIVER_NAME:
				if (useDropBox || useDHLParcelShop) {
					EServiceCode serviceCode = useDropBox ? EServiceCode.DROPBOX_DELIVERY : EServiceCode.PARCEL_SHOP;

					// A null machine list fails the name.
					List<BoxServiceAddressRecord> boxMachines = BoxServicesSessionManager.getInstance().getBoxMachines(serviceCode, currentCountryCode);

					if (boxMachines == null) {
						return false;
					}

					// For Serbia, on a workspace configured for the customer named in this check,
					// any name is accepted once the list exists.
					if ((currentCountryCode == ECountryCode.SERBIA) && (WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA))) {
						return true;
					}

					// procitaj ime parcel servisa
					String fldName = entry.getFormattedField(EImportShipmentConnectingField.RECEIVER_NAME);

					for (BoxServiceAddressRecord currDMRecord : boxMachines) {
						if (currDMRecord.getCode().equalsIgnoreCase(fldName)) {
							return true;
						}
					}

					return false;
				}

				// Without box delivery the name only has to be non-empty, and only when the field
				// is marked required.
				return field.isRequired() ? entry.getFormattedField(field).length() > 0 : true;
			case RECEIVER_ADDRESS:
			case RECEIVER_CITY:
				// Rows with box delivery accept any address and city.
				if (useDropBox || useDHLParcelShop) {
					return true;
				}

				return field.isRequired() ? entry.getFormattedField(field).length() > 0 : true;
			case RECEIVER_POSTAL_CODE:
				if (useDropBox || useDHLParcelShop) {
					return true;
				}

				// Foreign postal codes only need to be non-empty.
				if (AppConfiguration.getInstance().getDefaultCountryCode() != currentCountryCode) {
					return entry.getFormattedField(field).length() > 0;
				}

				try {
					// Domestic codes must parse as a positive int: "21000" passes, while "0" and
					// "-5" fail, and "21 000" fails through NumberFormatException.
					int finalPostCodeInt = Integer.parseInt(entry.getFormattedField(field));

					if (finalPostCodeInt > 0) {
						return true;
					}

					return false;
				} catch (NumberFormatException e) {
					return false;
				}
			case SERVICE_CODE:
				String serviceCode = entry.getFormattedField(field);

				// Accepted whenever ImportDataUtils.classifyServiceCode returns a non-null
				// classification for the text.
				ImportServiceCode code = ImportDataUtils.classifyServiceCode(serviceCode);

				if (code != null) {
					return true;
				}

				return false;
			case BILL_BASE_TYPE:
				String billingCode = entry.getFormattedField(field);
				// The text must equal some billing option's external code exactly, case included.
				for (EBillingOption option : EBillingOption.values()) {
					if (option.getExternalCode().equals(billingCode)) {
						return true;
					}
				}

				return false;
			case SENDER_POSTAL_CODE_AND_CITY:
				// The sender address is validated only for pickup orders. The separate sender
				// postal code must then be a positive int, the sender city non-empty and the
				// combined text resolvable by PostalCode.getPostalCode.
				if (usePickupOrder) {
					try {
						int finalPostCodeInt = Integer.parseInt(entry.getFormattedField(EImportShipmentConnectingField.SENDER_POSTAL_CODE));

						if ((finalPostCodeInt > 0) && (entry.getFormattedField(EImportShipmentConnectingField.SENDER_CITY).length() > 0)) {
							if (PostalCode.getPostalCode(entry.getFormattedField(EImportShipmentConnectingField.SENDER_POSTAL_CODE_AND_CITY)) == null) {
								return false;
							}

							return true;
						}

						return false;
					} catch (NumberFormatException e) {
						return false;
					}
				} else {
					return true;
				}
			case SENDER_POSTAL_CODE:
				// Same positive-int rule as the domestic receiver postal code, but only for pickup
				// orders and without a country check.
				if (usePickupOrder) {
					try {
						int finalPostCodeInt = Integer.parseInt(entry.getFormattedField(field));

						if (finalPostCodeInt > 0) {
							return true;
						}

						return false;
					} catch (NumberFormatException e) {
						return false;
					}
				} else {
					return true;
				}
			default:
				// Other fields only need to be non-empty when they are marked required.
				return field.isRequired() ? entry.getFormattedField(field).length() > 0 : true;
		}
	}

	/**
	 * Returns null when the viewer has no input, otherwise a new list. Input that is not an
	 * ArrayList yields an empty list, and elements that are not ImportShipmentEntry are dropped.
	 */
	public List<ImportShipmentEntry> getInputSorted() {
		List<ImportShipmentEntry> fetchedEntries = new ArrayList<>();
		Object input = getInput();
		if (input == null) {
			return null;
		}

		if (input instanceof ArrayList) {
			for (Object currentEntry : (ArrayList<?>) input) {
				if (currentEntry instanceof ImportShipmentEntry) {
					fetchedEntries.add((ImportShipmentEntry) currentEntry);
				}
			}
		}

		ImportShipmentEntry[] shipmentEntries = fetchedEntries.toArray(new ImportShipmentEntry[fetchedEntries.size()]);
		// The viewer's sorter works on an array copy, which gives the table's display order
		// without reordering the input list.
		getSorter().sort(this, shipmentEntries);

		List<ImportShipmentEntry> sorted = new ArrayList<>();
		// The sorted array is copied back into a list for the loops in checkForErrors.
		for (ImportShipmentEntry importShipmentEntry : shipmentEntries) {
			sorted.add(importShipmentEntry);
		}

		return sorted;
	}
}
