package rs.cynelin.expedit.common.gui.visual.views.shipment;

import e10.AbstractRecordType;
import e10.Customer;
import e10.Shipment;
import e10.WorkspaceConfigurationProfile;
import java.util.List;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import rs.cynelin.expedit.common.gui.IExpeditRecordChangeListener;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.types.RetoureDescriptor;
import rs.cynelin.expedit.common.gui.utils.CountryCodeUtils;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;
import rs.cynelin.expedit.common.gui.visual.widgets.AddressBoxRemoteDelyServicesComposite;
import rs.cynelin.expedit.common.gui.visual.widgets.AddressComposite;
import rs.cynelin.expedit.common.gui.visual.widgets.B2CUploadFileComposite;
import rs.cynelin.expedit.common.gui.visual.widgets.B2C_ShipmentTypeComposite;
import rs.cynelin.expedit.common.gui.visual.widgets.BillingOptionsComposite;
import rs.cynelin.expedit.common.gui.visual.widgets.IBillBaseSelectionChangeListener;
import rs.cynelin.expedit.common.gui.visual.widgets.RetoureInfoComposite;
import rs.cynelin.expedit.common.gui.visual.widgets.SpinnerDoubleWrapper;
import rs.cynelin.expedit.common.gui.visual.widgets.SpinnerIntWrapper;
import rs.cynelin.expedit.common.gui.visual.widgets.buttongroupwrapper.RadioGroupWrapper;
import rs.cynelin.expedit.common.gui.visual.widgets.parcelreferences.ParcelReferenceComposite;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.Address;
import rs.cynelin.expedit.datamodel.types.EBillingOption;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EDropBoxSize;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.EWineBox;
import rs.cynelin.expedit.datamodel.types.remotedelivery.BoxServiceAddressRecord;
import rs.cynelin.expedit.datamodel.utils.ShipmentUtils;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.exchange.mail.MailUtils;

public abstract class AbstractShipmentEditorView extends AbstractRecordEditorView<Shipment> implements IExpeditRecordChangeListener, IBillBaseSelectionChangeListener
{
  public static String                               EMAIL_SEPARATOR                           = ";";

  //===================================================================
  // person of the shipment whose fields currently have the focus
  private enum FOCUSED_PERSON
  {
    RECEIVER,
    SENDER,
    RETOURE_RECEIVER,
    NOT_APPLICABLE
  }

  //===================================================================
  private void updateInterfaceFromCustomerPart(Customer customer, int partID)
  {
    String[] strValue = new String[3];

    // check all interface items
    for (EEditorFieldsShipment key : EEditorFieldsShipment.values())
    {
      // reset all values each time to ""
      strValue[0] = EMPTY_STRING;
      strValue[1] = EMPTY_STRING;
      strValue[2] = EMPTY_STRING;

      boolean process = true;
      //---------------------------- receiver -----------------------------
      if (partID == 2)
      {
        switch (key)
        {
          case RECEIVER_CONTACT_PERSON:
            strValue[0] = customer.getContactPerson();
            break;

          case RECEIVER_MOBILE_TEL:
            strValue[0] = customer.getGsmTel();
            break;

          case RECEIVER_EMAIL_NOTIFY:
            strValue[0] = customer.getEmail();
            break;

          case RECEIVER_PHONE_TEL:
            strValue[0] = customer.getPhoneNr();
            break;

          case RECEIVER_FAX_TEL:
            strValue[0] = customer.getFaxNr();
            break;

          case RECEIVER_NAME:
            strValue[0] = customer.getName();
            break;

          case RECEIVER_ADDRESS:
            strValue[0] = customer.getAddress();

            strValue[1] = customer.getPostalCode();
            strValue[2] = customer.getCity();
            break;

          //=====================================================                      
          case RECEIVER_DROPBOX_ID:
          case RECEIVER_PARCELSHOP_ID:
            //---- dropbox or parcel shop code
            strValue[0] = customer.getName();
            break;

          default:
          {
            process = false;
            break;
          }
        }
      }
      ;

      //---------------------------- sender -----------------------------
      if (partID == 3)
      {
        switch (key)
        {
          case SENDER_CONTACT_PERSON:
            strValue[0] = customer.getContactPerson();
            break;

          case SENDER_MOBILE_TEL:
            strValue[0] = customer.getGsmTel();
            break;

          case SENDER_EMAIL_NOTIFY:
            strValue[0] = customer.getEmail();
            break;

          case SENDER_PHONE_TEL:
            strValue[0] = customer.getPhoneNr();
            break;

          case SENDER_FAX_TEL:
            strValue[0] = customer.getFaxNr();
            break;

          case SENDER_NAME:
            strValue[0] = customer.getName();
            break;

          case SENDER_ADDRESS:
            strValue[0] = customer.getAddress();

            strValue[1] = customer.getPostalCode();
            strValue[2] = customer.getCity();
            break;

          default:
          {
            process = false;
            break;
          }
        }
      }
      ;

      if (process)
      {
        // update GUI element
        Control control = (Control) getPageControls().get(key);

        if (control instanceof Text)
        {
          // input field for Name or Person
          Text fld = (Text) control;
          fld.setText(strValue[0]);
        }
        else if (control instanceof AddressComposite)
        {
          // 3 input fields for complete address information
          ECountryCode countryCode = ECountryCode.getValueOfSafely(customer.getCountryCode());
          AddressComposite fld = (AddressComposite) control;
          fld.setValues(strValue[0], strValue[1], strValue[2], countryCode);
        }
        else if (control instanceof AddressBoxRemoteDelyServicesComposite)
        {
          // address field of a remote delivery service (dropbox, parcel shop)
          ECountryCode countryCode = ECountryCode.getValueOfSafely(customer.getCountryCode());
          AddressBoxRemoteDelyServicesComposite fld = (AddressBoxRemoteDelyServicesComposite) control;
          fld.setValues(strValue[0], countryCode);
        }

      }
    }
  }

