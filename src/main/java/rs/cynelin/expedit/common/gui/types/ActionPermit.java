package rs.cynelin.expedit.common.gui.types;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rs.cynelin.expedit.common.utils.StringUtils;

/**
 * <strong>ActionPermit</strong> is a class representing permit for some action,
 * such as saving a record within a form.<br/>
 * This class holds actionPermitted indication (<strong>boolean</strong>), <strong>List</strong> of
 * warningMessages (<strong>List&lt;String&gt;</strong>), <strong>List</strong> of
 * errorMessages (<strong>List&lt;String&gt;</strong>) and a map of action questions per action type.
 * Both lists of messages are generally needed to hold warning / error messages that could be represented
 * to a user if needed/appropriate.</br>
 */
public class ActionPermit {

	/**
	 * Keys of the action question map, so each action type holds at most one question.
	 */
	public enum TYPE {
		DELETE,
		MERGE
	}
	
	/**
	 * Starts pessimistic: the no-argument constructor leaves the action forbidden until something
	 * sets it to true.
	 */
	private boolean m_actionPermitted = false;
	private final List<String> m_warningsList = new ArrayList<String>();
	private final List<String> m_errorsList = new ArrayList<String>();
	private final Map<TYPE, String> m_permitActionQuestionMap = new HashMap<TYPE, String>();
	
	/**
	 * Creates an instance of itself by setting actionPermitted property by given
	 * boolean parameter.<br/>
	 * This kind of instance is recommended to be returned often by validation
	 * methods of other components allowing users to proceed with saving, which
	 * is thus performed simply by just referencing the actionable boolean.
	 * @param p_actionPermitted - resultant flag of permission
	 */
	public ActionPermit(boolean p_actionPermitted) {
		// The lists stay empty here, so new ActionPermit(false) is forbidden yet reports zero
		// errors.
		m_actionPermitted = p_actionPermitted;
	}

	/**
	 * Creates an instance of itself by treating given p_errorMessage as an
	 * initial error<br/>
	 * <b>Action has not been permitted on such instantiating</b> 
	 * @param p_errorMessage - initial error message
	 */
	public ActionPermit(String p_errorMessage) {
		//*** add given error message to internal list of errors
		this.getErrorsList().add(p_errorMessage);
		//*** give the sentence that saving is not allowed
		m_actionPermitted = false;
	}

	/**
	 * Creates an instance of itself by setting all internal fields to default - pessimistic values
	 * according to the following:<br>
	 * 0) <b>actionPermitted</b>=<em>false</em><br>
	 * 1) <b>errorsList</b>=<em>new ArrayList</em><br>
	 * 2) <b>warningsList</b>=<em>new ArrayList</em><br>
	 */
	public ActionPermit() {
		// fields are initialized at declaration
	}

	// ============================================================================= PUBLIC methods
	/**
	 * Clears the internal data to default values
	 */
	public void clear() {
		//*** clear the permission flag and accompanying errors & warnings
		m_actionPermitted = false;
		// The action question map is left untouched, so questions survive a clear.
		this.getErrorsList().clear();
		this.getWarningsList().clear();
	}

	/**
	 * Stores the given p_actionQuestion String to the map according to the given action type
	 * Normally the map contains one question per action, but replacing is allowed.
	 * @param p_type - Action type to associate question with
	 * @param p_actionQuestion - Question related to the action
	 */
	public void setActionQuestion(TYPE p_type, String p_actionQuestion) {
		//*** add to registry & allow replacing existent one
		this.getPermitActionQuestionMap().put(p_type, p_actionQuestion);
	}

	/**
	 * Returns action question related to the corresponding Action said by the given p_type
	 * @param p_type - Type of the question listed in the map
	 * @return the question, or empty string if none is registered
	 */
	public String getActionQuestion(TYPE p_type) {
		//*** take corresponding question from the map
		String actionQuestion = this.getPermitActionQuestionMap().get(p_type);
		//*** check if empty
		if (actionQuestion == null) {
			// An empty string is returned both when no question is registered and when null was
			// stored, so callers never get null.
			return "";
		} // if (actionQuestion == null)
		
		//*** return questioning message
		return actionQuestion;
	}

	/**
	 * Sets given <code>p_actionPermitted</code> value to the corresponding flag</br>
	 * <em>Note</em>: when given <code>true</code>, all already added warnings / errors are
	 * removed from corresponding lists
	 * @param p_actionPermitted - Indicator whether to allow persisting of the potentially new data
	 */
	public void setActionPermitted(boolean p_actionPermitted) {
		//*** assign the given value to the internal flag
		m_actionPermitted = p_actionPermitted;
		//*** if permitted, also clear accompanying data
		if (m_actionPermitted) {
			// Only a true value wipes the messages, so a permitted instance never carries stale
			// errors; setting false keeps whatever was already collected.
			this.getErrorsList().clear();
			this.getWarningsList().clear();
		} // if actionPermitted
	}

