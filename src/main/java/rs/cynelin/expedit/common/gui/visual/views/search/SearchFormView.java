/*
 * Builds an Eclipse view with three search forms: a date range, a set of shipment text fields and
 * a packet number. Each form's button turns its input into a string parameter map and passes it to
 * executeCommand. executeCommand wraps the search command in a UIJob and schedules it only when
 * the job manager is idle. All such jobs share one scheduling rule, so they run one after another.
 * DateTimeSelectionListener keeps each date label in step with its calendar widget through
 * getDateLabelText, and setFocus writes the user's name, optional id and view title to the status
 * line.
 */
package rs.cynelin.expedit.common.gui.visual.views.search;

import e10.UserProfile;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.UIJob;

import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.handlers.HandlerUtils;
import rs.cynelin.expedit.common.gui.handlers.common.SearchHandler;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.gui.visual.views.shipment.EEditorFieldsShipment;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

public class SearchFormView extends ViewPart
{
   /**
    * Public view ID
    */
   public final static String ID = SearchFormView.class.getSimpleName();

   /**
    * Scheduling rule for job
    */
   private final ISchedulingRule m_rule = new ISchedulingRule()
   {
      // Conflicts only with the identical rule instance, so search jobs of this view are
      // serialized while jobs under any other rule are unaffected.
      @Override
      public boolean isConflicting(ISchedulingRule rule)
      {
         if (rule == this)
            return true;
         return false;
      }

      // Like isConflicting, matches only the identical instance, so no other rule counts as nested
      // inside it.
      @Override
      public boolean contains(ISchedulingRule rule)
      {
         if (rule == this)
            return true;
         return false;
      }
   };

   /**
    * Main controls map
    */
   private final Map<EFIELDS, Control> m_controlsMap = new HashMap<EFIELDS, Control>();