  //===================================================================
  /**
   * Updates a customer/person object. Call this method to get all data of the form into the Shipment-record
   */
  private void updateCustomerPartFromInterface(Customer c, int partID, boolean readSenderContactFromMiniInfo)
  {
    String[] strValue = new String[5];

    // check all interface items
    for (EEditorFieldsShipment field : EEditorFieldsShipment.values())
    {
      // reset all values each time to ""
      strValue[0] = EMPTY_STRING;
      strValue[1] = EMPTY_STRING;
      strValue[2] = EMPTY_STRING;
      strValue[3] = EMPTY_STRING;
      strValue[4] = EMPTY_STRING;

      // get one form-element for at once
      Control control = (Control) getPageControls().get(field);

      if (control instanceof Text)
      {
        // input field for Name or Person
        Text fld = (Text) control;
        strValue[0] = fld.getText();
      }
      else if (control instanceof Combo)
      {
        // input field with pulldown possible
        Combo fld = (Combo) control;
        strValue[0] = fld.getText();
      }
      else if (control instanceof AddressComposite)
      {
        // 3 input fields for complete address information
        AddressComposite fld = (AddressComposite) control;
        Address address = fld.getAddress();
        strValue[0] = address.getStreetAddress();

        strValue[1] = address.getPostalCode();
        strValue[2] = address.getPostalCodeWithSuffix();
        strValue[3] = address.getCity();
        strValue[4] = address.getCountryCode().name();
      }

      //---------------------------- receiver -----------------------------
      if (partID == 2)
      {

        switch (field)
        {
          case RECEIVER_CONTACT_PERSON:
            c.setContactPerson(strValue[0]);
            break;

          case RECEIVER_MOBILE_TEL:
            c.setGsmTel(strValue[0]);
            break;

          case RECEIVER_EMAIL_NOTIFY:
            c.setEmail(StringUtils.join(MailUtils.separateMailAddresses(strValue[0], false), EMAIL_SEPARATOR, true, true));
            break;

          case RECEIVER_PHONE_TEL:
            c.setPhoneNr(strValue[0]);
            break;

          case RECEIVER_FAX_TEL:
            c.setFaxNr(strValue[0]);
            break;

          case RECEIVER_NAME:
          {
            if (!getServicesManager().isServiceSelected(EServiceCode.DROPBOX_DELIVERY))
            {
              // only when dropbox delivery is not selected
              c.setName(strValue[0]);
              c.setDisplayName(EMPTY_STRING);
            }
            if (!getServicesManager().isServiceSelected(EServiceCode.PARCEL_SHOP))
            {
              // only when parcel shop delivery is not selected
              c.setName(strValue[0]);
              c.setDisplayName(EMPTY_STRING);
            }
            break;
          }

          case RECEIVER_ADDRESS:
          {
            if (!getServicesManager().isServiceSelected(EServiceCode.DROPBOX_DELIVERY))
            {
              // only when dropbox delivery is not selected
              c.setAddress(strValue[0]);

              c.setPostalCode(strValue[1]);
              c.setPostalCodeWithSuffix(strValue[2]);
              c.setCity(strValue[3]);

              c.setCountryCode(strValue[4]);

              // countries without postal codes get empty postal code fields
              if (partID == 2)
              {
                if (!CountryCodeUtils.getCountryCode(c.getCountryCode()).countryHasPostalCodes())
                {
                  c.setPostalCode("");
                  c.setPostalCodeWithSuffix("");
                }

              }
            }
            break;
          }

          case RECEIVER_DROPBOX_ID:
          {
            if (getServicesManager().isServiceSelected(EServiceCode.DROPBOX_DELIVERY))
            {
              // copy the address of the selected dropbox to the receiver

              //-------------------------------
              // get dropbox record from the dropbox address field
              BoxServiceAddressRecord dbm = ((AddressBoxRemoteDelyServicesComposite) control).getAddress();

              if (dbm == null)
              {
                // nothing found, reset values
                c.setName(EMPTY_STRING);
                c.setDisplayName(EMPTY_STRING);

                c.setAddress(EMPTY_STRING);

                c.setPostalCode(EMPTY_STRING);
                c.setPostalCodeWithSuffix(EMPTY_STRING);
                c.setCity(EMPTY_STRING);

                c.setCountryCode(AppConfiguration.getInstance().getDefaultCountryCode().name());
                break;
              }

              // copy the data to the record
              c.setName(dbm.getCode());
              c.setDisplayName(EMPTY_STRING);

              c.setAddress(dbm.getAddress());

              c.setPostalCode(dbm.getPostalCodeVirtual());
              c.setPostalCodeWithSuffix(dbm.getPostalCodeVirtual());

              c.setCity(dbm.getCity().toUpperCase()); // city in capitals

              // convert the ECountryCode to a String
              c.setCountryCode(dbm.getCountryCode().name());
            }
            break;
          }

          case RECEIVER_PARCELSHOP_ID:
          {
            if (getServicesManager().isServiceSelected(EServiceCode.PARCEL_SHOP))
            {
              // copy the address of the selected parcel shop to the receiver

              //-------------------------------
              // get parcel shop record from the parcel shop address field
              BoxServiceAddressRecord dbm = ((AddressBoxRemoteDelyServicesComposite) control).getAddress();

              if (dbm == null)
              {
                // nothing found, reset values
                c.setName(EMPTY_STRING);
                c.setDisplayName(EMPTY_STRING);

                c.setAddress(EMPTY_STRING);

                c.setPostalCode(EMPTY_STRING);
                c.setPostalCodeWithSuffix(EMPTY_STRING);
                c.setCity(EMPTY_STRING);

                c.setCountryCode(AppConfiguration.getInstance().getDefaultCountryCode().name());
                break;
              }

              // copy the data to the record
              c.setName(dbm.getCode());
              c.setDisplayName(EMPTY_STRING);

              c.setAddress(dbm.getAddress());

              c.setPostalCode(dbm.getPostalCode());
              c.setPostalCodeWithSuffix(dbm.getPostalCode());

              c.setCity(dbm.getCity().toUpperCase()); // city in capitals

              // convert the ECountryCode to a String
              c.setCountryCode(dbm.getCountryCode().name());
            }
            break;
          }

          default:
            break;
        }
      }

      //---------------------------- sender -----------------------------
      if (partID == 3)
      {
        switch (field)
        {
          case SENDER_CONTACT_PERSON:
            if (readSenderContactFromMiniInfo)
            {
              // read the contact person from the sender mini info
              c.setContactPerson(getSenderMiniInfoComposite().getContactPerson());
              break;
            }

            c.setContactPerson(strValue[0]);
            break;

          case SENDER_MOBILE_TEL:
            c.setGsmTel(strValue[0]);
            break;

          case SENDER_EMAIL_NOTIFY:
            c.setEmail(strValue[0]);
            break;

          case SENDER_PHONE_TEL:
            c.setPhoneNr(strValue[0]);
            break;

          case SENDER_FAX_TEL:
            c.setFaxNr(strValue[0]);
            break;

          case SENDER_NAME:
          {
            c.setName(strValue[0]);
            c.setDisplayName(EMPTY_STRING);
            break;
          }

          case SENDER_ADDRESS:
          {
            c.setAddress(strValue[0]);

            c.setPostalCode(strValue[1]);
            c.setPostalCodeWithSuffix(strValue[2]);
            c.setCity(strValue[3]);

            c.setCountryCode(strValue[4]);
            break;
          }

          default:
            break;
        }
      }
    }
  }

