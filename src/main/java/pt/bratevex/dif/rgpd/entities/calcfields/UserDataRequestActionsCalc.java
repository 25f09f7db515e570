package pt.bratevex.dif.rgpd.entities.calcfields;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.dem.managers.impl.model.data.UserDataRequest;
import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.JavaScriptDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractActionCalcField;
import pt.bratevex.utils.config.ConfigurationException;

public class UserDataRequestActionsCalc extends AbstractActionCalcField {
	
	/**
	 * Admin mode adds the process and close links. Without it, only cancel and reopen are offered.
	 */
	boolean 	 				   isAdminMode = false;
	Map<String, String>			stageMessages;
	
	
	public UserDataRequestActionsCalc(Map<String, String> messages, boolean isAdminMode) {
		this.stageMessages = messages;
		this.isAdminMode = isAdminMode;
	}

	@Override
	protected List<String> getActions(Object record) {
		UserDataRequest userRequest = (UserDataRequest) record;
		List<String>    result      = new ArrayList<String>();
		
		boolean canCancel = false;
		boolean canReopen = false;
		
		// State codes are compared ignoring case, so "p" counts as "P". Any state outside P, I, X
		// and C gets no links.
		if ("P".equalsIgnoreCase(userRequest.getState())) {
			if (this.isAdminMode)
				result.add(TagLibUtils.getLink("javascript:userRequestAction(" + userRequest.getId() + ",'" + "I" + "','" + this.stageMessages.get("processAction") + "');", null, this.stageMessages.get("processAction"), this.stageMessages.get("processAction"), null, null));
			canCancel = true;
		}
		else if ("I".equalsIgnoreCase(userRequest.getState())) {
			if (this.isAdminMode)
				result.add(TagLibUtils.getLink("javascript:userRequestAction(" + userRequest.getId() + ",'" + "C" + "','" + this.stageMessages.get("closeAction") + "');", null, this.stageMessages.get("closeAction"), this.stageMessages.get("closeAction"), null, null));
			canCancel = true;
		}
		else if ("X".equalsIgnoreCase(userRequest.getState())) {
			canReopen = true;
		}
		
		else if ("C".equalsIgnoreCase(userRequest.getState())) {
			canReopen = true;
		}
		
		// Cancel and reopen links are added after the admin link, so an admin sees a P request as
		// process, then cancel.
		if (canCancel)
			result.add(TagLibUtils.getLink("javascript:userRequestAction(" + userRequest.getId() + ",'" + "X" + "','" + this.stageMessages.get("cancelAction") + "');", null, this.stageMessages.get("cancelAction"), this.stageMessages.get("cancelAction"), null, null));
		
		if (canReopen)
			result.add(TagLibUtils.getLink("javascript:userRequestAction(" + userRequest.getId() + ",'" + "P" + "','" + this.stageMessages.get("reopenAction") + "');", null, this.stageMessages.get("reopenAction"), this.stageMessages.get("reopenAction"), null, null));
		
		
		
		return result;
	}

	@Override
	public List<IDocumentContribution> getContributions(IDIF2TagExecutionContext tag, String calcFieldID) throws ConfigurationException {

		// The function is appended to the parent's contributions under the ID
		// userRequestActionRGPD.
		List<IDocumentContribution> resultList = super.getContributions(tag, calcFieldID);
		
	
		StringBuffer snippet = new StringBuffer();
		snippet.append("function userRequestAction(id, action, actionMessage){\n ");
		
		// The response document area is shown only for the close action C, and the dialog is then
		// set to 450 high instead of 400.
		snippet.append("  Ext.get('userDataRequestResponseDocumentDiv').dom.style = (action == 'C'?'':'display: none');\n");
		snippet.append("  Ext.get('userDataRequestResponseDocument').dom.value = '';\n");
		
		snippet.append("  Ext.get('userDataRequestID').dom.value = id;\n");
		snippet.append("  Ext.get('userDataRequestState').dom.value = action;\n");		
		snippet.append("  if (Ext.isDefined(CKEDITOR.instances.userDataRequestCommentBody)){\n"); 
		snippet.append("      CKEDITOR.instances.userDataRequestCommentBody.setData('');\n");
		snippet.append("  }\n");
		// The confirmation message has ${action} replaced by the label passed in. The message is
		// placed into a single-quoted JavaScript string as it stands.
		snippet.append("  Ext.get('confirmationMessage').dom.innerHTML = '" + this.stageMessages.get("actionConfirmation") + "'.replace('${action}',actionMessage); \n");
		snippet.append("  funcchangeRequestStateDialog();\n");
		snippet.append("  extvar_funcchangeRequestStateDialog.setHeight((action == 'C'?450:400));\n");
		snippet.append("  extvar_funcchangeRequestStateDialog.setTitle(actionMessage);\n");
		snippet.append("}\n");
		
		JavaScriptDocumentContribution contribution = new JavaScriptDocumentContribution("userRequestActionRGPD");
		contribution.addJavaScriptSnippet(snippet.toString());
		resultList.add(contribution);
		
		return resultList;
	}

	@Override
	public int getTotalVisibleActions(Object record) {
		// Two is the most links any state yields: process or close plus cancel in admin mode,
		// against one link in every other case.
		return 2;
	}
	
}