   /**
    * Builds an outer composite with three group composites, then wires the buttons; the listeners
    * capture the final widgets and read their current values at click time.
    */
   @Override
   public final void createPartControl(Composite parent)
   {
      FormToolkitHelper toolkit = new FormToolkitHelper(parent.getDisplay());

      Composite composite = toolkit.createComposite(parent, SWT.BORDER, 1, 5, 5, 5, 10, true, true);

      Composite dateComposite = toolkit.createGroupWrappedComposite(composite, Messages.SearchFormView_0, 2, 5, 5, 10, 5, true, true);

      Composite packetComposite = toolkit.createGroupWrappedComposite(composite, Messages.SearchFormView_6, 3, 5, 5, 10, 5, true, true);

      Composite fieldComposite = toolkit.createGroupWrappedComposite(composite, Messages.SearchFormView_1, 2, 5, 5, 5, 5, true, true);

      // / DATE SEARCH
      final Label labelFrom = toolkit.createLabel(dateComposite, ""); //$NON-NLS-1$
      final Label labelTo = toolkit.createLabel(dateComposite, ""); //$NON-NLS-1$

      ((GridData) dateComposite.getLayoutData()).horizontalAlignment = SWT.RIGHT;

      GUIUtils.setFontBold(labelFrom);
      GUIUtils.setFontBold(labelTo);

      // The calendar starts at the current moment and first supplies today's date to dateTo.
      Calendar calendar = new GregorianCalendar();

      final DateTime dateFrom = new DateTime(dateComposite, SWT.CALENDAR);
      final DateTime dateTo = new DateTime(dateComposite, SWT.CALENDAR);

      dateTo.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
      labelTo.setText(getDateLabelText(Messages.SearchFormView_3, dateTo));

      // Must follow the dateTo setup, because it moves the shared calendar back a week for
      // dateFrom; if today is the 10th, dateFrom becomes the 3rd, and near a month start add rolls
      // the month and year back.
      calendar.add(Calendar.DAY_OF_MONTH, -7);

      dateFrom.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
      labelFrom.setText(getDateLabelText(Messages.SearchFormView_2, dateFrom));

      // Each listener gets its own label and message pattern, so only the matching label is
      // refreshed when a calendar changes.
      dateFrom.addSelectionListener(new DateTimeSelectionListener(labelFrom, dateFrom, Messages.SearchFormView_2));
      dateTo.addSelectionListener(new DateTimeSelectionListener(labelTo, dateTo, Messages.SearchFormView_3));

      Composite btnDateSearchComposite = toolkit.createComponentHolderComposite(dateComposite, 1, 2);
      ((GridData) btnDateSearchComposite.getLayoutData()).horizontalAlignment = SWT.RIGHT;

      final Button buttonDateSearch = toolkit.createButton(btnDateSearchComposite, Messages.SearchFormView_4, SWT.PUSH);
      buttonDateSearch.setImage(ImagesProvider.getImage(EExpeditImage.ICON_SEARCH_16));

      // / FIELDS SEARCH
      final Map<EEditorFieldsShipment, Text> fieldsMap = new HashMap<EEditorFieldsShipment, Text>();

      // Only the seven listed fields get a label and text box, so fieldsMap holds just those keys
      // and the search handler skips every other field.
      EEditorFieldsShipment[] shipments = EEditorFieldsShipment.values();
      for (EEditorFieldsShipment field : shipments)
      {
         switch (field)
         {
            case RECEIVER_CONTACT_PERSON:
            case MERCHANT_TYPE:
            case RECEIVER_NAME:
            case PERSONAL_DELIVERY_NAME:
            case REFERENCE_1:
            case SENDER_NAME:
            case SENDER_CONTACT_PERSON:
               // Collapses any run of whitespace in the label text to one space, so a label text
               // of "Sender" plus a line break and spaces plus "name" shows as "Sender name:".
               toolkit.createLabel(fieldComposite, String.format("%s:", field.getLabelText().replaceAll("\\s+", " "))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
               fieldsMap.put(field, toolkit.createText(fieldComposite, true));
               break;
            default:
               break;
         }
      }

      Composite btnFieldSearchComposite = toolkit.createComponentHolderComposite(fieldComposite, 1, 2);
      ((GridData) btnFieldSearchComposite.getLayoutData()).horizontalAlignment = SWT.RIGHT;

      final Button buttonFieldSearch = toolkit.createButton(btnFieldSearchComposite, Messages.SearchFormView_4, SWT.PUSH);
      buttonFieldSearch.setImage(ImagesProvider.getImage(EExpeditImage.ICON_SEARCH_16));

      // / PACKET SEARCH
      toolkit.createLabel(packetComposite, Messages.SearchFormView_16);
      final Text textPacketNr = toolkit.createText(packetComposite, true);
      final Button buttonPacketSearch = toolkit.createButton(packetComposite, Messages.SearchFormView_17, SWT.PUSH);
      buttonPacketSearch.setImage(ImagesProvider.getImage(EExpeditImage.ICON_SEARCH_16));

      buttonDateSearch.addSelectionListener(new SelectionAdapter()
      {
         @Override
         public void widgetSelected(SelectionEvent e)
         {
            Map<String, String> params = new HashMap<String, String>();

            // DateTime months are zero-based, hence the +1; day 5 with month index 2 yields
            // "05.03." followed by the four-digit year.
            params.put("dateFrom", String.format("%02d.%02d.%04d", dateFrom.getDay(), dateFrom.getMonth() + 1, dateFrom.getYear())); //$NON-NLS-1$
            params.put("dateTo", String.format("%02d.%02d.%04d", dateTo.getDay(), dateTo.getMonth() + 1, dateTo.getYear())); //$NON-NLS-1$

            executeCommand(params);
         }
      });

      buttonFieldSearch.addSelectionListener(new SelectionAdapter()
      {
         @Override
         public void widgetSelected(SelectionEvent e)
         {
            // Builds name__###__value pairs joined by the same delimiter, in enum order, from
            // every field whose text is not blank after trimming; the value itself is sent
            // untrimmed.
            StringBuffer buffer = new StringBuffer();

            for (EEditorFieldsShipment field : EEditorFieldsShipment.values())
            {
               // Fields without a text box return null here and are skipped.
               Text text = fieldsMap.get(field);
               if (text != null && text.getText().trim().length() != 0)
               {
                  switch (field)
                  {
                     case RECEIVER_CONTACT_PERSON:
                        buffer.append("consigneeContactPerson"); //$NON-NLS-1$
                        break;

                     case RECEIVER_NAME:
                        buffer.append("consigneeName"); //$NON-NLS-1$
                        break;

                     case PERSONAL_DELIVERY_NAME:
                        buffer.append("personalDeliveryName"); //$NON-NLS-1$
                        break;

                     case MERCHANT_TYPE:
                        buffer.append("remark"); //$NON-NLS-1$
                        break;

                     case REFERENCE_1:
                        buffer.append("reference1"); //$NON-NLS-1$
                        break;

                     case REFERENCE_2:
                        buffer.append("reference2"); //$NON-NLS-1$
                        break;

                     case REFERENCE_3:
                        buffer.append("reference3"); //$NON-NLS-1$
                        break;

                     case SENDER_NAME:
                        buffer.append("shipperName"); //$NON-NLS-1$
                        break;

                     case SENDER_CONTACT_PERSON:
                        buffer.append("shipperContactPerson"); //$NON-NLS-1$
                        break;

                     default:
                        break;
                  }

                  // Each pair ends with a delimiter; receiver "A" and sender "B" give
                  // consigneeName__###__A__###__shipperName__###__B__###__ before trimming.
                  buffer.append("__###__").append(text.getText()).append("__###__"); //$NON-NLS-1$ //$NON-NLS-2$
               }
            }

            Map<String, String> params = new HashMap<String, String>();

            // When every field is blank the buffer stays empty and no command runs.
            if (buffer.length() > 0)
            {
               // Drops the trailing delimiter left by the last pair.
               buffer.setLength(buffer.length() - "__###__".length()); //$NON-NLS-1$

               params.put("paramString", buffer.toString()); //$NON-NLS-1$
               executeCommand(params);
            }
         }
      });

      buttonPacketSearch.addSelectionListener(new SelectionAdapter()
      {
         @Override
         public void widgetSelected(SelectionEvent e)
         {
            // Only an empty box is rejected; text made only of spaces still triggers a search.
            if (textPacketNr.getText().length() > 0)
            {
               Map<String, String> params = new HashMap<String, String>();
               // Produces a single pair such as PACKET_NR__###__123, using the same delimiter as
               // the field search.
               params.put("paramString", String.format("%s%s%s", "PACKET_NR", "__###__", textPacketNr.getText())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

               executeCommand(params);
            }
         }
      });
   }

   /**
    * Rebuilds a Date from the widget's year, zero-based month and day, which GregorianCalendar
    * also expects, and passes it as the only argument to the message pattern.
    */
   private String getDateLabelText(String format, DateTime widget)
   {
      return String.format(format, new GregorianCalendar(widget.getYear(), widget.getMonth(), widget.getDay()).getTime());
   }

   @Override
   public void setFocus()
   {
      // The status line shows who is searching: an id above zero is zero-padded to seven digits
      // (1234 becomes 0001234), and zero or a negative id leaves the id out.
      IStatusLineManager statusLineManager = getViewSite().getActionBars().getStatusLineManager();
      UserProfile profile = SessionDataProvider.getInstance().getDataProvider().getUserProfile();

      int cnetId = profile.getCargoNetID();

      if (cnetId > 0)
         statusLineManager.setMessage(String.format("%s, %07d: %s", profile.getName(), cnetId, getTitle())); //$NON-NLS-1$
      else
         statusLineManager.setMessage(String.format("%s: %s", profile.getName(), getTitle())); //$NON-NLS-1$
   }

   /**
    * Executes command for data retrieval
    */
   private void executeCommand(final Map<String, String> params)
   {
      // When any job is running or waiting, the request is dropped, not queued, so a click during
      // a search does nothing.
      if (Job.getJobManager().isIdle())
      {
         // A UIJob runs on the display thread, so the command call below can touch widgets
         // directly.
         Job job = new UIJob(Messages.SearchFormView_SEARCH_IN_PROGRESS)
         {
            @Override
            public IStatus runInUIThread(IProgressMonitor monitor)
            {
               try
               {
                  // -1 is IProgressMonitor.UNKNOWN, giving an indeterminate progress bar; done is
                  // called in finally so the monitor is closed even when the command throws.
                  monitor.beginTask(Messages.SearchFormView_SEARCH_IN_PROGRESS, -1);
                  new HandlerUtils().callParameterizedCommand(SearchHandler.ID, params, true);
               }
               finally
               {
                  monitor.done();
               }

               return Status.OK_STATUS;
            }
         };

         // A user job is shown in the progress UI; the shared rule keeps a second search from
         // starting until this one finishes.
         job.setUser(true);
         job.setSystem(false);
         job.setPriority(Job.SHORT);
         job.setRule(m_rule);

         job.schedule();
      }
   }

   /**
    * Reset form view
    */
   public void resetView()
   {
      for (EFIELDS c : m_controlsMap.keySet())
      {
         switch (c)
         {
            default:
               continue;
         }
      }
   }

   private enum EFIELDS
   {
      LBL_DATE_FROM, //
      LBL_DATE_TO, //
      CAL_DATE_FROM, //
      CAL_DATE_TO, //
      SHIPMENT_DETAILS_FIELDS, //
      PACKET_FIELD;
   }

   private final class DateTimeSelectionListener implements SelectionListener
   {
      private final DateTime m_dateWidget;
      private final Label m_label;
      private final String m_format;


      /**
       * Holds the label, calendar and message pattern for one date so the same listener class
       * serves both From and To.
       */
      private DateTimeSelectionListener(Label label, DateTime dateWidget, String format)
      {
         m_label = label;
         m_dateWidget = dateWidget;
         m_format = format;
      }

      @Override
      public void widgetSelected(SelectionEvent e)
      {
         // Pack resizes the label to its new text, which may be longer than the text it was laid
         // out with.
         m_label.setText(getDateLabelText(m_format, m_dateWidget));
         m_label.pack();
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {}
   }
}
