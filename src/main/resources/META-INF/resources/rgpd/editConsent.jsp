<%-- View of the editconsent stage: the form of one consent (profile combo, flags, template document). --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<h1><c:out value="${messages.title}"/></h1>
<c:forEach var="error" items="${errors.errors}">
	<p class="difParameterError"><c:out value="${error.key}: ${error.value}"/></p>
</c:forEach>
<form id="editconsent" method="post" action="page?stage=editconsent" enctype="multipart/form-data">
	<input type="hidden" name="_formsubmitted" value="editconsent">
	<input type="hidden" name="id" value="<c:out value='${parameters.id}'/>">
	<p><label><c:out value="${messages.consentTitle}"/><br><input name="formTitle" size="80" value="<c:out value='${parameters.formTitle}'/>"></label></p>
	<p><label><c:out value="${messages.businessID}"/><br><input name="formBusinessID" value="<c:out value='${parameters.formBusinessID}'/>"></label></p>
	<p><label><c:out value="${messages.description}"/><br>
		<textarea name="formDescription" rows="6" cols="80"><c:out value="${parameters.formDescription}"/></textarea></label></p>
	<p><label><c:out value="${messages.profile}"/>
		<select name="formProfileId" class="difcombo" data-stage="editconsent" data-event="profiles" data-value="<c:out value='${parameters.formProfileId}'/>"></select></label></p>
	<p>
		<label><input type="checkbox" name="formIsEnabled" value="true"${parameters.formIsEnabled ? ' checked' : ''}> <c:out value="${messages.enabled}"/></label><br>
		<label><input type="checkbox" name="formIsAnsweredWhenDisabled" value="true"${parameters.formIsAnsweredWhenDisabled ? ' checked' : ''}> <c:out value="${messages.answeredWhenDisabled}"/></label><br>
		<label><input type="checkbox" name="formIsMandatory" value="true"${parameters.formIsMandatory ? ' checked' : ''}> <c:out value="${messages.mandatory}"/></label><br>
		<label><input type="checkbox" name="formIsMustConfirmByemail" value="true"${parameters.formIsMustConfirmByemail ? ' checked' : ''}> <c:out value="${messages.mustConfirmByEmail}"/></label><br>
		<label><input type="checkbox" name="formIsMustUploadProof" value="true"${parameters.formIsMustUploadProof ? ' checked' : ''}> <c:out value="${messages.mustUploadProof}"/></label><br>
		<label><input type="checkbox" name="formIsProtected" value="true"${parameters.formIsProtected ? ' checked' : ''}> <c:out value="${messages.protectedConsent}"/></label>
	</p>
	<p><c:out value="${messages.templateDocument}"/>:
		<c:if test="${parameters.formTemplateDocumentId != null}">
			<c:out value="${parameters.formTemplateDocumentId.name}"/>
			<input type="hidden" name="formTemplateDocumentId" value="<c:out value='${parameters.formTemplateDocumentId.id}'/>">
			<label><input type="checkbox" name="formTemplateDocumentId_delete" value="true"> <c:out value="${messages.removeTemplate}"/></label>
		</c:if>
		<input type="file" name="formTemplateDocumentId"></p>
	<button type="submit"><c:out value="${messages.save}"/></button>
	<a href="page?stage=manageconsents"><c:out value="${messages.back}"/></a>
</form>