	/**
	 * Simply adds given <code>p_warningMessage</code> to the list of warnings, but
	 * <em>only if</em> the same message does not already exist in the list.<br/>
	 * Warning message may be used as a notification only and does not
	 * forbid the action (as done with ErrorMessages)
	 * @param p_warningMessage
	 */
	public void addWarning(String p_warningMessage) {
		//*** clean up the warning text
		String cleanerWarningMessage = StringUtils.cleanUpString(p_warningMessage);
		//*** check if the warning does not ALREADY exist in the list
		if (!this.getWarningsList().contains(cleanerWarningMessage)) {
			//*** ...finally add to the internal list
			this.getWarningsList().add(cleanerWarningMessage);
		} // if p_warningMessage
	}

	/**
	 * Simply adds given <code>p_errorMessage</code> to the list of errors, by
	 * checking whether the message doesn't yet exist.<br/>
	 * Once at least <em>ONE</em> error message is present, <code>actionPermitted</code>
	 * is set to <code>false</code>, stating that saving is not allowed until
	 * all errors are removed.
	 * @param p_errorMessage
	 */
	public void addError(String p_errorMessage) {
		//*** clean up the error text
		String cleanerErrorMessage = StringUtils.cleanUpString(p_errorMessage);
		//*** check if the error does not ALREADY exist in the list
		if (!this.getErrorsList().contains(cleanerErrorMessage)) {
			//*** ...finally add to the internal list
			this.getErrorsList().add(cleanerErrorMessage);
		} // if p_errorMessage
		//*** indicate that the action is not allowed to perform
		m_actionPermitted = false;
	}

	/**
	 * Returns the size of the warningMessages list
	 * @return <strong>int</strong> - size of the warningMessages list
	 */
	public int getWarningsCount() {
		// Warnings never change the permit flag, so a permitted instance may still report
		// warnings.
		return this.getWarningsList().size();
	}

	/**
	 * Returns the size of the errorMessages list
	 * @return <strong>int</strong> - size of the errorMessages list
	 */
	public int getErrorsCount() {
		// Counts distinct cleaned-up messages, because addError skips duplicates. Three addError
		// calls with the same text give a count of 1, though each call still forbids the action.
		// The String constructor adds its message without cleanup or the duplicate check.
		return this.getErrorsList().size();
	}

	// ============================================================================ PRIVATE methods
	/**
	 * Returns an internal list of Warnings
	 * @return {@link List <String>}
	 */
	private List<String> getWarningsList() {
		// Returns the live internal list; it is private so that only this class mutates it.
		return m_warningsList;
	}

	/**
	 * Returns an internal list of Errors
	 * @return {@link List <String>}
	 */
	private List<String> getErrorsList() {
		return m_errorsList;
	}

	// ========================================================================= GETTERS / SETTERS
	/**
	 * Returns current value of field actionPermitted
	 * @return the boolean value of actionPermitted field
	 */
	public boolean isActionPermitted() {
		// Becomes true only through the boolean constructor or setActionPermitted(true); addError
		// and clear always reset it to false.
		return m_actionPermitted;
	}

	/**
	 * Returns values of <strong>List <String></strong> of warning messages
	 * formatted as a <strong>String</strong> withs own entries separated with
	 * standardized line separator
	 * @return <strong>String</strong> - field <strong>warningMessages</strong> formatted
	 * as string with line separators
	 */
	public String getWarningMessagesFormatted() {
		//*** join to separated messages
		return StringUtils.join(this.getWarningsList(), "\r\n", true, true);
	}

	/**
	 * Returns values of <strong>List <String></strong> of error messages
	 * formatted as a <strong>String</strong> withs own entries separated with
	 * standardized line separator
	 * @return <strong>String</strong> - field <strong>errorMessages</strong> formatted
	 * as string with line separators
	 */
	public String getErrorMessagesFormatted() {
		//*** join to separated messages
		return StringUtils.join(this.getErrorsList(), "\r\n", true, true);
	}

	/**
	 * Returns values of <strong>List &lt;String&gt;</strong> of error messages
	 * formatted as a <strong>String</strong> withs own entries separated with given
	 * p_lineSeparator
	 * @param p_lineSeparator - String as the line separator
	 * @return <strong>String</strong> - field <strong>errorMessages</strong>
	 * formatted with p_lineSeparator
	 */
	public String getErrorMessagesFormatted(String p_lineSeparator) {
		// Uses the same join options as the no-argument variant; only the separator differs from
		// "\r\n".
		return StringUtils.join(this.getErrorsList(), p_lineSeparator, true, true);
	}
	
	// ========================================================================== PRIVATE methods
	/**
	 * Returns the internal map of action questions per action type
	 * @return
	 */
	private Map<TYPE, String> getPermitActionQuestionMap() {
		// Neither clear nor setActionPermitted touches this map, so questions outlive resets of
		// the flag and messages.
		return m_permitActionQuestionMap;
	}
	
}
