/*
 * Implements an SQL console view: a text field and Execute button sit above an embedded browser in
 * a vertical sash. Pressing Enter or the button calls executeSQL. After trimming, text starting
 * with "select" in any case runs as a query, and its rows are copied into a TabularData, at most
 * 1000 of them, which showResult renders into an HTML template. Any other text runs through
 * executeUpdate and shows the affected-row count. Errors show as the exception class and message.
 * Each execution opens its own connection and closes it in a finally block.
 */
package rs.cynelin.expedit.common.gui.visual.views.debug;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Scanner;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.types.TabularData;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

public class ExpeditDebugView extends ViewPart {
	
	private Text	m_textSQL;
	
	private Browser m_result;
	
	public ExpeditDebugView() {
		setPartName("SQL View");
	}


	@Override
	public void createPartControl(Composite parent) {

		SashForm sashForm = new SashForm(parent, SWT.VERTICAL);
		
		Composite composite = new Composite(sashForm, SWT.NONE);
		{
			GridLayout gl_composite = new GridLayout(2, false);
			gl_composite.marginWidth = 1;
			gl_composite.marginHeight = 1;
			gl_composite.verticalSpacing = 1;
			composite.setLayout(gl_composite);
			
	        m_textSQL = new Text(composite, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
	        m_textSQL.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
	        
	        Button btnExecute = new Button(composite, SWT.CENTER);
	        btnExecute.setLayoutData(new GridData(GridData.CENTER, GridData.FILL, false, true));
	        btnExecute.setText(" Execute ");
	        
	        btnExecute.addSelectionListener(new SelectionAdapter() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					
					executeSQL();
				}
	        	
	        });
	        
	        m_textSQL.addKeyListener(new KeyAdapter() {
	        	
	        	@Override
	        	public void keyPressed(KeyEvent e) {
	        		
	        		// Enter with any modifiers executes the text, and clearing doit keeps the
	        		// newline out of the field, so Enter cannot insert a line break.
	        		if(e.keyCode == SWT.CR) {
	        			
	        			e.doit = false;
	        			
	        			executeSQL();
	        			
	        			// Refocusing and selecting all lets the next typed statement replace the
	        			// previous one.
	        			m_textSQL.setFocus();
	        			m_textSQL.selectAll();
	        			
	        		}
	        		
	        	}
	        	
	        });
		}
                
        m_result = new Browser(sashForm, SWT.BORDER);
                
        // The query pane gets one tenth of the height and the result browser nine tenths.
        sashForm.setWeights(new int[] {1, 9});
	}

	
	@Override
	public void setFocus() {		

		m_textSQL.setFocus();
		m_textSQL.selectAll();
	}

	
	protected void executeSQL() {
		
		final String sql = m_textSQL.getText().trim();
		
		Connection connection = null;
				
		// For example, "  SELECT * FROM t" is trimmed and lowercased, so it takes the query
		// branch; "delete from t" takes the update branch.
		if(sql.toLowerCase().startsWith("select")) {
			
			try {
				
				connection = DataSourceManager.getConnection();
				
				Statement statement = connection.createStatement();
				
				ResultSet resultSet = statement.executeQuery(sql);
				
				TabularData table = new TabularData();
				
				ResultSetMetaData metaData = resultSet.getMetaData();
				
				// JDBC columns are numbered from 1. Using labels means column aliases appear as
				// headers.
				for(int columnCnt = 1; columnCnt <= metaData.getColumnCount(); columnCnt++) {
					
					table.addHeader(metaData.getColumnLabel(columnCnt));
				}
				
				int rowsCnt = 0;
				
				while(resultSet.next()) {

					table.addRow();
					
					for(int columnCnt = 1; columnCnt <= metaData.getColumnCount(); columnCnt++) {
						
						final String value = resultSet.getString(columnCnt);
						
						// SQL NULL becomes "(null)" and an empty string becomes a non-breaking
						// space entity, so the two stay distinct in the HTML table.
						if(value == null) { 
							
							table.addCell("(null)"); 
						}
						else if(value.length() == 0) {
							
							table.addCell("&nbsp;");
						}
						else {
							
							table.addCell(value);
						}
					}
					
					// show at most 1000 rows
					if(++rowsCnt >= 1000) {
						
						table.setTruncatedAt(rowsCnt);
												
						break;
					}
				}
				
				statement.close();
				
				showResult(table);
			}
			catch(Exception e) {
				showErrorMessage(e);
			}
			finally {
				
				if(connection != null) {
                    // Close failures are ignored so they do not replace the result or error
                    // already shown.
                    try { connection.close(); } catch(SQLException e) {};
				}
			}
		}
		else {
			
			try {
				
				connection = DataSourceManager.getConnection();
				
				Statement statement = connection.createStatement();
				
				final int affected = statement.executeUpdate(sql);
				
				statement.close();
								
				// The update count is shown as a one-column, one-cell table so it uses the same
				// rendering as query results.
				TabularData table = new TabularData();
				
				table.addHeader("Rows affected");
				table.addCell(Integer.toString(affected));
				
				showResult(table);
			}
			catch(Exception e) {
				showErrorMessage(e);
			}
			finally {
				
				if(connection != null) {
                    try { connection.close(); } catch(SQLException e) {};
                }
			}
		}
	}
	
	private void showResult(final TabularData table) throws IOException {
				
		final InputStream is = WorkspaceUtils.getCommonResourceStream("/resources/html/debugTableResult.html");
		
		// The \A delimiter matches only at the start of input, so next() returns the whole stream
		// as one token.
		final String template = new Scanner(is).useDelimiter("\\A").next();
		
		// Only parts 0 and 1 are used, so the template must contain the {CUSTOM_DATA} marker. The
		// truncation note and table are inserted in its place.
		final List<String> parts = StringUtils.splitAsList(template, "{CUSTOM_DATA}", true, false);
		
		StringBuffer sb = new StringBuffer();
		
		sb.append(parts.get(0));
		
		if(table.isTruncated())
			sb.append(String.format("<p class=\"message\">Showing first %d rows.</p>", table.getTruncatedAt()));
		
		sb.append(table.asHTMLTable(30, true));
		
		sb.append(parts.get(1));
		
		m_result.setText(sb.toString());
	}
	
	private void showErrorMessage(Throwable exc) {
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("<p style=\"color: crimson;\">").append(exc.getClass().getCanonicalName()).append("</p>");
		// A null message is appended as the text "null" by StringBuffer.
		sb.append("<p>").append(exc.getMessage()).append("</p>");
				
		m_result.setText(sb.toString());		
	}
}