  //===================================================================
  @Override
  protected EApplicableType isApplicableType(AbstractRecordType object)
  {
    if (object instanceof Shipment)
    {
      Shipment s = (Shipment) object;

      boolean shipmentEditable = ShipmentUtils.isShipmentEditable(s);
      return shipmentEditable ? EApplicableType.MAIN_TYPE : EApplicableType.NOT_APPLICABLE;
    }

    if (object instanceof Customer)
    {
      FOCUSED_PERSON focusedPerson = getFocusedPerson();

      if (focusedPerson.equals(FOCUSED_PERSON.RECEIVER))
      {
        return EApplicableType.PART_TYPE;
      }

      if (focusedPerson.equals(FOCUSED_PERSON.SENDER))
      {
        return EApplicableType.PART_TYPE;
      }
    }

    return EApplicableType.NOT_APPLICABLE;

  }

  //===================================================================
  @Override
  protected Shipment _internalCreateRecord()
  {
    return createNewShipmentRecord(getServicesManager());
  }

  //===================================================================
  @Override
  protected void updateRecordFromInterface(Shipment s)
  {
    DataProvider dataProvider = SessionDataProvider.getInstance().getDataProvider();
    WorkspaceConfigurationProfile configurationProfile = dataProvider.getUserProfile().getWorkspaceConfigurationProfile();

    //-------------------------------------------------------------------------------
    updateCustomerPartFromInterface(s.getReceiver(), 2, true);
    updateCustomerPartFromInterface(s.getShipper(), 3, true);

    //-------------------------------------------------------------------------------
    getServicesManager().loadInterfaceToServices(s);

    //-------------------------------------------------------------------------------
    // copy List<EServiceCode> to DB-String
    List<EServiceCode> receiverServicesSelection = getServicesManager().getServicesGroupWrapper().getReceiverServicesSelection();
    s.getReceiver().setReceiverServices(dataProvider.getDBHandlerCustomer().convertReceiverServicesToString(receiverServicesSelection));

    //-------------------------------------------------------------------------------
    // text-fields in right box
    updateRecordNotificationsFromInterface(s);
    s.setSenderNotificationGSM(((Text) getPageControls().get(EEditorFieldsShipment.SENDER_NOTIFICATION_GSM)).getText());
    s.setSenderNotificationEmail(((Text) getPageControls().get(EEditorFieldsShipment.SENDER_NOTIFICATION_EMAIL)).getText());

    s.setRemark(((Combo) getPageControls().get(EEditorFieldsShipment.MERCHANT_TYPE)).getText().trim());

    s.setNumberOfCollis(((SpinnerIntWrapper) getPageControls().get(EEditorFieldsShipment.NUMBER_OF_PARCELS)).getValue());

    s.setVehicleUID(Integer.parseInt(((Combo) getPageControls().get(EEditorFieldsShipment.FEATURE_VEHICLE_SELECTION)).getText()));

    if (EEditorFieldsShipment.TOTAL_WEIGHT.isVisible())
    {
      s.setTotalWeight(((SpinnerDoubleWrapper) getPageControls().get(EEditorFieldsShipment.TOTAL_WEIGHT)).getValue());
    }

    //-------------------------------------------------------------------------------
    if (EEditorFieldsShipment.BILLING_OPTION.isVisible())
    {
      BillingOptionsComposite b = (BillingOptionsComposite) getPageControls().get(EEditorFieldsShipment.BILLING_OPTION);
      s.setBillBaseType(b.getBillComboType().name());
      s.setBillBaseValue(b.getBillValue());

      if (EBillingOption.WEIGHT.name().equals(s.getBillBaseType()))
      {
        s.setTotalWeight(s.getBillBaseValue());
      }

      if (EBillingOption.WEIGHT_PER_INSTANCE.name().equals(s.getBillBaseType()))
      {
        s.setTotalWeight(s.getBillBaseValue());
      }
    }

    s.setReference1(((ParcelReferenceComposite) getPageControls().get(EEditorFieldsShipment.REFERENCE_1)).getReference());

    // set the length/consistency of reference-1 cache depending on application configuration
    if (configurationProfile.getEditorShipmentReference1PerParcel())
    {
      // shipment per parcel has references for EVERY parcel
      s.setReference1Cache(((ParcelReferenceComposite) getPageControls().get(EEditorFieldsShipment.REFERENCE_1)).getReferenceCache());
    }
    else
    {
      // shipment has only ONE reference
      s.setReference1Cache(ShipmentUtils.createSimpleReferenceCache(s.getReference1(), s.getNumberOfCollis()));
    }

    Text ref2 = (Text) getPageControls().get(EEditorFieldsShipment.REFERENCE_2);
    if (configurationProfile.getEditorAutoFillReference2FromContactPerson())
    {
      s.setReference2(s.getReceiver().getContactPerson());
    }
    else
    {
      s.setReference2(ref2.getText());
    }
    s.setReference3(((Text) getPageControls().get(EEditorFieldsShipment.REFERENCE_3)).getText());
    s.setPickupRemark(((Text) getPageControls().get(EEditorFieldsShipment.PICKUP_REMARK)).getText());
    s.setDeliveryRemark(((Text) getPageControls().get(EEditorFieldsShipment.DELIVERY_REMARK)).getText());

    //-------------------------------------------------------------------------------

    if (WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA))
    {
      s.setExShippingAccountNr(((Text) getPageControls().get(EEditorFieldsShipment.B2C_REFERENCE_SHIPPING_LIST_NUMBER)).getText());
      s.setExAttachedFileID(((B2CUploadFileComposite) getPageControls().get(EEditorFieldsShipment.B2C_FILE_UPLOAD_01)).getFileID());
      s.setExAttachedFileID02(((B2CUploadFileComposite) getPageControls().get(EEditorFieldsShipment.B2C_FILE_UPLOAD_02)).getFileID());
      s.setExAttachedFileID03(((B2CUploadFileComposite) getPageControls().get(EEditorFieldsShipment.B2C_FILE_UPLOAD_03)).getFileID());

      ((B2C_ShipmentTypeComposite) getPageControls().get(EEditorFieldsShipment.B2C_SHIPMENT_DETAILS)).loadDataToShipment(s);
    }

    //-------------------------------------------------------------------------------
    if (getServicesManager().isServiceSelected(EServiceCode.DROPBOX_DELIVERY))
    {
      RadioGroupWrapper rgdbox = (RadioGroupWrapper) getPageControls().get(EEditorFieldsShipment.RECEIVER_DROPBOX_SIZE);
      EDropBoxSize boxSize = (EDropBoxSize) rgdbox.getSelectionField();
      s.setDropBoxType(boxSize.getBoxSizeCode());

      if (WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA))
      {
        // City-Express: a dropbox shipment always has one parcel
        s.setNumberOfCollis(1);
      }
    }
    else
    {
      // normal delivery, not dropbox
      s.setDropBoxType(0);
    }

    //-------------------------------------------------------------------------------
    {
      RadioGroupWrapper winebox = (RadioGroupWrapper) getPageControls().get(EEditorFieldsShipment.WINE_BOX);
      if (winebox.isVisible())
      {
        EWineBox box = (EWineBox) winebox.getSelectionField();
        s.setWineBoxType(box.getCommonUnitCode());
      }
      else
      {
        s.setWineBoxType(EWineBox.NORMAL.getCommonUnitCode());
      }
    }

    Button b = (Button) getPageControls().get(EEditorFieldsShipment.IS_DOCUMENT);
    s.setLetter(b.getSelection());

    //-------------------------------------------------------------------------------
    // copy current cargo-net-ID to shipment-object in case we are not using pickup-order
    if (!getServicesManager().isServiceSelected(EServiceCode.PICKUP_ORDER))
    {
      s.getShipper().setCargoNetID(dataProvider.getUserProfile().getCargoNetID());
    }

    //-------------------------------------------------------------------------------
    if (WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA))
    {
      // read retoure values from composite
      RetoureInfoComposite retoureInfoComposite = (RetoureInfoComposite) getPageControls().get(EEditorFieldsShipment.RETOURE_OPTIONS);
      RetoureDescriptor retoureDescriptor = retoureInfoComposite.getRetoureDescriptor();

      RetoureDescriptor.fillShipmentWithRetoureData(s, retoureDescriptor); // copy data to shipment

    }
  }

  //===================================================================
  @Override
  public void setFocus()
  {

    super.setFocus();

    // set focus to very first input-field
    ((Control) getPageControls().get(EEditorFieldsShipment.values()[0])).setFocus();
  }

  //===================================================================
}
